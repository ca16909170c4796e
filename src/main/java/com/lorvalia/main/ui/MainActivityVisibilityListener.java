package com.lorvalia.main.ui;

import android.view.View;

class MainActivityVisibilityListener
    implements BaseActivity.StateChangeListener
{

    final MainActivity activity;

    MainActivityVisibilityListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public void onBluetoothChanged(boolean isBluetoothOn)
    {
        // The status bar shows only while Bluetooth is off.
        activity.bluetoothUnavailableLayout.setVisibility(isBluetoothOn ? View.GONE : View.VISIBLE);
    }

    public void onNetworkChanged(boolean isNetworkOn)
    {
        // The banner shows only while the network is down.
        activity.networkUnavailableLayout.setVisibility(isNetworkOn ? View.GONE : View.VISIBLE);
    }
}
