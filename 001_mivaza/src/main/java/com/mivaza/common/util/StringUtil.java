/*
 * Parses the tagged text packets the game exchanges, such as "<BODY ID=X><SID>7</SID></BODY>", and
 * converts bytes to and from base64 and UTF-8. getCommand picks out the packet's command name,
 * getCommandItem pulls out one tag's text, and getCommandItemParameterValue uses split to read
 * comma-separated key=value entries. All methods are static, and the only state is the base64
 * alphabet that the encoder and decoder share.
 */
package com.mivaza.common.util;

import java.util.Vector;

public class StringUtil {

    /**
     * Index i of this string is the character for the 6-bit value i, and the decoder uses indexOf
     * to reverse it.
     */
    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Returns the ID attribute of the BODY element, e.g. "SLOGIN" for
     * &lt;BODY ID=SLOGIN&gt;...; names are matched case-insensitively. "" when there is none.
     */
    public static String getCommand(String dataPackage) {
        // Positions are found in the upper-cased copy and then cut from dataPackage, so the
        // returned ID keeps its original case.
        String upper = dataPackage.toUpperCase();
        int body = upper.indexOf("<BODY");
        int id = upper.indexOf("ID=", body);
        int end = upper.indexOf(">", body);
        // The result is "" when "<BODY" is missing, when the first "ID=" lies past the tag's
        // closing ">", or when there is no ">" at all (end is -1). Example: "<BODY ID=SLOGIN>"
        // gives body 0, id 6 and end 15, and substring(9, 15) is "SLOGIN".
        if (body == -1 || id == -1 || id > end) {
            return "";
        }
        return dataPackage.substring(id + 3, end).trim();
    }

    /**
     * Returns the raw text between the first &lt;TAG&gt; and its &lt;/TAG&gt;, "" when empty and
     * null when the tag is absent.
     */
    public static String getCommandItem(String dataPackage, String tag) {
        // Unlike getCommand, this match is case-sensitive and finds only the exact form <TAG>,
        // with no attributes.
        int start = dataPackage.indexOf("<" + tag + ">");
        if (start == -1) {
            return null;
        }
        // Steps past "<" + tag + ">". For tag "SID" in "<SID>7</SID>", start moves from 0 to 5,
        // end is 6, and "7" is returned.
        start += tag.length() + 2;
        int end = dataPackage.indexOf("</" + tag + ">", start);
        if (end == -1) {
            return null;
        }
        return dataPackage.substring(start, end);
    }

    /**
     * Reads one value of a list entry such as "SID=7,TID=-1,UN=alice": the key "TID" gives "-1".
     * Null when the key is absent.
     */
    public static String getCommandItemParameterValue(String entry, String key) {
        String[] pairs = split(',', entry);
        for (int i = 0; i < pairs.length; i++) {
            // Matching on key + "=" keeps "ID" from matching "SID=7". With a repeated key the
            // first one wins, and a value that contains a comma is cut at that comma.
            if (pairs[i].startsWith(key + "=")) {
                return pairs[i].substring(key.length() + 1);
            }
        }
        return null;
    }

    /**
     * Splits at each separator. Empty pieces in the middle are kept, a trailing separator adds
     * no empty piece, and "" gives an empty array.
     */
    public static String[] split(char separator, String s) {
        Vector pieces = new Vector();
        int start = 0;
        // A null s ends the loop at once and gives an empty array. "a,,b" gives "a", "", "b" and
        // ",a" gives "", "a".
        while (s != null && start < s.length()) {
            int end = s.indexOf(separator, start);
            if (end == -1) {
                end = s.length();
            }
            pieces.addElement(s.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    public static byte[] base64Encode(byte[] data) {
        // Every started group of 3 input bytes becomes 4 output characters, so 4 bytes give (4 +
        // 2) / 3 * 4 = 8. No line breaks are added.
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        for (int i = 0, o = 0; i < data.length; i += 3, o += 4) {
            // Packs up to three bytes into the low 24 bits of n. Missing bytes stay zero and their
            // output places become '=', so the single byte 0x41 gives "QQ==".
            int n = (data[i] & 0xFF) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xFF) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xFF;
            out[o] = (byte) BASE64.charAt(n >> 18 & 63);
            out[o + 1] = (byte) BASE64.charAt(n >> 12 & 63);
            out[o + 2] = (byte) (i + 1 < data.length ? BASE64.charAt(n >> 6 & 63) : '=');
            out[o + 3] = (byte) (i + 2 < data.length ? BASE64.charAt(n & 63) : '=');
        }
        return out;
    }

    /**
     * Decodes standard base64. Padding ends a group, so padded pieces may follow each other;
     * bytes outside the alphabet are skipped.
     */
    public static byte[] base64Decode(byte[] data) {
        // Every 4 alphabet characters give at most 3 bytes, so this size always fits. The array is
        // cut to length at the end.
        byte[] out = new byte[data.length * 3 / 4];
        int length = 0;
        int n = 0;
        int bits = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '=') {
                bits = 0;
                continue;
            }
            int v = BASE64.indexOf((char) (data[i] & 0xFF));
            if (v == -1) {
                continue;
            }
            // Only low bits are ever read, because bits never goes above 12 before a byte is
            // taken. Example: "QQ" gives n = 1040 and bits = 12, then bits becomes 4 and the byte
            // is 1040 >> 4 = 65.
            n = n << 6 | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out[length++] = (byte) (n >> bits);
            }
        }
        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        return result;
    }

    public static byte[] encodeUTF(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {
            // Rethrown as an unchecked exception that keeps only the message.
            throw new RuntimeException(ex.getMessage());
        }
    }

    public static String decodeUTF(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }
}
