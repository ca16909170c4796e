/*
 * Represents one DER-encoded ASN.1 element as a tag byte, a length and a content array, with an
 * optional list of child elements. Elements are either decoded with parse, which splits
 * constructed contents into children recursively, or built with the constructors and addSubObject,
 * which appends each child's encoding to the parent's content. valueLength and lengthFieldSize are
 * kept in step with value, so size and toDER describe the same encoded layout. INTEGER contents
 * are normalized to a minimal unsigned form on construction, and tagToString and toHumanString
 * render the tree for display.
 */
package com.gt.generic.pkcs.pkcs11.wrapper;

import com.gt.common.Base64Codec2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.logging.Logger;

public class Asn1Object {

    private final Logger logger = Logger.getLogger(Asn1Object.class.getName());
    // tag class
    public static final int UNIVERSAL = 0x00;
    public static final int APPLICATION = 0x40;
    public static final int CONTEXT = 0x80;
    public static final int PRIVATE = 0xC0;
    // tag construct type
    public static final int CONSTRUCTED = 0x20;
    // Tag name
    public static final int ANY = 0x00;
    public static final int BOOLEAN = 0x01;
    public static final int INTEGER = 0x02;
    public static final int BIT_STRING = 0x03;
    public static final int OCTET_STRING = 0x04;
    public static final int NULL = 0x05;
    public static final int OBJECT_IDENTIFIER = 0x06;
    public static final int REAL = 0x09;
    public static final int ENUMERATED = 0x0A;
    public static final int EMBEDDED_PDV = 0x0B;
    public static final int UTF8_STRING = 0x0C;
    public static final int RELATIVE_OID = 0x0D;
    public static final int SEQUENCE = 0x10;
    public static final int SET = 0x11;
    public static final int NUMERIC_STRING = 0x12;
    public static final int PRINTABLE_STRING = 0x13;
    public static final int T61_STRING = 0x14;
    public static final int VIDEOTEX_STRING = 0x15;
    public static final int IA5_STRING = 0x16;
    public static final int UTC_TIME = 0x17;
    public static final int GENERALIZED_TIME = 0x18;
    public static final int GRAPHIC_STRING = 0x19;
    public static final int ISO646_STRING = 0x1A;
    public static final int GENERAL_STRING = 0x1B;
    public static final int UNIVERSAL_STRING = 0x1C;
    public static final int BMP_STRING = 0x1E;
    // masks
    public static final int TAG_CLASS_MASK_C0 = 0xC0;
    public static final int TAG_PRIM_MASK_20 = 0x20;
    public static final int TAG_NAME_MASK_1F = 0x1F;
    // DER fields
    private int tag;
    private int valueLength;
    /**
     * Bytes the length takes on the wire: 1 for short form, otherwise a 0x80|n prefix plus n
     * length bytes, which is why size adds it to 1 and valueLength.
     */
    private int lengthFieldSize;
    /**
     * For constructed elements this holds the concatenated DER of all children.
     */
    private byte [] value;
    /**
     * Null for leaves; getSubObject and toHumanString treat null as having no children.
     */
    private ArrayList<Asn1Object> subObjects;

    public Asn1Object() {
        valueLength = 0;
        lengthFieldSize = 1;
        value = new byte[]{};
    }

    public Asn1Object(int tag, byte [] value) {
        this.tag = tag;
        // Only the low five bits are checked, so a context tag such as 0x82 is also canonicalized
        // like INTEGER 0x02. The stored array may be the caller's own rather than a copy.
        if ((this.tag & TAG_NAME_MASK_1F) == INTEGER) this.value = toCanonicalInteger(value); else this.value = value;
        valueLength = this.value.length;
        lengthFieldSize = lengthBytesFor(valueLength);
    }

    private int lengthBytesFor(int length) {
        // Gives the whole length-field size: below 0x7F one short-form byte, below 0x7FFF three
        // (prefix plus two), below 0x7FFFFF four, otherwise five. E.g. 200 gives 3, written by
        // toDER as 0x82 0x00 0xC8.
        return length < 0x7F ? 1 : length < 0x7FFF ? 3 : length < 0x7FFFFF ? 4 : 5;
    }

    /**
     * Prepends 0x00 when the top bit is set so the bytes read as a positive integer, e.g. {0x80}
     * becomes {0x00,0x80}. Needs a non-empty array; the input is zero-filled after copying.
     */
    private byte[] padPositive(byte[] data) {
        if ((data[0] & 0x80) == 0) {
            return data;
        }

        byte [] result = new byte[data.length + 1];
        System.arraycopy(data, 0, result, 1, data.length);
        for(int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
        return result;
    }

    /**
     * Returns a new array without the first start bytes and zero-fills the input; start 0 returns
     * the same array untouched.
     */
    private byte[] stripLeadingBytes(byte[] bytes, int start) {
        if (start == 0) {
            return bytes;
        }
        byte [] result = new byte[bytes.length - start];
        System.arraycopy(bytes, start, result, 0, bytes.length - start);
        for(int i = 0; i < bytes.length; i++) {
            bytes[i] = 0;
        }
        return result;
    }

    /**
     * Treats data as an unsigned magnitude and trims or pads it to minimal form; data must be
     * non-empty since data[0] is read first.
     */
    private byte[] toCanonicalInteger(byte[] data) {

        // Bytes are signed, so this covers a first byte 0x01 to 0x7F, already minimal.
        if (data[0] > 0) return data;
        if (data[0] == 0) {
            // The count rises for each zero after index 0 and once more on reaching a byte
            // 0x01..0x7F, so it equals the leading zeros to drop. E.g. {00,00,05} counts 2 and
            // becomes {05}; a following byte 0x80..0xFF stops without counting, so {00,80} stays
            // unchanged.
            int i = 1;
            int leadingZeroCount = 0;
            while(i < data.length) {
                if (data[i] > 0) {
                    leadingZeroCount ++;
                    break;
                } else if (data[i] == 0) {
                    leadingZeroCount ++;
                } else {
                    break;
                }
                i++;
            }
            return leadingZeroCount > 0 ? stripLeadingBytes(data, leadingZeroCount) : data;
        }
        // First byte 0x80..0xFF: pad with a zero byte.
        return padPositive(data);
    }

    /**
     * The child is encoded now and its bytes appended, so later changes to the child are not
     * reflected here. Each call sets the constructed bit; from the second child on, SEQUENCE is
     * ORed in too, so a default-built element has tag 0x30 after two adds.
     */
    public Asn1Object addSubObject(Asn1Object subObj) {
        if (subObjects == null) subObjects = new ArrayList<>();
        subObjects.add(subObj);
        tag = tag | CONSTRUCTED;
        if (subObjects.size() > 1) {
            tag = tag | SEQUENCE;
        }
        byte [] subObjDER = subObj.toDER();
        valueLength = value.length + subObjDER.length;
        lengthFieldSize = lengthBytesFor(valueLength);
        byte [] newValue = new byte[valueLength];
        System.arraycopy(value, 0, newValue, 0, value.length);
        System.arraycopy(subObjDER, 0, newValue, value.length, subObjDER.length);
        value = newValue;
        return this;
    }

    public BigInteger asBigInteger() {
        // Signum 1 reads value as unsigned big-endian, so {0xFF} gives 255 rather than -1.
        return new BigInteger(1, value);
    }

    public byte[] getRawValue() {
        // Returns the internal array itself; writing into it changes this element.
        return value;
    }

    public Asn1Object getSubObject(int id) {
        if (subObjects == null) return null;
        // A negative id passes these checks and makes ArrayList.get throw.
        if (id >= subObjects.size()) return null;
        return subObjects.get(id);
    }

    public int getTag() {
        return tag;
    }

    public boolean isConstructed() {
        return (tag & CONSTRUCTED) > 0;
    }

    public boolean isSEQUENCE() {
        return (tag & CONSTRUCTED) > 0 && (tag & TAG_NAME_MASK_1F) == SEQUENCE;
    }

    /**
     * Overwrites this element's fields from the front of DER and returns this, or logs and returns
     * null on malformed input; bytes past the encoded length are ignored.
     */
    public Asn1Object parse(byte[] DER) {

        if (DER == null || DER.length < 2) {
            logger.severe("invalid DER format: data too short");
            return null;
        }

        // Masking with 0xFF turns the signed byte into 0..255.
        tag = DER[0] & 0xFF;

        int dSize = 2;

        if ((DER[1] & 0x80) != 0) {
            // Multiple bytes length form
            if (DER[1] == -128) {
                // 1st digit == 1 and the remaining 7 digits are all 0, it is indefinite form
                logger.severe("X.690 indefinite form is not implemented!");
                return null;
            }
            // Low seven bits count the length bytes that follow; more than four cannot fit the int
            // valueLength.
            int lengthBytes = DER[1] & 0x7F;
            if (lengthBytes > 0x04) {
                logger.severe("Data length too long!");
                return null;
            }
            if (DER.length < 2 + lengthBytes) {
                logger.severe("invalid DER format: data length does not match");
                return null;
            }

            byte [] totalLengthBytes = new byte[4];
            // Right-aligns the length bytes in four so getInt reads them big-endian, e.g. 0x82
            // 0x01 0x2C gives 300.
            System.arraycopy(DER, 2, totalLengthBytes, 4 - lengthBytes, lengthBytes);
            valueLength = ByteBuffer.wrap(totalLengthBytes).getInt();

            dSize = lengthBytes + 2;
            // Four length bytes with the top bit set yield a negative int; the long sum keeps the
            // bounds check from overflowing.
            if (valueLength < 0 || (long) valueLength + dSize > DER.length) {
                logger.severe("invalid DER format: data length does not match");
                return null;
            }
            lengthFieldSize = lengthBytes + 1;
        } else {
            lengthFieldSize = 1;
            // The high bit is clear here, so DER[1] is 0..127 and needs no masking.
            valueLength = DER[1];
            if (valueLength + 2 > DER.length) {
                logger.severe("invalid DER format: data length does not match");
                return null;
            }
        }
        value = new byte[valueLength];

        System.arraycopy(DER, dSize, value, 0, valueLength);
        // sub parse if this is a constructed object
        if (isConstructed()) {
            // Children are parsed one after another, each advancing offset by its own size(); on a
            // child error the loop stops, keeping the children already read.
            subObjects = new ArrayList<>();
            int offset = 0;
            while(true) {
                if (offset >= valueLength) break;
                byte [] subDER = new byte[valueLength - offset];
                System.arraycopy(value, offset, subDER, 0, subDER.length);
                Asn1Object subObj = new Asn1Object().parse(subDER);
                if (subObj == null) {
                    logger.severe("DER parse error of constructed subObject!");
                    break;
                }
                subObjects.add(subObj);
                offset += subObj.size();
            }
        }

        return this;
    }

    public int size() {
        // tag             length               value
        return 1 + lengthFieldSize +          valueLength;
    }

    /**
     * Joins class, form and tag name with commas, e.g. 0x30 gives UNIVERSAL,CONSTRUCTED,SEQUENCE;
     * unlisted tag numbers such as 0x07 leave the name empty.
     */
    public String tagToString() {
        String tagClassStr = "";
        String tagStr = "";
        String tagTypeStr = "";
        switch (tag & TAG_CLASS_MASK_C0) {
            case UNIVERSAL:
                tagClassStr = "UNIVERSAL";
                break;
            case APPLICATION:
                tagClassStr = "APPLICATION";
                break;
            case CONTEXT:
                tagClassStr = "CONTEXT";
                break;
            case PRIVATE:
                tagClassStr = "PRIVATE";
                break;
        }
        tagTypeStr = (tag & TAG_PRIM_MASK_20) == 0 ? "PRIMITIVE" : "CONSTRUCTED";

        switch (tag & TAG_NAME_MASK_1F) {
            case ANY:
                tagStr = "ANY";
                break;
            case BOOLEAN:
                tagStr = "BOOLEAN";
                break;
            case INTEGER:
                tagStr = "INTEGER";
                break;
            case BIT_STRING:
                tagStr = "BIT_STRING";
                break;
            case OCTET_STRING:
                tagStr = "OCTET_STRING";
                break;
            case NULL:
                tagStr = "NULL";
                break;
            case OBJECT_IDENTIFIER:
                tagStr = "OBJECT_IDENTIFIER";
                break;
            case REAL:
                tagStr = "REAL";
                break;
            case ENUMERATED:
                tagStr = "ENUMERATED";
                break;
            case EMBEDDED_PDV:
                tagStr = "EMBEDDED_PDV";
                break;
            case UTF8_STRING:
                tagStr = "UTF8_STRING";
                break;
            case RELATIVE_OID:
                tagStr = "RELATIVE_OID";
                break;
            case SEQUENCE:
                tagStr = "SEQUENCE";
                break;
            case SET:
                tagStr = "SET";
                break;
            case NUMERIC_STRING:
                tagStr = "NUMERIC_STRING";
                break;
            case PRINTABLE_STRING:
                tagStr = "PRINTABLE_STRING";
                break;
            case T61_STRING:
                tagStr = "T61_STRING";
                break;
            case VIDEOTEX_STRING:
                tagStr = "VIDEOTEX_STRING";
                break;
            case IA5_STRING:
                tagStr = "IA5_STRING";
                break;
            case UTC_TIME:
                tagStr = "UTC_TIME";
                break;
            case GENERALIZED_TIME:
                tagStr = "GENERALIZED_TIME";
                break;
            case GRAPHIC_STRING:
                tagStr = "GRAPHIC_STRING";
                break;
            case ISO646_STRING:
                tagStr = "ISO646_STRING";
                break;
            case GENERAL_STRING:
                tagStr = "GENERAL_STRING";
                break;
            case UNIVERSAL_STRING:
                tagStr = "UNIVERSAL_STRING";
                break;
            case BMP_STRING:
                tagStr = "BMP_STRING";
                break;
        }
        return tagClassStr + "," + tagTypeStr + "," + tagStr;
    }

    public byte[] toDER() {
        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            ba.write(tag);
            // Short form writes valueLength as one byte; long form writes 0x80 | count, then the
            // low count bytes of the big-endian int.
            if (lengthFieldSize <= 1) {
                ba.write(valueLength);
            } else {
                byte [] tmp = ByteBuffer.allocate(4).putInt(valueLength).array();
                byte [] lengthFields = new byte[lengthFieldSize - 1];
                System.arraycopy(tmp, 4 - lengthFields.length, lengthFields, 0, lengthFields.length);
                ba.write(0x80 | (lengthFieldSize - 1));
                ba.write(lengthFields);
            }
            ba.write(value);
            return ba.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Emits the tag description and content length, then the content in Base64 for a leaf or each
     * child's text in turn, and passes the whole through Base64Codec2.format.
     */
    public String toHumanString() {
        StringBuilder result = new StringBuilder();

        result.append(tagToString());
        result.append(":");
        result.append(valueLength);
        result.append("\n");
        if (subObjects == null) {
            result.append(Base64Codec2.encode(value));
        } else {
            for(Asn1Object subObj: subObjects) {
                result.append(subObj.toHumanString());
            }
        }


        return Base64Codec2.format(result.toString());
    }
}
