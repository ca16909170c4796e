/*
 * Static helpers that read fixed-offset fields out of a parsed TLV tree. Each one searches the
 * root with findFirst for a single tag and then decodes bytes of that tag's value, and multi-byte
 * fields are little-endian. None of them throws: any failure, including a missing tag or a value
 * that is too short, is printed and the method returns its default. That default is 0 for the
 * assertion-info fields and -1 for the counters.
 */
package com.gt.fido.uafv1.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AssertionTlvReader {
    /**
     * Returns the byte at index 2 of the value, or 0 when the tag is missing or its value has
     * fewer than 3 bytes.
     */
    public static byte readAssertionByte(TlvNode rootTag) {
        // byte 2 of the assertion info tag
        byte result = 0;
        try {
            TlvNode assertionInfoTag = rootTag.findFirst((short) 11790);
            if (assertionInfoTag == null) {
                throw new FidoException("TAG_ASSERTION_INFO not found!");
            }

            result = assertionInfoTag.getValue()[2];
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static short readAssertionShort(TlvNode rootTag) {
        // little-endian 16-bit value at bytes 0-1 of the assertion info tag
        int result = 0;
        try {
            TlvNode assertionInfoTag = rootTag.findFirst((short) 11790);
            if (assertionInfoTag == null) {
                throw new FidoException("TAG_ASSERTION_INFO not found!");
            }

            byte[] valBase = assertionInfoTag.getValue();
            // The low byte is masked with 0xFF so it is not sign-extended; for example, bytes
            // 0x01, 0x02 give (0x02 << 8) | 0x01 = 0x0201. A high byte with its top bit set
            // sign-extends the int, but the final cast to short keeps only the low 16 bits.
            result = (valBase[1] << 8) | (valBase[0] & 0xFF);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (short) result;
    }

    public static short readSignatureAlg(TlvNode rootTag) {
        // little-endian 16-bit value at bytes 3-4 of the assertion info tag
        int result = 0;
        try {
            TlvNode assertionInfoTag = rootTag.findFirst((short) 11790);
            if (assertionInfoTag == null) {
                throw new FidoException("TAG_ASSERTION_INFO not found!");
            }

            byte[] valBase = assertionInfoTag.getValue();
            // Same little-endian assembly as readAssertionShort, using bytes 3 and 4; for example,
            // 0x02, 0x00 gives 0x0002.
            result = (valBase[4] << 8) | (valBase[3] & 0xFF);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (short) result;
    }

    public static short readPublicKeyAlg(TlvNode rootTag) {
        // little-endian 16-bit value at bytes 5-6 of the assertion info tag
        int result = 0;
        try {
            // When the root tag itself is 15874, the field is reported as not defined and 0 is
            // returned before any search.
            if (rootTag.getTag() == 15874) {
                throw new FidoException("field not defined: [PublicKeyAlgAndEncoding]");
            }
            TlvNode assertionInfoTag = rootTag.findFirst((short) 11790);
            if (assertionInfoTag == null) {
                throw new FidoException("TAG_ASSERTION_INFO not found!");
            }
            // The length check requires 7 bytes so that indexes 5 and 6 exist; shorter values
            // report the field as missing and give 0.
            if (assertionInfoTag.getLength() < 7) {
                throw new FidoException("field missing: [PublicKeyAlgAndEncoding]");
            }

            byte[] valBase = assertionInfoTag.getValue();
            result = (valBase[6] << 8) | (valBase[5] & 0xFF);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return (short) result;
    }

    /**
     * Returns -1 when the tag is missing or its value has fewer than 8 bytes, because
     * ByteBuffer.wrap with offset 4 and length 4 throws on a shorter array.
     */
    public static int readCounterHigh(TlvNode rootTag) {
        // little-endian 32-bit value at bytes 4-7 of the counters tag
        int result = -1;
        try {
            TlvNode countersTag;
            countersTag = rootTag.findFirst((short) 11789);
            if (countersTag == null) {
                throw new FidoException("TAG_COUNTERS not found!");
            }
            byte[] valBase = countersTag.getValue();
            // Little-endian order makes the bytes 01 00 00 00 at indexes 4 to 7 read as 1.
            result = ByteBuffer.wrap(valBase, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the first four bytes, so any value of at least 4 bytes works; shorter ones make wrap
     * throw, giving -1.
     */
    public static int readCounterLow(TlvNode rootTag) {
        // little-endian 32-bit value at bytes 0-3 of the counters tag
        int result = -1;
        try {
            TlvNode countersTag;
            countersTag = rootTag.findFirst((short) 11789);
            if (countersTag == null) {
                throw new FidoException("TAG_COUNTERS not found!");
            }
            byte[] valBase = countersTag.getValue();
            result = ByteBuffer.wrap(valBase, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
