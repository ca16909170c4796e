/*
 * Lists the websites the phone was registered with as a security key, taken from
 * Fido2HistoryViewModel. onCreate sets up the toolbar and a HistoryAdapter, then observes the view
 * model's history list with a Fido2HistoryObserver that holds the adapter. setEntries is the
 * adapter's only way to change its list: it replaces the list, toggles the empty text and redraws.
 * Each row shows the joined entity's first service, or the view model's unknown-service entry,
 * with an icon decoded from a base64 data URI and two formatted times.
 */
package com.lorvalia.main.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.main.db.entity.Fido2HistoryJoinEntity;
import com.lorvalia.main.db.entity.Fido2ServiceListEntity;
import com.lorvalia.main.viewmodel.Fido2HistoryViewModel;
import com.lorvalia.mfa.authenticator.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The websites for which the phone was registered as a security key, with the service's name and
 * icon and the registration and last sign-in times.
 */
public class Fido2HistoryActivity extends BaseActivity {
    final String tag = Fido2HistoryActivity.class.getSimpleName();
    private Fido2HistoryViewModel viewModel;
    /**
     * Shared with the adapter; setEntries dereferences it, so onCreate finds it before observing
     * the list.
     */
    private TextView emptyText;

    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
        /**
         * Starts empty, so the list shows no rows until setEntries runs; later lists are kept by
         * reference, not copied.
         */
        private List<Fido2HistoryJoinEntity> entries = new ArrayList<>();

        class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView name;
            final TextView regTime;
            final TextView authTime;

            Holder(View v) {
                super(v);
                icon = v.findViewById(R.id.img_service_icon);
                name = v.findViewById(R.id.txt_service_name);
                regTime = v.findViewById(R.id.txt_reg_time);
                authTime = v.findViewById(R.id.txt_auth_time);
            }
        }

        void setEntries(List<Fido2HistoryJoinEntity> list) {
            entries = list;
            // An empty list shows the empty text; a null list would throw here.
            emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fido2_history_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Fido2HistoryJoinEntity entry = entries.get(position);
            // Only the first joined service is used; a null or empty join falls back to the view
            // model's placeholder, which needs viewModel set before the first bind.
            Fido2ServiceListEntity service = (entry.serviceEntity != null && !entry.serviceEntity.isEmpty())
                    ? entry.serviceEntity.get(0) : viewModel.getUnknownServiceEntity();
            holder.name.setText(service.getName());
            String icon = service.getIcon();
            // For "data:image/png;base64,XYZ" only XYZ, the text after the first comma, is
            // decoded; if the bytes are not an image, decodeByteArray returns null and no icon is
            // shown.
            if (icon != null && icon.startsWith("data:") && icon.contains(",")) {
                byte[] png = Base64.decode(icon.substring(icon.indexOf(',') + 1), Base64.DEFAULT);
                holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
            } else {
                // Holders are reused, so without clearing, a row with no icon would keep the
                // previous row's icon.
                holder.icon.setImageDrawable(null);
            }
            holder.regTime.setText(formatTime(entry.historyEntity.getTs_reg()));
            holder.authTime.setText(formatTime(entry.historyEntity.getTs_auth()));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    }

    private static String formatTime(Date date) {
        // A null time shows as empty text; other times use the device locale's default date and
        // time style.
        return date == null ? "" : DateFormat.getDateTimeInstance().format(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fido2_history_activity);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called with
        // the toolbar just before.
        getSupportActionBar().setTitle(R.string.txt_fido2_history_title);

        emptyText = findViewById(R.id.txt_empty);
        HistoryAdapter adapter = new HistoryAdapter();
        ((RecyclerView) findViewById(R.id.fido2_history_list)).setAdapter(adapter);

        viewModel = ViewModelProviders.of(this).get(Fido2HistoryViewModel.class);
        // The activity is the lifecycle owner, so updates stop reaching the adapter once it is
        // destroyed.
        viewModel.getHistoryList().observe(this, new Fido2HistoryObserver(this, adapter));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
