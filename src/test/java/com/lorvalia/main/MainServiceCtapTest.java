package com.lorvalia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.provider.Settings;

import com.lorvalia.bluetooth.GTBluetooth;
import com.lorvalia.main.model.Globals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import co.nstant.in.cbor.CborBuilder;
import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborEncoder;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.UnsignedInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** A PC asks the phone for its device info over the RFCOMM link that MainService listens on. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceCtapTest {

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Reads frames from the phone, skipping KeepAlive (0x82), and returns the next one. */
    private static byte[] readFrame(DataInputStream in) throws Exception {
        while (true) {
            int cmd = in.readUnsignedByte();
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            if (cmd != 0x82) {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(cmd);
                frame.write(payload);
                return frame.toByteArray();
            }
        }
    }

    @Test
    public void getDeviceInfo() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();

        // A PC connects: the socket is accepted as ServerSocketThread does after accept().
        BluetoothDevice pc = adapter.getRemoteDevice("00:11:22:33:44:55");
        Method accepted = ShadowBluetoothSocket.class.getDeclaredMethod("create", BluetoothDevice.class);
        accepted.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) accepted.invoke(null, pc);
        socket.connect();
        InputStream fromPhone = shadowOf(socket).getOutputStreamSink();
        OutputStream toPhone = shadowOf(socket).getInputStreamFeeder();
        Object manager = field(field(service, "bluetooth"), "connectionManager");
        ((List<BluetoothSocket>) field(manager, "connectedSockets")).add(socket);
        ((GTBluetooth.IServerSocketCallback) field(manager, "serverSocketCallback")).foundDevice(pc.getAddress());

        ByteArrayOutputStream cbor = new ByteArrayOutputStream();
        new CborEncoder(cbor).encode(new CborBuilder().addMap()
                .put(1, 1).put(2, 0).put(3, "10".getBytes()).put(4, "2.0".getBytes()).end().build());
        byte[] msg = cbor.toByteArray();
        toPhone.write(new byte[] {(byte) 0x83, 0, (byte) (msg.length + 1), (byte) 0x85});
        toPhone.write(msg);
        toPhone.flush();

        byte[] frame = Executors.newSingleThreadExecutor().submit(() -> readFrame(new DataInputStream(fromPhone)))
                .get(20, TimeUnit.SECONDS);
        assertEquals((byte) 0x83, frame[0]);
        List<DataItem> reply = new CborDecoder(new ByteArrayInputStream(frame, 1, frame.length - 1)).decode();
        assertEquals(0, ((UnsignedInteger) reply.get(0)).getValue().intValue());
        Map info = (Map) reply.get(1);
        // versionCode 300000026 as four 16-bit parts: 3.0.0.26
        assertArrayEquals(new byte[] {0, 3, 0, 0, 0, 0, 0, 26}, ((ByteString) info.get(new UnsignedInteger(2))).getBytes());
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        assertArrayEquals(Globals.convertToByteArray(androidId), ((ByteString) info.get(new UnsignedInteger(5))).getBytes());
        assertEquals(0x19, ((UnsignedInteger) info.get(new UnsignedInteger(9))).getValue().intValue());
        // No pairing screen is open, so the phone says it cannot register now.
        assertEquals(2, ((UnsignedInteger) info.get(new UnsignedInteger(10))).getValue().intValue());
        socket.close();
    }
}
