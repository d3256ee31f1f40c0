/*
 * Tests LogMessageTransmitCounter with a limit of 2 under three matching modes. trackMessage
 * records one sending, and hasMessageReachedQuota reports whether the limit has been reached in
 * the same mode. By ID, messages with the same ID count together; by full match, only messages
 * with equal text or arguments count together; with no matching, nothing is counted. Both
 * overloads are covered: framework messages, and a d2e MessageID with an argument array.
 */
package com.selverix.d2e.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selverix.d2e.mail.messages.SystemMessageID;
import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.framework.util.message.BaseMessage;

import org.junit.Test;

public class LogMessageTransmitCounterTest {

    private static final LogMessageTransmitProperties BY_ID =
            new LogMessageTransmitProperties(2, LogMessageTransmitProperties.MATCH_MESSAGE_ID);
    private static final LogMessageTransmitProperties FULL =
            new LogMessageTransmitProperties(2, LogMessageTransmitProperties.MATCH_MESSAGE_FULL);
    private static final LogMessageTransmitProperties NONE =
            new LogMessageTransmitProperties(2, LogMessageTransmitProperties.MATCH_NONE);

    @Test
    public void frameworkMessagesCountByIdByFullTextOrNotAtAll() {
        LogMessageTransmitCounter c = new LogMessageTransmitCounter();
        BaseMessage a = new ImageDecompressionExceptionMessage("a");
        c.trackMessage(a, BY_ID);
        // One tracked sending is below the limit of 2.
        assertFalse(c.hasMessageReachedQuota(a, BY_ID));
        c.trackMessage(new ImageDecompressionExceptionMessage("b"), BY_ID);
        // Two messages with this ID have been tracked, so a third with new text is at the quota
        // even though "c" itself was never tracked.
        assertTrue(c.hasMessageReachedQuota(new ImageDecompressionExceptionMessage("c"), BY_ID));
        // Another message class has its own ID and its own count, even with the same text.
        assertFalse(c.hasMessageReachedQuota(new DownsampleErrorMessage(8, 1, "a"), BY_ID));

        c = new LogMessageTransmitCounter();
        c.trackMessage(a, FULL);
        c.trackMessage(new ImageDecompressionExceptionMessage("a"), FULL);
        c.trackMessage(new ImageDecompressionExceptionMessage("b"), FULL);
        // "a" was tracked twice and "b" only once.
        assertTrue(c.hasMessageReachedQuota(new ImageDecompressionExceptionMessage("a"), FULL));
        assertFalse(c.hasMessageReachedQuota(new ImageDecompressionExceptionMessage("b"), FULL));

        c = new LogMessageTransmitCounter();
        for (int i = 0; i < 3; i++) {
            c.trackMessage(a, NONE);
        }
        // Three tracks and still not at the quota: MATCH_NONE counts nothing.
        assertFalse(c.hasMessageReachedQuota(a, NONE));
    }

    @Test
    public void d2eMessagesCountByIdOrByEqualArguments() {
        LogMessageTransmitCounter c = new LogMessageTransmitCounter();
        c.trackMessage(SystemMessageID.GENERIC_WARNING, new Object[] {"x"}, BY_ID);
        c.trackMessage(SystemMessageID.GENERIC_WARNING, new Object[] {"y"}, BY_ID);
        assertTrue(c.hasMessageReachedQuota(SystemMessageID.GENERIC_WARNING, new Object[] {"z"}, BY_ID));
        // GENERIC_ERROR has not been tracked yet on this counter.
        assertFalse(c.hasMessageReachedQuota(SystemMessageID.GENERIC_ERROR, new Object[] {"x"}, BY_ID));

        c.trackMessage(SystemMessageID.GENERIC_INFO, new Object[] {"page", 3}, FULL);
        c.trackMessage(SystemMessageID.GENERIC_INFO, new Object[] {"page", 3}, FULL);
        c.trackMessage(SystemMessageID.GENERIC_INFO, new Object[] {"page", 4}, FULL);
        assertTrue(c.hasMessageReachedQuota(SystemMessageID.GENERIC_INFO, new Object[] {"page", 3}, FULL));
        // Arguments are compared in order, so ("page", 4) has been tracked only once.
        assertFalse(c.hasMessageReachedQuota(SystemMessageID.GENERIC_INFO, new Object[] {"page", 4}, FULL));
        // a null argument matches a null argument
        c.trackMessage(SystemMessageID.GENERIC_ERROR, new Object[] {"page", null}, FULL);
        c.trackMessage(SystemMessageID.GENERIC_ERROR, new Object[] {"page", null}, FULL);
        assertTrue(c.hasMessageReachedQuota(SystemMessageID.GENERIC_ERROR, new Object[] {"page", null}, FULL));
        // A non-null argument does not match the tracked null.
        assertFalse(c.hasMessageReachedQuota(SystemMessageID.GENERIC_ERROR, new Object[] {"page", 3}, FULL));

        c.trackMessage(SystemMessageID.GENERIC_HASH, new Object[] {"x"}, NONE);
        c.trackMessage(SystemMessageID.GENERIC_HASH, new Object[] {"x"}, NONE);
        // Nothing is counted, as with framework messages.
        assertFalse(c.hasMessageReachedQuota(SystemMessageID.GENERIC_HASH, new Object[] {"x"}, NONE));
    }
}
