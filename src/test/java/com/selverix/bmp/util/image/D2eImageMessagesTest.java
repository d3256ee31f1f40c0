/*
 * Tests D2eImageMessages against a Recorder that keeps the messages instead of printing them. Each
 * issue method builds a message with an id, a localized text equal to the matching format method's
 * output, help text and an optional related exception. It passes the message to the handler only
 * when isErrorEnabled allows it, and with errors disabled nothing is logged.
 */
package com.selverix.bmp.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.log.SystemOutLogMessageHandler;
import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.framework.util.message.BaseMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class D2eImageMessagesTest {

    /** A stdout handler that keeps what it logs, with error messages on or off. */
    static class Recorder extends SystemOutLogMessageHandler {
        /**
         * isErrorEnabled returns this flag for every message id, so one flag turns all issuing on
         * or off.
         */
        boolean m_enabled = true;
        final List<BaseMessage> m_logged = new ArrayList<BaseMessage>();

        public boolean isErrorEnabled(String msgId) {
            return m_enabled;
        }

        /**
         * Records each message in issue order instead of printing it.
         */
        public void log(BaseMessage m) {
            m_logged.add(m);
        }
    }

    @Test
    public void issuesEnabledMessagesWithLocalizedTextAndHelp() {
        Recorder log = new Recorder();
        IOException cause = new IOException("truncated strip");
        // The cause passed here must come back unchanged from getRelatedException.
        D2eImageMessages.issueDownsampleError(log, 24, 1, "out of memory", cause);
        D2eImageMessages.issueImageDecompressionException(log, "bad huffman code");

        assertEquals(2, log.m_logged.size());
        DownsampleErrorMessage ds = (DownsampleErrorMessage) log.m_logged.get(0);
        assertEquals("DownsampleError(D2eImage)", ds.getId());
        assertEquals("An error occurred while down-sampling an image from 24 bit(s) per pixel to 1 bit(s) per pixel: out of memory",
                ds.getLocalizedMessage());
        // The format method produces the same text without issuing anything.
        assertEquals(D2eImageMessages.formatDownsampleError(24, 1, "out of memory"), ds.getLocalizedMessage());
        assertSame(cause, ds.getRelatedException());
        assertTrue(ds.getLocalizedHelp().startsWith("This message is issued when a image conversion error"));

        ImageDecompressionExceptionMessage dc = (ImageDecompressionExceptionMessage) log.m_logged.get(1);
        assertEquals("Error during image decompression: bad huffman code", dc.getLocalizedMessage());
        assertEquals(dc.getLocalizedMessage(), D2eImageMessages.formatImageDecompressionException("bad huffman code"));
        // A message issued without a cause has no related exception.
        assertNull(dc.getRelatedException());
        assertEquals("This message is issued when the decompression of d2eImage encounters an error.", dc.getLocalizedHelp());

        log.m_enabled = false;
        log.m_logged.clear();
        // With errors disabled, the other overloads run: without a cause for the down-sample error
        // and with one for the decompression error, so the test covers all four overloads.
        D2eImageMessages.issueDownsampleError(log, 24, 1, "out of memory");
        D2eImageMessages.issueImageDecompressionException(log, "bad huffman code", cause);
        assertTrue(log.m_logged.isEmpty());
    }
}
