package com.selverix.d2e.util.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class AsciiCodecsTest {

    @Test
    public void ascii85EncodeByTypeAndDecode() throws Exception {
        byte[] data = { 'M', 'a', 'n', ' ', 0, 0, 0, 0, 'i', 's', 0, -1, 3 };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Of the first 10 bytes, "Man " encodes as 9jqo^, the four zero bytes as the single 'z',
        // and the last two as a short group of three characters before the ~> end marker.
        CompressionDispatcher.encode(Arrays.copyOf(data, 10), out, null, ImageCompressor.ASCII85_COMPRESSION);
        assertEquals("9jqo^zBla~>", out.toString("US-ASCII"));

        // every length of the last group, line breaks and spaces between characters
        for (int length = 0; length <= data.length; length++) {
            out.reset();
            new Ascii85Encoder().encodeTo(Arrays.copyOf(data, length), out, null);
            // Puts a newline and a space after every third character; the decoder must skip both.
            String text = out.toString("US-ASCII").replaceAll("(.{3})", "$1\n ");
            assertArrayEquals(Arrays.copyOf(data, length), new Ascii85Decoder().decode(text.getBytes("US-ASCII")));
        }
    }

    @Test
    public void asciiHexDecode() throws Exception {
        // white space is skipped, both cases are read, an odd last digit is followed by 0, '>' ends
        byte[] decoded = new AsciiHexDecoder().decode("48 65\n6c6C\t6F7>41".getBytes("US-ASCII"));
        // The lone 7 becomes 0x70, 'p', and the "41" after '>' is not decoded.
        assertEquals("Hellop", new String(decoded, "US-ASCII"));
    }
}
