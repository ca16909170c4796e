/*
 * Builds one non-connectable BLE advertisement that carries this device's ANDROID_ID bytes as
 * manufacturer data, and starts or stops it on the default adapter. Data and settings are built
 * once in the constructor. Start and stop both pass the same BleAdvertiseCallback instance, which
 * is how the Bluetooth stack matches a stop to its start. Both first check isSupported and
 * silently do nothing when advertising is unavailable.
 */
package com.lorvalia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.provider.Settings;

import com.lorvalia.main.model.Globals;
import com.lorvalia.utility.log.Logger;

class BleAdvertiser {
    private Context context;
    final String tag = BleAdvertiser.class.getSimpleName();
    private AdvertiseSettings advertiseSettings;
    private AdvertiseData advertiseData;
    private AdvertiseCallback advertiseCallback;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    BleAdvertiser(Context context) {
        advertiseCallback = new BleAdvertiseCallback(this);
        // context must be assigned before buildAdvertisement, which reads ANDROID_ID through it.
        this.context = context;
        buildAdvertisement();
    }

    private void buildAdvertisement() {
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        // 0xFFFF is passed as the manufacturer id. This payload plus the TX power field must fit
        // the legacy advertisement size, or the start fails through onStartFailure.
        dataBuilder.addManufacturerData(0xFFFF, getDeviceIdBytes());
        dataBuilder.setIncludeTxPowerLevel(true);
        advertiseData = dataBuilder.build();

        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        settingsBuilder.setConnectable(false);
        // A timeout of 0 keeps advertising running until stopAdvertising is called.
        settingsBuilder.setTimeout(0);
        advertiseSettings = settingsBuilder.build();
    }

    public byte[] getDeviceIdBytes() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Globals.convertToByteArray(deviceId);
    }

    public boolean isSupported() {
        // getBluetoothLeAdvertiser returns null while Bluetooth is off, so this also reports false
        // in that state.
        if (bluetoothAdapter == null || bluetoothAdapter.getBluetoothLeAdvertiser() == null || !bluetoothAdapter.isMultipleAdvertisementSupported()) {
            Logger.log(Logger.LogLevel.Debug, tag, "isSupportedBLEAdvertisement()... false");
            return false;
        }
        return true;
    }

    public void startAdvertising() {
        if (!isSupported()) return;
        Logger.log(Logger.LogLevel.Debug, tag, "startBLEAdvertising()...");
        bluetoothAdapter.getBluetoothLeAdvertiser().startAdvertising(advertiseSettings, advertiseData, null, advertiseCallback);
    }

    public void stopAdvertising() {
        if (!isSupported()) return;
        Logger.log(Logger.LogLevel.Debug, tag, "stopBLEAdvertising()...");
        bluetoothAdapter.getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);
    }
}
