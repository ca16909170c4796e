/*
 * Collects the numeric constants used by the UAF v1 code: TLV tag values, command status codes,
 * and groups of flag and code values. getTagName and getStatusName turn a tag or a status into a
 * printable name. TlvNode tests each tag against RECURSIVE_BIT to decide whether its value holds
 * nested nodes. TlvNode.toDebugString labels every node with getTagName.
 */
package com.gt.fido.uafv1.core;

public class UafConstants {

    /**
     * These are int values holding bits 7 and 8; FLAG_256 lies outside the range of a byte.
     */
    public final static int FLAG_128 = (0x1 << 7);
    public final static int FLAG_256 = (0x1 << 8);

    // If the RECURSIVE_BIT is set, then the data is another TLV.
    public final static short RECURSIVE_BIT = 0x1000;
    /**
     * Bit 13, value 0x2000. It is set in every 0x2eXX and 0x3eXX tag below, while only the 0x3eXX
     * ones also carry RECURSIVE_BIT (0x1000).
     */
    public final static short FLAG_8192 = (0x1 << 13);

    // For all enum cmd_status declarations
    public final static short STATUS_OK = 0;

    public final static String UAFV1_TLV_MARKER = "UAFV1TLV";

    /**
     * In hex these run from 0x2801 to 0x2812, with no constant for 10257. None has RECURSIVE_BIT,
     * so TlvNode.parse keeps their value as raw bytes, and the wrapper constructors and
     * appendChild throw for them. getTagName returns (unknown) for each of them.
     */
    public final static short TAG_10241 = 10241;
    public final static short TAG_10243 = 10243;
    public final static short TAG_10244 = 10244;
    public final static short TAG_10245 = 10245;
    public final static short TAG_10246 = 10246;
    public final static short TAG_10247 = 10247;
    public final static short TAG_10248 = 10248;
    public final static short TAG_10249 = 10249;
    public final static short TAG_10250 = 10250;
    public final static short TAG_10251 = 10251;
    public final static short TAG_10252 = 10252;
    public final static short TAG_10253 = 10253;
    public final static short TAG_10254 = 10254;
    public final static short TAG_10255 = 10255;
    public final static short TAG_10256 = 10256;
    public final static short TAG_10258 = 10258;

    /**
     * In hex these are 0x3401 to 0x3406 and 0x3601 to 0x3606, with 13317 and 13829 missing. All of
     * them have RECURSIVE_BIT, so TlvNode treats their values as child nodes. getTagName does not
     * name them.
     */
    public final static short TAG_13313 = 13313;
    public final static short TAG_13314 = 13314;
    public final static short TAG_13315 = 13315;
    public final static short TAG_13316 = 13316;
    public final static short TAG_13318 = 13318;
    public final static short TAG_13825 = 13825;
    public final static short TAG_13826 = 13826;
    public final static short TAG_13827 = 13827;
    public final static short TAG_13828 = 13828;
    public final static short TAG_13830 = 13830;

    /**
     * 0x3802 and 0x3811; both have RECURSIVE_BIT and are unnamed in getTagName.
     */
    public final static short TAG_14338 = 14338;
    public final static short TAG_14353 = 14353;

    /**
     * Each value is a single bit from 2^0 to 2^10, so any set of them can be combined with | and
     * tested with & without overlap.
     */
    public final static int FLAG_INT_1 = 1;
    public final static int FLAG_INT_2 = 2;
    public final static int FLAG_INT_4 = 4;
    public final static int FLAG_INT_8 = 8;
    public final static int FLAG_INT_16 = 16;
    public final static int FLAG_INT_32 = 32;
    public final static int FLAG_INT_64 = 64;
    public final static int FLAG_INT_128 = 128;
    public final static int FLAG_INT_256 = 256;
    public final static int FLAG_INT_512 = 512;
    public final static int FLAG_INT_1024 = 1024;

    /**
     * These repeat the bit values of FLAG_INT_1 through FLAG_INT_64, so a bit test cannot tell the
     * two groups apart.
     */
    public final static int FLAG_ALT_1 = 1;
    public final static int FLAG_ALT_2 = 2;
    public final static int FLAG_ALT_4 = 4;
    public final static int FLAG_ALT_8 = 8;
    public final static int FLAG_ALT_16 = 16;
    public final static int FLAG_ALT_32 = 32;
    public final static int FLAG_ALT_64 = 64;

    /**
     * These are short single bits; the binary-literal SHORT_FLAG_B_ constants equal SHORT_FLAG_1,
     * SHORT_FLAG_2 and SHORT_FLAG_4.
     */
    public final static short SHORT_FLAG_1 = 1;
    public final static short SHORT_FLAG_2 = 2;
    public final static short SHORT_FLAG_4 = 4;
    public final static short SHORT_FLAG_8 = 8;
    public final static short SHORT_FLAG_16 = 16;
    public final static short SHORT_FLAG_B_1 = 0b00001;
    public final static short SHORT_FLAG_B_2 = 0b00010;
    public final static short SHORT_FLAG_B_4 = 0b00100;

    /**
     * Single bits 1 to 16, so they can be combined like the other flag groups.
     */
    public final static short OP_FLAG_1 = 1;
    public final static short OP_FLAG_2 = 2;
    public final static short OP_FLAG_4 = 4;
    public final static short OP_FLAG_8 = 8;
    public final static short OP_FLAG_16 = 16;

    /**
     * These are consecutive codes rather than bits, since 3 equals 1|2. Compare them with ==
     * instead of testing them with &.
     */
    public final static short OP_CODE_1 = 1;
    public final static short OP_CODE_2 = 2;
    public final static short OP_CODE_3 = 3;
    public final static short OP_CODE_4 = 4;
    public final static short OP_CODE_5 = 5;
    public final static short OP_CODE_6 = 6;

    public final static short ATTR_256 = 256;
    public final static short ATTR_257 = 257;
    public final static short ATTR_258 = 258;
    public final static short ATTR_259 = 259;

    /**
     * Continues the numbering from STATUS_OK at 0; getStatusName names exactly these eight values.
     */
    public final static short STATUS_ERR_UNKNOWN = 1;
    public final static short STATUS_ACCESS_DENIED = 2;
    public final static short STATUS_USER_NOT_ENROLLED = 3;
    public final static short STATUS_CANNOT_RENDER_TRANSACTION_CONTENT = 4;
    public final static short STATUS_USER_CANCELLED = 5;
    public final static short STATUS_CMD_NOT_SUPPORTED = 6;
    public final static short STATUS_ATTESTATION_NOT_SUPPORTED = 7;

    /**
     * These 0x3eXX tags carry RECURSIVE_BIT and hold nested nodes. The values fit in a short, so
     * the casts do not change them.
     */
    public final static short TAG_UAFV1_REG_ASSERTION = (short) 0x3e01;
    public final static short TAG_UAFV1_AUTH_ASSERTION = (short) 0x3e02;
    public final static short TAG_UAFV1_KRD = (short) 0x3e03;
    public final static short TAG_UAFV1_SIGNED_DATA = (short) 0x3e04;

    /**
     * These 0x2eXX tags lack RECURSIVE_BIT, so their values stay raw bytes, and wrapping children
     * in them throws FidoException.
     */
    public final static short TAG_ATTESTATION_CERT = 0x2e05;
    public final static short TAG_SIGNATURE = 0x2e06;

    public final static short TAG_ATTESTATION_BASIC_FULL = (short) 0x3e07;
    public final static short TAG_ATTESTATION_BASIC_SURROGATE = (short) 0x3e08;

    public final static short TAG_KEYID = (short) 0x2e09;
    public final static short TAG_FINAL_CHALLENGE = (short) 0x2e0a;
    public final static short TAG_AAID = (short) 0x2e0b;
    public final static short TAG_PUB_KEY = (short) 0x2e0c;
    public final static short TAG_COUNTERS = (short) 0x2e0d;
    public final static short TAG_ASSERTION_INFO = (short) 0x2e0e;
    public final static short TAG_AUTHENTICATOR_NONCE = (short) 0x2e0f;
    public final static short TAG_TRANSACTION_CONTENT_HASH = (short) 0x2e10;

    /**
     * Wrapper tags whose values TlvNode.parse splits into child nodes.
     */
    public final static short TAG_EXTENSION1 = (short) 0x3e11;
    public final static short TAG_EXTENSION2 = (short) 0x3e12;


    // Extension Identifier and Extension Data
    public final static short TAG_EXTENSION_ID = (short) 0x2e13;
    public final static short TAG_EXTENSION_DATA = (short) 0x2e14;

    /**
     * Names only the 0x2eXX and 0x3eXX tags. getTagName(0x2e0b) gives TAG_AAID, while
     * getTagName(10241) falls through to (unknown). TlvNode passes a short that widens to int;
     * every named tag is positive, so widening does not alter the match. A new tag needs a
     * distinct value here, because a duplicate case label stops the switch from compiling.
     */
    public static String getTagName(int tag) {
        switch (tag) {
            case TAG_ATTESTATION_CERT:
                return "TAG_ATTESTATION_CERT";
            case TAG_SIGNATURE:
                return "TAG_SIGNATURE";
            case TAG_EXTENSION_ID:
                return "TAG_EXTENSION_ID";
            case TAG_EXTENSION_DATA:
                return "TAG_EXTENSION_DATA";
            case TAG_EXTENSION1:
                return "TAG_EXTENSION1";
            case TAG_EXTENSION2:
                return "TAG_EXTENSION2";

            case TAG_AAID:
                return "TAG_AAID";
            case TAG_ASSERTION_INFO:
                return "TAG_ASSERTION_INFO";
            case TAG_AUTHENTICATOR_NONCE:
                return "TAG_AUTHENTICATOR_NONCE";
            case TAG_COUNTERS:
                return "TAG_COUNTERS";
            case TAG_FINAL_CHALLENGE:
                return "TAG_FINAL_CHALLENGE";
            case TAG_KEYID:
                return "TAG_KEYID";
            case TAG_PUB_KEY:
                return "TAG_PUB_KEY";
            case TAG_TRANSACTION_CONTENT_HASH:
                return "TAG_TRANSACTION_CONTENT_HASH";

            case TAG_ATTESTATION_BASIC_FULL:
                return "TAG_ATTESTATION_BASIC_FULL";
            case TAG_ATTESTATION_BASIC_SURROGATE:
                return "TAG_ATTESTATION_BASIC_SURROGATE";

            case TAG_UAFV1_REG_ASSERTION:
                return "TAG_UAFV1_REG_ASSERTION";
            case TAG_UAFV1_AUTH_ASSERTION:
                return "TAG_UAFV1_AUTH_ASSERTION";
            case TAG_UAFV1_KRD:
                return "TAG_UAFV1_KRD";
            case TAG_UAFV1_SIGNED_DATA:
                return "TAG_UAFV1_SIGNED_DATA";
        }

        return "(unknown)";
    }

    /**
     * Maps codes 0 through 7 to names with a UAF_CMD_ prefix. For example, 5 gives
     * UAF_CMD_STATUS_USER_CANCELLED, and any other code gives (unknown).
     */
    public static String getStatusName(short result) {
        switch (result) {
            case UafConstants.STATUS_OK:
                return "UAF_CMD_STATUS_OK";
            case UafConstants.STATUS_ERR_UNKNOWN:
                return "UAF_CMD_STATUS_ERR_UNKNOWN";
            case UafConstants.STATUS_ACCESS_DENIED:
                return "UAF_CMD_STATUS_ACCESS_DENIED";
            case UafConstants.STATUS_USER_NOT_ENROLLED:
                return "UAF_CMD_STATUS_USER_NOT_ENROLLED";
            case UafConstants.STATUS_CANNOT_RENDER_TRANSACTION_CONTENT:
                return "UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT";
            case UafConstants.STATUS_USER_CANCELLED:
                return "UAF_CMD_STATUS_USER_CANCELLED";
            case UafConstants.STATUS_CMD_NOT_SUPPORTED:
                return "UAF_CMD_STATUS_CMD_NOT_SUPPORTED";
            case UafConstants.STATUS_ATTESTATION_NOT_SUPPORTED:
                return "UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED";
            default:
                return "(unknown)";
        }
    }
}
