package com.lorvalia.main.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.lorvalia.main.model.ComputerDevice;

import java.util.List;

/**
 * Diff rules for the device list. The old list is the adapter's current computerDevices and the
 * new list is the one passed in. Index i always points into the old list and j into the new one.
 */
class ComputerDeviceDiffCallback extends DiffUtil.Callback
{
    final ComputerDeviceAdapter adapter;
    final List newList;

    ComputerDeviceDiffCallback(ComputerDeviceAdapter adapter, List list)
    {
        this.adapter = adapter;
        newList = list;
    }

    @Override
    public boolean areContentsTheSame(int i, int j)
    {
        ComputerDevice computerdevice = (ComputerDevice)newList.get(j);
        ComputerDevice computerdevice1 = (ComputerDevice)adapter.computerDevices.get(i);
        boolean flag;
        // Every string field must be non-null on the new item and equal to the old one. A null on
        // the new side counts as a change even if the old side is null too. The remaining fields
        // are compared with ==.
        if ((computerdevice.getMachineId() != null && computerdevice.getMachineId().equals(computerdevice1.getMachineId())) && (computerdevice.getHardwareId() != null && computerdevice.getHardwareId().equals(computerdevice1.getHardwareId())) && (computerdevice.getDomainName() != null && computerdevice.getDomainName().equals(computerdevice1.getDomainName())) && (computerdevice.getAccountName() != null && computerdevice.getAccountName().equals(computerdevice1.getAccountName())) && (computerdevice.getUserName() != null && computerdevice.getUserName().equals(computerdevice1.getUserName())) && (computerdevice.getManufacturer() != null && computerdevice.getManufacturer().equals(computerdevice1.getManufacturer())) && (computerdevice.getModelName() != null && computerdevice.getModelName().equals(computerdevice1.getModelName())) && computerdevice.getPlatform() == computerdevice1.getPlatform() && computerdevice.getUnlockMode() == computerdevice1.getUnlockMode() && computerdevice.getRegisteredTime() == computerdevice1.getRegisteredTime() && computerdevice.getLastActiveTime() == computerdevice1.getLastActiveTime())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean areItemsTheSame(int i, int j)
    {
        // A device is identified by its machine id, so old items must have a non-null machine id.
        return ((ComputerDevice)adapter.computerDevices.get(i)).getMachineId().equals(((ComputerDevice)newList.get(j)).getMachineId());
    }

    @Override
    public int getNewListSize()
    {
        return newList.size();
    }

    @Override
    public int getOldListSize()
    {
        return adapter.computerDevices.size();
    }
}
