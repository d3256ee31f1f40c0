/*
 * Sends every log request straight to standard output with no filtering: each enabled-check
 * answers true, the quota check answers false, and the logMessage overloads that take
 * LogMessageTransmitProperties print the message without consulting them, so no transmit counts
 * are kept. Messages are printed through their toString or getLocalizedMessage text. Throwables
 * passed with a message go to printStackTrace, which writes to standard error, while
 * log(Throwable) prints the full text from ExceptionUtil on standard output.
 */
package com.selverix.d2e.log;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.mail.messages.Message;
import com.selverix.d2e.mail.messages.MessageID;
import com.selverix.framework.util.message.BaseMessage;
import com.selverix.framework.util.tamperProof.TamperProofLog;

/**
 * Log message handler that writes all messages to System.out.
 */
public class SystemOutLogMessageHandler extends LogMessageHandler
{
    public boolean isLoggingEnabled(char msgClassificationCode)
    {
        return true;
    }

    /**
     * Answers false for any id and arguments, so callers that check the quota before logging are
     * never held back by this handler.
     */
    public boolean hasMessageReachedQuota(MessageID mid
                                         ,Object[] args
                                         ,LogMessageTransmitProperties msgxmitprops)
    {
        return false;
    }

    public void logSimpleMessage( char msgClassificationCode, String text)
    {
        System.out.println(text);
    }

    public void logMessage(Message mmsg)
    {
        System.out.println(mmsg.toString());
    }
    public void logMessage(Message mmsg, Throwable t)
    {
        System.out.println(mmsg.toString());
        t.printStackTrace();
    }


    public void logMessage(Message mmsg, LogMessageTransmitProperties xmit)
    {
        System.out.println(mmsg.toString());
    }


    /**
     * Builds a Message from the id and arguments and prints it, and println takes its text from
     * that Message's toString.
     */
    public void logMessage(MessageID m, java.lang.Object[] o)
    {
        System.out.println(new Message(m,o));
    }
    public void logMessage(Message mmsg, Throwable t, LogMessageTransmitProperties xmit)
    {
        System.out.println(mmsg.toString());
        t.printStackTrace();
    }

    public boolean isVerboseLoggingEnabled()
    {
        return true;
    }

    public boolean isDebugEnabled()
    {
        return true;
    }
    public boolean isInfoEnabled(String msgId)
    {
        return true;
    }

    public boolean isConfigEnabled(String msgId)
    {
        return true;
    }

    public boolean isWarningEnabled(String msgId)
    {
        return true;
    }

    public boolean isErrorEnabled(String msgId)
    {
        return true;
    }

    public boolean isFatalEnabled(String msgId)
    {
        return true;
    }

    public boolean isSummaryEnabled(String msgId)
    {
        return true;
    }
    public void log(String msg)
    {
        System.out.println(msg);
    }
    
    public void log(Throwable t)
    {
        System.out.println(ExceptionUtil.getFullString(t));
    }

    /**
     * Prints only what TamperProofLog.getHashedMessage returns for the text and key, so the
     * printed line depends on that helper and not on the text alone.
     */
    public void forceMessage(String msg, String secretKey)
    {
        System.out.println(TamperProofLog.getHashedMessage(msg,secretKey));
    }
    public void log(BaseMessage msg)
    {
        System.out.println(msg.getLocalizedMessage());
    }
  /**
   * Returns null, so callers get no component signature from this handler.
   */
  public ComponentSignature getComponentSignature() {
    return null;
  }
}
