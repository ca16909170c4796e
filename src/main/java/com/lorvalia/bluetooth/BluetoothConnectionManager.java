/*
 * Keeps RFCOMM sockets accepted from remote devices and lets callers read length-framed data from
 * them, write to them, and close them, each looked up by remote MAC address. startListening
 * launches two ServerSocketThreads: one on a fixed service UUID and one on a UUID derived from
 * ANDROID_ID. Each thread adds accepted sockets to the shared connectedSockets list and reports
 * the address through the callback. A ConnectionStateReceiver registered in the constructor closes
 * and drops sockets when the adapter turns off or a device's ACL link drops, and
 * unregisterReceiver must be called to undo that registration. Discoverability is switched on and
 * off through reflected BluetoothAdapter methods.
 */
package com.lorvalia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.lorvalia.main.model.Globals;
import com.lorvalia.utility.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

class BluetoothConnectionManager {

    /**
     * Registered in the constructor, so it receives broadcasts until unregisterReceiver is called.
     */
    private final ConnectionStateReceiver receiver;
    /**
     * Read once. startListening slices it into the per-device UUID, so it must be at least 4
     * characters long.
     */
    private final String deviceId;
    /**
     * Shared by the server threads, the broadcast receiver and caller threads, and every read or
     * change happens while synchronized on this list. An address may appear more than once, in
     * which case lookups return the earliest entry.
     */
    private ArrayList<BluetoothSocket> connectedSockets = new ArrayList<>();
    private final String tag = BluetoothConnectionManager.class.getSimpleName();
    /**
     * Read by the server threads on each accepted socket. When null, accepted sockets are stored
     * but nobody is told.
     */
    private GTBluetooth.IServerSocketCallback serverSocketCallback;
    /**
     * Listens on the fixed service UUID, while secureServerThread listens on the one derived from
     * deviceId. Both are null while not listening.
     */
    private ServerSocketThread serverThread;
    private ServerSocketThread secureServerThread;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    BluetoothConnectionManager(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        receiver = new ConnectionStateReceiver(context);
        receiver.register();
    }

    /**
     * Linear scan comparing the given string with each socket's remote MAC address. Returns the
     * first match, or null if none matches. Callers pass this address under names such as
     * device_id.
     */
    private BluetoothSocket findSocket(String address) {
        synchronized (connectedSockets) {
            for (BluetoothSocket bts : connectedSockets) {
                if (address.equals(bts.getRemoteDevice().getAddress())) {
                    return bts;
                }
            }
        }
        return null;
    }

    void unregisterReceiver() {
        receiver.unregister();
    }

    /**
     * Listen for the remote device connection requests
     *
     * @param serverSocketCallback callback interface if found the target device.
     */
    public void startListening(GTBluetooth.IServerSocketCallback serverSocketCallback) {
        // Stored before stopListening, which leaves it alone, so the replacement threads report to
        // this callback.
        this.serverSocketCallback = serverSocketCallback;
        // Cancels any earlier pair of threads first, so repeated calls don't leave extra server
        // sockets open.
        stopListening();

        serverThread = new ServerSocketThread("900CF40D-D642-4CB3-AB17-181938AED3CA");
        serverThread.start();

        // Example: deviceId 0123456789abcdef gives 00006006-d642-4cb3-0123-456789abcdef. An id
        // shorter than 4 characters throws here. A string UUID.fromString rejects fails only
        // inside the thread, where it is logged.
        String postfix = "00006006-d642-4cb3-" + deviceId.substring(0, 4) + "-" + deviceId.substring(4);

        secureServerThread = new ServerSocketThread(postfix);
        secureServerThread.start();
    }

    /**
     * Disconnect with the target device
     * @param address of the remote device to be disconnected.
     */
    public void disconnect(String address) {
        BluetoothSocket bts = findSocket(address);
        if (bts == null) {
            return;
        }

        // Each stream is closed separately with errors ignored, so a failure on one still lets the
        // socket itself be closed.
        try {
            bts.getOutputStream().close();
        } catch (Exception ignored) {
        }
        try {
            bts.getInputStream().close();
        } catch (Exception ignored) {
        }

        try {
            // Removed before closing, so concurrent findSocket calls stop returning a socket that
            // is being torn down.
            synchronized (connectedSockets) {
                connectedSockets.remove(bts);
            }
            bts.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send data to connected remote device.
     * @param device_id: target device id
     * @param data: command data of bytes.
     */
    public void sendData(String device_id, byte[] data) {
        // device_id is matched against the remote MAC address.
        BluetoothSocket bts = findSocket(device_id);
        if (bts == null) {
            Logger.log(Logger.LogLevel.Error, tag, "sendData()... can not find target device: " + device_id);
            return;
        }

        try {
            OutputStream os = bts.getOutputStream();
            // Locking the stream keeps frames from concurrent senders from interleaving on the
            // link.
            synchronized (os) {
                os.write(data);
                Logger.log(Logger.LogLevel.Debug, tag, "sendData()... " + Globals.convertToByteString(data));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A write failure is treated as a dead link: the socket is closed and dropped, and the
            // caller gets no error.
            disconnect(device_id);
        }
    }

    /**
     * Set discoverable time to 5 minutes
     */
    public void setDiscoverableTimeout() {
        Logger.log(Logger.LogLevel.Debug, tag, "setDiscoverableTimeout()...");
        try {
            // Both methods are looked up by name through reflection. If either is missing or the
            // call is refused, the exception is logged and the method returns without retrying.
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            // GTBluetooth.BLUETOOTH_DISCOVERABLE_MAX_TIME is 300 seconds. It goes both to the
            // timeout setter and as the duration argument of setScanMode.
            setDiscoverableTimeout.invoke(bluetoothAdapter, GTBluetooth.BLUETOOTH_DISCOVERABLE_MAX_TIME);
            setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, GTBluetooth.BLUETOOTH_DISCOVERABLE_MAX_TIME);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(Logger.LogLevel.Error, tag, ex.toString());
        }
    }

    /**
     * Check if target device is connected.
     * @param deviceId: the target device hardware id
     * @return true if target device is connected; otherwise, return false.
     */
    public boolean isConnected(String deviceId) {
        BluetoothSocket bsd = findSocket(deviceId);
        // The isConnected check catches a socket still in the list whose link has already gone
        // down.
        return bsd != null && bsd.isConnected();
    }

    /**
     * Stop discoverable mode.
     */
    public void stopDiscoverable() {
        Logger.log(Logger.LogLevel.Debug, tag, "stopDiscoverable()...");
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            // A 1-second timeout with SCAN_MODE_CONNECTABLE ends discoverability, while devices
            // that already know this adapter's address can still connect to the listening sockets.
            setDiscoverableTimeout.invoke(bluetoothAdapter, 1);
            setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log(Logger.LogLevel.Error, tag, ex.toString());
        }
    }

    /**
     * Read function to retrieve data from target device.
     * @param address: the target device address.
     * @return data: the bytes retrieved from target device.
     */
    public byte[] readData(String address) {
        // Returns null only when no socket matches. Otherwise it returns an array that may be
        // empty or hold only part of a frame.
        BluetoothSocket bts = findSocket(address);
        if (bts == null) {
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            InputStream is = bts.getInputStream();
            // Locking the input stream keeps concurrent readers from splitting one frame between
            // them.
            synchronized (is) {
                // A frame starts with a fixed 3-byte header. Bytes 1 and 2 are decoded into the
                // payload length by CTAPFrameParser.parseDataLength.
                byte[] buffer = new byte[3];
                int len = readFully(is, buffer);
                // If the stream ends before 3 header bytes arrive, nothing is buffered and an
                // empty array is returned without disconnecting.
                if (len == buffer.length) {
                    Logger.log(Logger.LogLevel.Debug, tag, "readData()... header: " + Globals.convertToByteString(buffer));
                    bos.write(buffer, 0, buffer.length);

                    CTAPFrameParser parser = new CTAPFrameParser();
                    int length = parser.parseDataLength(buffer[1], buffer[2]);
                    Logger.log(Logger.LogLevel.Debug, tag, "readData()... data length: " + length);
                    // A negative length is handled like a broken stream, and the catch below
                    // disconnects.
                    if (length < 0) {
                        throw new IOException("Invalid data length: " + length);
                    }
                    buffer = new byte[length];
                    // Example: if the decoded length is 5 but only 2 bytes arrive before end of
                    // stream, the link is dropped and just the 3 header bytes are returned. A
                    // length of 0 reads nothing and returns the header alone.
                    if (readFully(is, buffer) < length) {
                        throw new IOException("Unexpected end of stream");
                    }
                    bos.write(buffer);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // On any read error the socket is closed and removed, and the finally block still
            // returns whatever was buffered.
            disconnect(address);
        } finally {
            // The return inside finally replaces the exception path, so readData hands back the
            // buffered bytes instead of throwing.
            try {
                byte[] data = bos.toByteArray();
                bos.close();
                Logger.log(Logger.LogLevel.Debug, tag, "readData()... " + Globals.convertToByteString(data));
                return data;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * InputStream.read may return fewer bytes than requested, so this loops until the buffer is
     * full or read returns -1. It blocks while the peer sends nothing. A result below
     * buffer.length means the stream ended early.
     */
    private static int readFully(InputStream is, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            int n = is.read(buffer, offset, buffer.length - offset);
            if (n == -1) {
                break;
            }
            offset += n;
        }
        return offset;
    }

    /**
     * Stop the listening process started by startListening of GTBluetooth.
     */
    public void stopListening() {
        if (serverThread != null) {
            // The interrupt covers a thread still opening its server socket, which run checks
            // right after listening. cancel closes an already-open server socket so a blocked
            // accept throws and the thread exits.
            serverThread.interrupt();
            serverThread.cancel();
            serverThread = null;
        }
        if (secureServerThread != null) {
            secureServerThread.interrupt();
            secureServerThread.cancel();
            secureServerThread = null;
        }
    }

    /**
     * Receives adapter state changes and ACL disconnects, closing and dropping sockets that can no
     * longer carry data.
     */
    private class ConnectionStateReceiver extends BroadcastReceiver {
        private IntentFilter intentFilter;
        private final Context context;

        public ConnectionStateReceiver(@NonNull Context context) {
            this.context = context;
            intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        }

        public void register() {
            context.registerReceiver(this, intentFilter);
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(Logger.LogLevel.Debug, tag, "BluetoothConnectionChangedReceiver onReceive()... " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // Drop all known sockets once the adapter is turned off
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Only STATE_OFF matches; intermediate states such as STATE_TURNING_OFF leave
                    // the list intact, and dropped sockets are closed here.
                    if (state != BluetoothAdapter.STATE_ON && state == BluetoothAdapter.STATE_OFF) {
                        synchronized (connectedSockets) {
                            for (BluetoothSocket bts : connectedSockets) {
                                try {
                                    bts.close();
                                } catch (IOException ignored) {
                                }
                            }
                            connectedSockets.clear();
                        }
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // Matches sockets by the disconnected device's address and closes every socket
                    // for it. The loop runs backwards so remove(i) doesn't shift entries not yet
                    // visited.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    synchronized (connectedSockets) {
                        for (int i = connectedSockets.size() - 1; i >= 0; i--) {
                            if (device.getAddress().equals(connectedSockets.get(i).getRemoteDevice().getAddress())) {
                                BluetoothSocket removed = connectedSockets.remove(i);
                                try {
                                    removed.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Owns one RFCOMM server socket for one UUID and accepts connections in a loop. The loop ends
     * when the adapter is disabled, the thread is cancelled or an unexpected exception occurs, and
     * finally then closes the server socket.
     */
    private class ServerSocketThread extends Thread {
        private final String uuidString;
        /**
         * volatile because run assigns it on this thread, while cancel may read and clear it from
         * the thread calling stopListening.
         */
        private volatile BluetoothServerSocket serverSocket;
        private final String tag = "GTPhoneToken";

        ServerSocketThread(String postfix) {
            // Holds a full UUID string, which is parsed only when run starts.
            this.uuidString = postfix;
        }

        /**
         * Closing unblocks accept in run, and the cleared field is the signal run checks before
         * retrying. Called from stopListening and from run's finally, so a second call finds null
         * and does nothing.
         */
        private void cancel() {
            Logger.log(Logger.LogLevel.Debug, BluetoothConnectionManager.this.tag, "Cancel ServerSocketThread... " + getId());
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void run() {
            UUID uuid = UUID.fromString(uuidString);
            Logger.log(Logger.LogLevel.Debug, BluetoothConnectionManager.this.tag, "ServerSocketThread run()... " + uuid);
            BluetoothSocket socket;
            try {
                String serviceName = "GTPhoneToken";
                // Registers a service record named GTPhoneToken for the UUID. This throws
                // IOException if the adapter is off, which the outer catch logs.
                serverSocket = BluetoothConnectionManager.this.bluetoothAdapter.listenUsingRfcommWithServiceRecord(serviceName, uuid);
                // Covers stopListening running before serverSocket was assigned: cancel then saw
                // null, so returning here lets finally close this new socket.
                if (isInterrupted()) {
                    return;
                }

                // Rechecked after each accept or failed accept, so disabling Bluetooth ends the
                // loop once accept returns.
                while (BluetoothConnectionManager.this.bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    try {
                        Logger.log(Logger.LogLevel.Debug, BluetoothConnectionManager.this.tag, "Server socket starts listening... ");
                        socket = serverSocket.accept();
                        Logger.log(Logger.LogLevel.Debug, BluetoothConnectionManager.this.tag, "Detect server socket connected." + socket.hashCode());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Logger.log(Logger.LogLevel.Error, BluetoothConnectionManager.this.tag, "Accept bluetooth socket failed... " + ex.toString());
                        Logger.log(Logger.LogLevel.Debug, BluetoothConnectionManager.this.tag, "BluetoothServerSocket is alive: " + isAlive() + ", is interrupted: " + isInterrupted());
                        // A null serverSocket means cancel ran, so the thread stops. Otherwise it
                        // waits 500 ms and retries accept on the same server socket. An interrupt
                        // during the sleep throws InterruptedException into the outer catch.
                        if (!isAlive() || serverSocket == null) {
                            return;
                        }
                        Thread.sleep(500);
                        continue;
                    }

                    Logger.log(Logger.LogLevel.Debug, BluetoothConnectionManager.this.tag, "Detect server socket connected... " + socket.getRemoteDevice().getAddress());
                    synchronized (BluetoothConnectionManager.this.connectedSockets) {
                        // Stored before the callback runs, so the callback can call readData or
                        // sendData with the reported address at once.
                        BluetoothConnectionManager.this.connectedSockets.add(socket);
                    }

                    if (serverSocketCallback != null) {
                        // Runs on this server thread, so a slow callback delays accepting the next
                        // connection.
                        serverSocketCallback.foundDevice(socket.getRemoteDevice().getAddress());
                    }
                }
                Logger.log(Logger.LogLevel.Error, BluetoothConnectionManager.this.tag, "Detect bluetooth is disabled.");
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.log(Logger.LogLevel.Error, BluetoothConnectionManager.this.tag, "ServerSocketThread occurs exception... " + ex.toString());
            } finally {
                cancel();
            }
        }
    }
}
