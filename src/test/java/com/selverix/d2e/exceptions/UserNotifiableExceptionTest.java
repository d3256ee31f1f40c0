/*
 * Checks how UserNotifiableException builds its text. From a Message alone it is the message's
 * text; when a framework message is passed as well, that message's text is used; a custom
 * MessageID's pattern is filled from the Message's arguments.
 */
package com.selverix.d2e.exceptions;

import static org.junit.Assert.assertEquals;

import com.selverix.d2e.mail.messages.Message;
import com.selverix.d2e.mail.messages.MessageID;
import com.selverix.d2e.mail.messages.MessageType;
import com.selverix.d2e.mail.messages.SystemMessageID;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;

import org.junit.Test;

public class UserNotifiableExceptionTest {

    @Test
    public void textComesFromTheFrameworkMessageElseTheD2eMessage() {
        Message disk = new Message(SystemMessageID.GENERIC_ERROR, "disk full");
        assertEquals("disk full", new UserNotifiableException(disk).getMessage());
        assertEquals("Error during image decompression: eof",
                new UserNotifiableException(disk, new ImageDecompressionExceptionMessage("eof")).getMessage());

        // The empty braces make an anonymous subclass, so the test builds its own MessageID,
        // numbered 7, with its own patterns.
        MessageID invalid = new MessageID("INVALID_ENUM", 7, MessageType.ERROR,
                "\"{1}\" is not a valid value of enumeration {0}", "{0}: {1}") {
        };
        // In the first pattern {0} takes the first argument, "Colour", and {1} the second,
        // "mauve".
        assertEquals("\"mauve\" is not a valid value of enumeration Colour",
                new UserNotifiableException(new Message(invalid, "Colour", "mauve")).getMessage());
    }
}
