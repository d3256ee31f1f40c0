/*
 * Tests what SystemOutLogMessageHandler prints. Plain text is printed as a line, an exception as
 * its stack trace with its cause, a Message as its ID and text, and a framework message as its
 * text alone. A forced audit line gets a keyed hash appended. stdout swaps System.out for a buffer
 * around an action and is shared with LogMessageHandlerTest; the last test swaps System.err the
 * same way to catch a trace sent there.
 */
package com.selverix.d2e.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.mail.messages.Message;
import com.selverix.d2e.mail.messages.SystemMessageID;
import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.framework.util.tamperProof.TamperProofLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SystemOutLogMessageHandlerTest {

    /**
     * The platform line separator; each line the handler prints ends with it.
     */
    static final String NL = System.lineSeparator();

    /** What the action prints to System.out. */
    static String stdout(Runnable action) {
        // System.out is restored in finally, so an action that throws does not leave the buffer
        // installed for later tests.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    public void logsTextExceptionsAndMessagesToStdout() {
        SystemOutLogMessageHandler h = new SystemOutLogMessageHandler();
        assertEquals("skipped image 2" + NL, stdout(() -> h.log("skipped image 2")));

        String trace = stdout(() -> h.log(new IOException("disk gone", new IllegalStateException("root"))));
        assertTrue(trace, trace.startsWith("java.io.IOException: disk gone" + NL + "\tat "));
        assertTrue(trace, trace.contains("Caused by: java.lang.IllegalStateException: root"));

        assertEquals("GENERIC_WARNING: low disk" + NL,
                stdout(() -> h.logMessage(new Message(SystemMessageID.GENERIC_WARNING, "low disk"))));
        assertEquals("GENERIC_INFO: page 3 done" + NL,
                stdout(() -> h.logMessage(SystemMessageID.GENERIC_INFO, new Object[] {"page 3 done"})));
        assertEquals("An error occurred while down-sampling an image from 8 bit(s) per pixel to 1 bit(s) per pixel: eof" + NL,
                stdout(() -> h.log(new DownsampleErrorMessage(8, 1, "eof"))));
    }

    @Test
    public void forcedAuditLinesCarryTheKeyedHash() throws Exception {
        SystemOutLogMessageHandler h = new SystemOutLogMessageHandler();
        String text = "user admin signed in";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("k3y".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The expected hash is HmacSHA256 of the UTF-8 text under the UTF-8 key, Base64 encoded;
        // the line is the text, " [HASH:", the hash and "]".
        String hash = Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));

        assertEquals(text + " [HASH:" + hash + "]" + NL, stdout(() -> h.forceMessage(text, "k3y")));
        String other = TamperProofLog.getHashedMessage(text + ".", "k3y");
        // Cuts out the hash, which starts 6 characters after "[HASH:" and ends before the closing
        // bracket; one more character in the text changes it, and so does a different key.
        assertNotEquals(hash, other.substring(other.indexOf("[HASH:") + 6, other.length() - 1));
        assertNotEquals(TamperProofLog.getHashedMessage(text, "k3y"), TamperProofLog.getHashedMessage(text, "key"));
    }

    @Test
    public void messageWithThrowableAndTransmitPropertiesPrintsTheTrace() {
        SystemOutLogMessageHandler h = new SystemOutLogMessageHandler();
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // System.err is swapped as well, because the throwable's trace goes there while only the
        // message goes to stdout.
        System.setErr(new PrintStream(err, true));
        String out;
        try {
            out = stdout(() -> h.logMessage(new Message(SystemMessageID.GENERIC_WARNING, "low disk"), new IOException("disk gone"),
                    LogMessageTransmitProperties.DEFAULT_BY_MESSAGE_ID));
        } finally {
            System.setErr(old);
        }
        assertEquals("GENERIC_WARNING: low disk" + NL, out);
        assertTrue(err.toString(), err.toString().startsWith("java.io.IOException: disk gone" + NL + "\tat "));
    }
}
