/*
 * Gives DiffUtil the size of the adapter's current device list and of a replacement list, then
 * decides for each position pair whether two devices are the same item and whether their shown
 * fields all match. The old list is read through adapter.computerDevices on every call rather than
 * copied.
 */
package com.lorvalia.main.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.lorvalia.main.model.ComputerDevice;

import java.util.List;

/**
 * Diff rules for the device list. The old list is the adapter's current computerDevices and the
 * new list is the one passed in.
 */
class ComputerDeviceDiffCallback extends DiffUtil.Callback
{
    final ComputerDeviceAdapter adapter;
    /**
     * A raw List, so each element is cast to ComputerDevice when it is read; any other element
     * type throws ClassCastException.
     */
    final List newList;

    ComputerDeviceDiffCallback(ComputerDeviceAdapter adapter, List list)
    {
        this.adapter = adapter;
        newList = list;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        ComputerDevice newDevice = (ComputerDevice)newList.get(newItemPosition);
        ComputerDevice oldDevice = adapter.computerDevices.get(oldItemPosition);
        // Each string field must be non-null on the new device and equal to the old one. A null on
        // the new side reports changed contents even when the old side is null too, so such a row
        // counts as changed. Platform, unlock mode and both times are compared with ==.
        return (newDevice.getMachineId() != null && newDevice.getMachineId().equals(oldDevice.getMachineId())) && (newDevice.getHardwareId() != null && newDevice.getHardwareId().equals(oldDevice.getHardwareId())) && (newDevice.getDomainName() != null && newDevice.getDomainName().equals(oldDevice.getDomainName())) && (newDevice.getAccountName() != null && newDevice.getAccountName().equals(oldDevice.getAccountName())) && (newDevice.getUserName() != null && newDevice.getUserName().equals(oldDevice.getUserName())) && (newDevice.getManufacturer() != null && newDevice.getManufacturer().equals(oldDevice.getManufacturer())) && (newDevice.getModelName() != null && newDevice.getModelName().equals(oldDevice.getModelName())) && newDevice.getPlatform() == oldDevice.getPlatform() && newDevice.getUnlockMode() == oldDevice.getUnlockMode() && newDevice.getRegisteredTime() == oldDevice.getRegisteredTime() && newDevice.getLastActiveTime() == oldDevice.getLastActiveTime();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
    {
        // Identity is the machine id alone. A null id on the old device throws
        // NullPointerException, while a null id on the new side just gives false.
        return adapter.computerDevices.get(oldItemPosition).getMachineId().equals(((ComputerDevice)newList.get(newItemPosition)).getMachineId());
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
