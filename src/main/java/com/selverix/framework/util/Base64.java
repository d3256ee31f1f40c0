package com.selverix.framework.util;

/**
 * RFC 4648 Base64, padded, as used for binary data in XML attributes.
 */
public class Base64 {
    /** Encodes without line breaks. */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data == null ? new byte[0] : data);
    }

    /** Decodes, ignoring whitespace and line breaks. */
    public static byte[] decode(String text) {
        return text == null ? new byte[0] : java.util.Base64.getMimeDecoder().decode(text);
    }
}
