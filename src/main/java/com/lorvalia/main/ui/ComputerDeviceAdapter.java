/*
 * Shows computer devices followed by one footer row with device-specific text. Device rows use
 * type 1 and the footer uses type 0, so the count is always devices+1, and just the footer while
 * the list is still null. updateDevices animates the first list as an insert and later lists
 * through DiffUtil. Each device row's binding gets the shared, possibly null, UI callback.
 */
package com.lorvalia.main.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.main.model.ComputerDevice;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.ComputerDeviceItemBinding;

import java.util.List;

public class ComputerDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until the first updateDevices call. It is package-visible so ComputerDeviceDiffCallback
     * can read the old list through the adapter.
     */
    List<? extends ComputerDevice> computerDevices;
    @Nullable
    private final ComputerDeviceUiCallback callback;

    ComputerDeviceAdapter(@Nullable ComputerDeviceUiCallback callback) {
        this.callback = callback;
    }

    void updateDevices(List<? extends ComputerDevice> newDevices) {
        if (computerDevices == null) {
            computerDevices = newDevices;
            // The footer row already exists, so n inserts at 0 move it to position n; 2 devices
            // take the count from 1 to 3.
            notifyItemRangeInserted(0, newDevices.size());
        } else {
            // Computed while computerDevices still holds the old list, since the diff callback
            // gets this adapter.
            ComputerDeviceDiffCallback computerDeviceDiffCallback = new ComputerDeviceDiffCallback(this, newDevices);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(computerDeviceDiffCallback);

            // Swapped before dispatch, because the rebinds it triggers read computerDevices.
            computerDevices = newDevices;
            diffResult.dispatchUpdatesTo(this);
        }
    }


    @Override
    public int getItemCount() {
        // The extra 1 is the footer, e.g. 4 devices give 5 rows.
        return computerDevices != null ? computerDevices.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row right after the last device is the footer. With 3 devices, position 3 gives
        // 0 and positions 0 to 2 give 1.
        return (computerDevices != null && position != computerDevices.size()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind; their text is fixed at creation.
        if (holder instanceof ComputerDeviceItemViewHolder) {
            ComputerDeviceItemViewHolder computerDeviceItemHolder = (ComputerDeviceItemViewHolder) holder;
            computerDeviceItemHolder.binding.setComputerDevice(computerDevices.get(position));
            computerDeviceItemHolder.binding.executePendingBindings();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The shared footer layout, with text set for the device list.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_list_footer, parent, false);
            ((TextView) view.findViewById(R.id.txt_footer)).setText(R.string.main_list_computer_device_footer);
            return new FooterViewHolder(view);
        }

        ComputerDeviceItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.computer_device_item, parent, false);

        // One callback for all rows, so clicks report the bound ComputerDevice rather than a
        // position.
        binding.setCallback(callback);
        return new ComputerDeviceItemViewHolder(binding);
    }

    /**
     * Keeps the binding for rebinding a recycled row.
     */
    private class ComputerDeviceItemViewHolder extends RecyclerView.ViewHolder {
        final ComputerDeviceItemBinding binding;

        ComputerDeviceItemViewHolder(ComputerDeviceItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }
}
