/*
 * Tests the message filter and quota of SystemOutLogMessageHandler with two framework messages: a
 * downsample error and a two-line decompression error. passes logs one message and reports whether
 * anything reached stdout. filter replaces the handler's filter with a single entry of type,
 * category, name and text. A message that matches an entry is not printed.
 */
package com.selverix.d2e.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.framework.util.message.BaseMessage;
import com.selverix.framework.util.message.MessageFilterEntryParm;
import com.selverix.framework.util.message.MessageFilterParm;
import com.selverix.framework.util.message.MessageTypeEnum;

import org.junit.Test;

public class LogMessageHandlerTest {

    private final SystemOutLogMessageHandler m_h = new SystemOutLogMessageHandler();
    private final BaseMessage m_ds = new DownsampleErrorMessage(8, 1, "out of memory");
    private final BaseMessage m_dc = new ImageDecompressionExceptionMessage(
            "bad huffman code" + SystemOutLogMessageHandlerTest.NL + "at offset 12");

    private boolean passes(BaseMessage m) {
        // An empty capture means the filter held the message back.
        return !SystemOutLogMessageHandlerTest.stdout(() -> m_h.log(m, null)).isEmpty();
    }

    private void filter(MessageTypeEnum type, String category, String name, String text) {
        MessageFilterParm f = new MessageFilterParm();
        f.addFilterEntry(new MessageFilterEntryParm(type, category, name, text));
        m_h.setMessageFilter(f);
    }

    @Test
    public void filtersByTypeCategoryNameAndText() {
        assertTrue(passes(m_ds));
        filter(MessageTypeEnum.ERROR, "*", "*", "*");
        // The downsample error has type ERROR, so an ERROR entry holds it back and a WARNING entry
        // lets it through.
        assertFalse(passes(m_ds));
        filter(MessageTypeEnum.WARNING, "*", "*", "*");
        assertTrue(passes(m_ds));
        filter(MessageTypeEnum.ANY, "D2eImage", "*", "*");
        // Both messages have category D2eImage, so a category entry holds back both.
        assertFalse(passes(m_ds));
        assertFalse(passes(m_dc));
        filter(MessageTypeEnum.ANY, "*", "DownsampleError", ".*");
        // Fields are patterns: ".*" matches any text, so here only the name decides.
        assertFalse(passes(m_ds));
        assertTrue(passes(m_dc));
        filter(MessageTypeEnum.ANY, "*", "*", "huffman");
        // A text pattern may match part of the text: "huffman" is found only in the decompression
        // error.
        assertTrue(passes(m_ds));
        assertFalse(passes(m_dc));
    }

    @Test
    public void filterEntriesMatchByPatternAllFieldsAndAnyEntry() {
        filter(MessageTypeEnum.ANY, "D2e.*", "Image.*", "at offset \\d+");
        // Every field of an entry must match: the downsample error passes because its name does
        // not match Image.*, although its category matches D2e.*.
        assertTrue(passes(m_ds));
        assertFalse(passes(m_dc));
        filter(MessageTypeEnum.ERROR, "D2eImage", "DownsampleError", "huffman");
        assertTrue(passes(m_ds));
        // Neither message matches all four fields, so both pass.
        assertTrue(passes(m_dc));

        MessageFilterParm f = new MessageFilterParm();
        f.addFilterEntry(new MessageFilterEntryParm(MessageTypeEnum.NONE, "*", "*", "*"));
        f.addFilterEntry(new MessageFilterEntryParm(MessageTypeEnum.ANY, "*", "*", "memory"));
        m_h.setMessageFilter(f);
        // A NONE entry matches no type; the second entry holds back only the message whose text
        // contains "memory", so one matching entry is enough.
        assertTrue(passes(m_dc));
        assertFalse(passes(m_ds));
        // A disabled filter lets every message through.
        f.setEnabled(false);
        assertTrue(passes(m_ds));
    }

    @Test
    public void quotaCountsFrameworkMessagesTheHandlerLogs() {
        // A quota of two, counting messages with the same full text.
        LogMessageTransmitProperties twice = new LogMessageTransmitProperties(2, LogMessageTransmitProperties.MATCH_MESSAGE_FULL);
        String out = SystemOutLogMessageHandlerTest.stdout(() -> {
            for (int i = 0; i < 4; i++) {
                BaseMessage m = new ImageDecompressionExceptionMessage("eof");
                // log with properties counts each message it prints, so of four identical messages
                // only the first two are printed.
                if (!m_h.hasMessageReachedQuota(m, twice)) {
                    m_h.log(m, twice);
                }
            }
        });
        String line = "Error during image decompression: eof" + SystemOutLogMessageHandlerTest.NL;
        assertEquals(line + line, out);
        // A different text has its own count, which is still zero.
        assertFalse(m_h.hasMessageReachedQuota(new ImageDecompressionExceptionMessage("crc"), twice));
    }
}
