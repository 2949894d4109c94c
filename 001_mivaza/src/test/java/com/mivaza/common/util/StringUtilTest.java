/*
 * Checks the text helpers that read and write server packets: the command id in the BODY tag, the
 * raw text of a named tag, KEY=value entries in a comma list, splitting on one separator
 * character, and UTF-8 with Base64 coding. The Base64 results are compared with the JDK encoder,
 * so the coder must match the standard alphabet and padding.
 */
package com.mivaza.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void commandIsTheBodyIdWhateverTheCase() {
        assertEquals("SLOGIN", StringUtil.getCommand("<BODY ID=SLOGIN><RESULT>SUCCESS</RESULT></BODY>"));
        // The tag and attribute are matched whatever their case.
        assertEquals("CSTALK", StringUtil.getCommand("<Body id=CSTALK><TALK>a</TALK></Body>"));
        // With no BODY tag the command is an empty string, not null.
        assertEquals("", StringUtil.getCommand("<RESULT>no body</RESULT>"));
    }

    @Test
    public void itemIsTheRawTextOfItsFirstTag() {
        String pkg = "<BODY ID=SLOGIN><SID>3</SID><REASON></REASON><TALK>你好,<b></TALK><SID>4</SID></BODY>";
        // The first SID wins; the later <SID>4</SID> is never reached.
        assertEquals("3", StringUtil.getCommandItem(pkg, "SID"));
        assertEquals("", StringUtil.getCommandItem(pkg, "REASON"));
        // The text between the tags comes back as it is: markup inside is not parsed and non-ASCII
        // characters are kept.
        assertEquals("你好,<b>", StringUtil.getCommandItem(pkg, "TALK"));
        // A missing tag gives null, unlike getCommand's empty string for a missing BODY.
        assertNull(StringUtil.getCommandItem(pkg, "RID"));
    }

    @Test
    public void entryValuesAreFoundByWholeKey() {
        String entry = "SID=7,TID=-1,DIR=-1,ST=0,UN=alice,UCN=Alice,SEX=男";
        // A value stops at the next comma and keeps its minus sign.
        assertEquals("-1", StringUtil.getCommandItemParameterValue(entry, "TID"));
        // UCN is looked up as its own key, separate from the UN entry before it.
        assertEquals("Alice", StringUtil.getCommandItemParameterValue(entry, "UCN"));
        // The last entry has no trailing comma, and its value runs to the end of the string.
        assertEquals("男", StringUtil.getCommandItemParameterValue(entry, "SEX"));
        assertNull(StringUtil.getCommandItemParameterValue(entry, "RID"));
    }

    @Test
    public void splitKeepsInnerEmptyPiecesButNoTrailingOne() {
        // The empty piece between ";;" is kept, but the final ";" adds no empty piece.
        assertArrayEquals(new String[]{"0102", "", "0304"}, StringUtil.split(';', "0102;;0304;"));
        assertArrayEquals(new String[]{"1,2,", "3,4,"}, StringUtil.split('|', "1,2,|3,4,|"));
        assertArrayEquals(new String[]{"a"}, StringUtil.split(';', "a"));
        // An empty input gives no pieces at all.
        assertEquals(0, StringUtil.split(';', "").length);
    }

    @Test
    public void base64OfUtf8RoundTripsAndMatchesTheStandard() {
        String text = "<BODY ID=SSTALK><TALK>大家好</TALK></BODY>";
        byte[] encoded = StringUtil.base64Encode(StringUtil.encodeUTF(text));
        assertEquals(java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                new String(encoded));
        assertEquals(text, StringUtil.decodeUTF(StringUtil.base64Decode(encoded)));
        // One byte is encoded as two characters plus two '=' of padding.
        assertEquals("QQ==", new String(StringUtil.base64Encode(new byte[]{'A'})));
        // Decoding goes on past a padded group: "QQ==" then "Qg==" gives A then B.
        assertEquals("AB", new String(StringUtil.base64Decode("QQ==Qg==".getBytes())));
    }
}
