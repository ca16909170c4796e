package com.lorvalia.main.ui;

class MainActivityVisibilityListener
    implements BaseActivity.StateChangeListener
{

    final MainActivity activity;

    MainActivityVisibilityListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public void onBluetoothChanged(boolean flag)
    {
        // 8 is View.GONE and 0 is View.VISIBLE, so the status bar shows only while Bluetooth is
        // off.
        byte byte0;
        if (flag)
        {
            byte0 = 8;
        } else
        {
            byte0 = 0;
        }
        activity.bluetoothUnavailableLayout.setVisibility(byte0);
    }

    public void onNetworkChanged(boolean flag)
    {
        // Same mapping as above: the banner shows only while the network is down.
        byte byte0;
        if (flag)
        {
            byte0 = 8;
        } else
        {
            byte0 = 0;
        }
        activity.networkUnavailableLayout.setVisibility(byte0);
    }
}
