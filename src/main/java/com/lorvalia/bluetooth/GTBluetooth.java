package com.lorvalia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

/**
 * Class to manage all the Bluetooth operations
 */

public class GTBluetooth {

    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothConnectionManager connectionManager;
    private BleAdvertiser bleAdvertiser;
    private final String tag = GTBluetooth.class.getSimpleName();
    public static final int BLUETOOTH_DISCOVERABLE_MAX_TIME = 300;

    /**
     * Construction registers a broadcast receiver through BluetoothConnectionManager, so each
     * instance needs a matching release() call.
     */
    public GTBluetooth(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Method to disconnect the target device
     *
     * @param device_id: target device id
     */
    public void disconnect(String device_id) {
        connectionManager.disconnect(device_id);
    }

    /**
     * Method to get bluetooth device name
     *
     * @return String
     */
    public String getBTDeviceName() {
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            return BluetoothAdapter.getDefaultAdapter().getName();
        } else {
            // With no default adapter the literal string "Null" is returned, never a null
            // reference.
            return "Null";
        }
    }

    /**
     * Get the device id used by BLE advertising operation.
     *
     * @return byte
     */
    public byte[] getBleAdvertisementIdentifier() {
        return bleAdvertiser.getDeviceIdBytes();
    }

    /**
     * Returns the last six hex digits of ANDROID_ID as a six-digit decimal string, e.g. tail
     * "abcdef" is 11259375, mod 1000000 gives "259375", and tail "00ffff" gives "065535".
     */
    public String getBluetoothId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Six hex digits reach at most 16777215, which fits an int; this throws if ANDROID_ID is
        // shorter than six characters or its tail is not hex.
        int shortId = Integer.valueOf(id.substring(id.length() - 6), 16);
        return String.format(Locale.ENGLISH, "%06d", shortId % 1000000);
    }

    /**
     * Method to check the Android device bluetooth is enabled
     *
     * @return Boolean: if Bluetooth enabled, return true; otherwise, return false;
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Check if the specified target device is connected.
     *
     * @param device_id: target device id
     * @return boolean: if the specified device is connected, return true; otherwise, return false.
     */
    public boolean isConnected(String device_id) {
        return connectionManager.isConnected(device_id);
    }

    public boolean isSupportedBLEAdvertisement() {
        return bleAdvertiser.isSupported();
    }

    /**
     * Read data from the specified target device
     *
     * @param device_id: target device id
     * @return byte[]: read back data from target device
     */
    public byte[] readData(String device_id) {
        return connectionManager.readData(device_id);
    }

    /**
     * Release resources used by this class object.
     */
    public void release() {
        // Only the receiver is unregistered; listening threads and BLE advertising must be stopped
        // through their own calls.
        connectionManager.unregisterReceiver();
    }

    /**
     * Send the command data to the specified target device
     *
     * @param device_id: target device id
     * @param command: CTAP Command
     * @param data: command data
     */
    public void sendData(String device_id, CTAPFrameConstants.Command command, byte[] data) {
        // The payload is wrapped in a CTAP frame here; the connection manager writes the resulting
        // bytes unchanged.
        CTAPFrameParser parser = new CTAPFrameParser();
        byte[] frame = parser.buildFrame(command, data);
        connectionManager.sendData(device_id, frame);
    }

    /**
     * Uses BLUETOOTH_DISCOVERABLE_MAX_TIME, in seconds, as both the discoverable timeout and the
     * scan-mode duration.
     */
    public void setDiscoverableTimeout() {
        connectionManager.setDiscoverableTimeout();
    }

    public void startBLEAdvertising() {
        bleAdvertiser.startAdvertising();
    }

    /**
     * Method to start listening the RfComm Service connection of the target device
     *
     * @param serverSocketCallback Interface IServerSocketCallback
     */
    public void startListeningRfcommService(IServerSocketCallback serverSocketCallback) {
        connectionManager.startListening(serverSocketCallback);
    }

    public void stopBLEAdvertising() {
        bleAdvertiser.stopAdvertising();
    }

    public void stopDiscoverable() {
        connectionManager.stopDiscoverable();
    }

    /**
     * Stop listening RfComm Service connection of the target device
     */
    public void stopListeningRfcommService() {
        connectionManager.stopListening();
    }


    /**
     * The adapter may be null on devices without Bluetooth; isBluetoothEnabled() checks for that.
     */
    private void initialize() {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        connectionManager = new BluetoothConnectionManager(context);
        bleAdvertiser = new BleAdvertiser(context);
    }

    /**
     * Called on a listening thread with the remote MAC address; that address is the device_id
     * expected by send, read, disconnect and isConnected.
     */
    public interface IServerSocketCallback {
        void foundDevice(String address);
    }
}
