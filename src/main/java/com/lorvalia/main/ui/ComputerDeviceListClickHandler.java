/*
 * Turns device-row events into messages on the fragment's mainHandler, each carrying the device in
 * obj: a tap sends what 100, a long press sends 101, and a switch toggle sends 102 with the chosen
 * unlock mode id in arg1. What each code does is left to that handler.
 */
package com.lorvalia.main.ui;

import android.os.Message;

import androidx.lifecycle.Lifecycle;

import com.lorvalia.main.model.ComputerDevice;
import com.lorvalia.main.model.UnlockMode;
import com.lorvalia.utility.log.Logger;

class ComputerDeviceListClickHandler
    implements ComputerDeviceUiCallback
{
    final ComputerDeviceListFragment fragment;

    ComputerDeviceListClickHandler(ComputerDeviceListFragment computerdevicelistfragment)
    {
        fragment = computerdevicelistfragment;
    }

    public void onClick(ComputerDevice computerdevice)
    {
        // Taps are dropped unless the fragment is at least STARTED; long presses and switch
        // changes have no such check.
        if(fragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
            Message message = new Message();
            message.what = 100;
            message.obj = computerdevice;
            fragment.mainHandler.sendMessage(message);
        }
    }

    public boolean onLongClick(ComputerDevice computerdevice)
    {
        Message message = new Message();
        message.what = 101;
        message.obj = computerdevice;
        fragment.mainHandler.sendMessage(message);
        return true;
    }

    public void onSwitchCheckedChanged(ComputerDevice computerdevice, boolean flag)
    {
        String s = fragment.tag;
        Logger.LogLevel loglevel = Logger.LogLevel.Debug;
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("onSwitchCheckedChanged()... ");
        stringbuilder.append(flag);
        stringbuilder.append(" Original mode: ");
        stringbuilder.append(computerdevice.getUnlockMode());
        Logger.log(loglevel, s, stringbuilder.toString());
        Message message = new Message();
        message.what = 102;
        UnlockMode unlockmode;
        // Checked maps to TrustMode and unchecked maps to FastMode. The device's current mode is
        // only logged and never compared, so a toggle to the mode the device already has is still
        // sent.
        if (flag)
            unlockmode = UnlockMode.TrustMode;
        else
            unlockmode = UnlockMode.FastMode;
        message.arg1 = unlockmode.getId();
        message.obj = computerdevice;
        fragment.mainHandler.sendMessage(message);
    }
}
