/*
 * Tests LogMessage entries built four ways: from a framework message, from a generic Message, from
 * text with a hash key, and from plain text. Each entry is checked for its type character and its
 * text. roundTrip builds a second entry from the first one's getMessage to check that the type
 * survives.
 */
package com.selverix.d2e.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.selverix.d2e.mail.messages.Message;
import com.selverix.d2e.mail.messages.SystemMessageID;
import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.framework.util.tamperProof.TamperProofLog;

import org.junit.Test;

public class LogMessageTest {

    /**
     * An empty subclass through which the tests create LogMessage entries.
     */
    static class Entry extends LogMessage {
    }

    /** The type of an entry made from the generic message of the given entry. */
    private static char roundTrip(LogMessage e) {
        Entry back = new Entry();
        back.init(e.getMessage(), null);
        return back.getMessageType();
    }

    @Test
    public void entriesKeepTypeHeaderTextAndGenericMessage() {
        Entry fw = new Entry();
        fw.init(new DownsampleErrorMessage(8, 1, "eof"), null);
        assertEquals(LogMessage.ERROR_MESSAGE, fw.getMessageType());
        // The type is centred in 13 characters: ERROR with four spaces on each side, WARNING with
        // three.
        assertEquals("** System Message **    ERROR    **", fw.formatMessageHeader());
        assertSame(SystemMessageID.GENERIC_ERROR, fw.getMessage().getMessageID());
        // The framework message is wrapped in GENERIC_ERROR, its text prefixed by its name and, in
        // parentheses, its category.
        assertEquals("GENERIC_ERROR: DownsampleError(D2eImage): An error occurred while down-sampling"
                + " an image from 8 bit(s) per pixel to 1 bit(s) per pixel: eof", fw.getMessage().toString());
        assertEquals(LogMessage.ERROR_MESSAGE, roundTrip(fw));

        Entry d2e = new Entry();
        d2e.init(new Message(SystemMessageID.GENERIC_WARNING, "low disk"), null);
        assertEquals("** System Message **   WARNING   **", d2e.formatMessageHeader());
        assertEquals("low disk", d2e.getLocalizedMessage());
        assertEquals("low disk", d2e.getVerboseLocalizedMessage());
        assertEquals(LogMessage.WARNING_MESSAGE, roundTrip(d2e));

        Entry hash = new Entry();
        hash.init("audit line", "k3y", null);
        assertEquals(LogMessage.HASH_MESSAGE, hash.getMessageType());
        // The hash entry's text is the keyed-hash line that TamperProofLog makes from the text and
        // key.
        assertEquals(TamperProofLog.getHashedMessage("audit line", "k3y"), hash.getLocalizedMessage());
        assertEquals(LogMessage.HASH_MESSAGE, roundTrip(hash));

        Entry text = new Entry();
        text.init("page done", null);
        // Plain text is stored with a "(Debug) " prefix and round-trips as information.
        assertEquals("(Debug) page done", text.getMessage().getObjectArray()[0]);
        assertEquals(LogMessage.INFORMATION_MESSAGE, roundTrip(text));
    }
}
