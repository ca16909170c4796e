package com.gt.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64CodecTest {

    @Test
    public void encodesBase64UrlAndDecodesBothAlphabets() {
        byte[] data = {(byte) 0xFB, (byte) 0xFF, (byte) 0xBF, 0x01};
        // keyIDs and assertions go to the server as base64url without padding.
        assertEquals("-_-_AQ", Base64Codec.encode(data));
        assertArrayEquals(data, Base64Codec.decode("-_-_AQ"));
        // A PEM certificate body is standard Base64 with line breaks and padding.
        assertArrayEquals(data, Base64Codec.decode("+/+/\nAQ==\n"));
    }
}
