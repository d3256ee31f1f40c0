package com.selverix.d2e.log;

import com.selverix.d2e.mail.messages.MessageID;
import com.selverix.d2e.util.ModifiableInt;
import com.selverix.framework.util.message.BaseMessage;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;


/**
 * Instances of this class track the number of times the client requests that a
 * particular log message be transmitted. The client requests the number of 
 * times a particular message is transmitted by passing a LogMessageTransmitProperties
 * object when the client calls logMessage. These objects are sometimes called
 * msgxmitprops.
 */
public class LogMessageTransmitCounter {

  // contains ModifiableInt objects keyed on MessageID objects
  private Hashtable m_messageIdTable = new Hashtable();

  // contains a Vector of MessageArgInfo objects for each MessageID in the table.
  // Every item in the vector represents a set of message arguments which have been 
  // transmitted. Each item has an integer which counts the number of times that
  // these arguments have been received. Also contains ModifiableInt objects keyed
  // on the formatted short message text.
  private Hashtable m_messageArgsTable = new Hashtable();

  
  /**
   * The tables start empty, so every message is below its quota until it has been tracked.
   */
  public LogMessageTransmitCounter() {
  }

  /**
   * Returns true if the message has already been transmitted the maximum number of
   * times allowed by the msgxmitprops (according to its match mode).
   */
  public boolean hasMessageReachedQuota(MessageID mid, Object[] args, LogMessageTransmitProperties msgxmitprops) {
    // Null properties mean no limit, so the message never reaches a quota.
    if (msgxmitprops == null)
      return false;

    int maxTransmissionsAllowed = msgxmitprops.getMaxTransmissionAllowed();
    // A maximum of zero or less turns the limit off. Otherwise, with a maximum of 5, a count of 5
    // has reached the quota and a count of 4 has not.
    if (maxTransmissionsAllowed <= 0)
      return false;

    LogMessageTransmitProperties.MatchModeEnum matchMode = msgxmitprops.getMatchMode();
    // Modes are compared by identity, which works because the match mode constants are the only
    // instances. MATCH_NONE and any other mode reach the final return false.
    if (matchMode == LogMessageTransmitProperties.MATCH_MESSAGE_ID) {
      ModifiableInt numTransmitted = (ModifiableInt)m_messageIdTable.get(mid);
      if (numTransmitted != null) {
        return numTransmitted.m_i >= maxTransmissionsAllowed;
      }
    } else if (matchMode == LogMessageTransmitProperties.MATCH_MESSAGE_FULL) {
      // In full mode the count belongs to the stored argument set equal to args, element by
      // element, under this mid.
      MessageArgInfo existingMsgArgInfo = findExistingArgInfo(mid, args);
      if (existingMsgArgInfo != null) {
        return existingMsgArgInfo.m_count >= maxTransmissionsAllowed;
      }
    }

    // A message that was never tracked has no entry and so is under quota.
    return false;
  }

  /**
   * Unlike the MessageID overload, full mode here keys on the formatted short text, so messages
   * that format to the same text share one count.
   */
  public boolean hasMessageReachedQuota(BaseMessage bm, LogMessageTransmitProperties msgxmitprops) {
    if (msgxmitprops == null)
      return false;

    int maxTransmissionsAllowed = msgxmitprops.getMaxTransmissionAllowed();
    if (maxTransmissionsAllowed <= 0)
      return false;

    LogMessageTransmitProperties.MatchModeEnum matchMode = msgxmitprops.getMatchMode();
    if (matchMode == LogMessageTransmitProperties.MATCH_MESSAGE_ID) {
      ModifiableInt numTransmitted = (ModifiableInt)m_messageIdTable.get(bm.getId());
      if (numTransmitted != null) {
        return numTransmitted.m_i >= maxTransmissionsAllowed;
      }
    } else if (matchMode == LogMessageTransmitProperties.MATCH_MESSAGE_FULL) {
      String shortMsg = bm.formatShortMessage();
      ModifiableInt numTransmitted = (ModifiableInt)m_messageArgsTable.get(shortMsg);
      if (numTransmitted != null) {
        return numTransmitted.m_i >= maxTransmissionsAllowed;
      }
    } else {
      // Any other mode, including MATCH_NONE, reads the count kept by message id.
      ModifiableInt numTransmitted = (ModifiableInt)m_messageIdTable.get(bm.getId());
      if (numTransmitted != null) {
        return numTransmitted.m_i >= maxTransmissionsAllowed;
      }
    }

    return false;
  }

  /**
   * Counting does not consult the maximum. MATCH_NONE and any other mode record nothing.
   */
  public void trackMessage(BaseMessage bm, LogMessageTransmitProperties msgxmitprops) {

    if (msgxmitprops == null)
      return;

    LogMessageTransmitProperties.MatchModeEnum matchMode = msgxmitprops.getMatchMode();

    if (matchMode == LogMessageTransmitProperties.MATCH_MESSAGE_ID) {
      ModifiableInt numTransmitted = (ModifiableInt)m_messageIdTable.get(bm.getId());
      // A new counter starts at 0 and is incremented right away, so the first tracked message
      // leaves a count of 1.
      if (numTransmitted == null) {
        numTransmitted = new ModifiableInt(0);
        m_messageIdTable.put(bm.getId(), numTransmitted);
      }
      numTransmitted.m_i++;
    } else if (matchMode == LogMessageTransmitProperties.MATCH_MESSAGE_FULL) {
      // The formatted text is the key, so different arguments that format identically are counted
      // together.
      String shortMsg = bm.formatShortMessage();
      ModifiableInt numTransmitted = (ModifiableInt)m_messageArgsTable.get(shortMsg);
      if (numTransmitted == null) {
        numTransmitted = new ModifiableInt(0);
        m_messageArgsTable.put(shortMsg, numTransmitted);
      }
      numTransmitted.m_i++;
    }
  }

  /**
   * Records that a certain message request has been issued. 
   */
  public void trackMessage(MessageID mid, Object[] args, LogMessageTransmitProperties msgxmitprops) {
    // Null properties mean nothing is recorded.
    if (msgxmitprops == null)
      return;

    LogMessageTransmitProperties.MatchModeEnum matchMode = msgxmitprops.getMatchMode();

    if (matchMode == LogMessageTransmitProperties.MATCH_MESSAGE_ID) {
      ModifiableInt numTransmitted = (ModifiableInt)m_messageIdTable.get(mid);
      if (numTransmitted == null) {
        numTransmitted = new ModifiableInt(0);
        m_messageIdTable.put(mid, numTransmitted);
      }
      numTransmitted.m_i++;
    } else if (matchMode == LogMessageTransmitProperties.MATCH_MESSAGE_FULL) {
      // First find the existing arg set for this message id
      MessageArgInfo existingArgInfo = findExistingArgInfo(mid, args);

      // if none exists, add this new arg set
      if (existingArgInfo == null) {
        existingArgInfo = new MessageArgInfo();
        existingArgInfo.m_count = 0;
        // The array is kept by reference, so later changes to the caller's array change what this
        // entry matches.
        existingArgInfo.m_args = args;
        
        // add to existing list or create list if none is present
        List argInfoList = (List)m_messageArgsTable.get(mid);
        if (argInfoList == null) {
          argInfoList = new Vector();
          m_messageArgsTable.put(mid, argInfoList);
        }
        argInfoList.add(existingArgInfo);
      }
      // now update the count
      existingArgInfo.m_count++;
    }
  }
  
  /**
   * Searches the argument table for the specified mid. If a list of
   * arguments exists, the list is examined to find a set of arguments
   * that matches the one passed as a parameter. If a match is found,
   * its argument info is returned. Otherwise, this method returns null.
   */
  private final MessageArgInfo findExistingArgInfo(MessageID mid, Object[] args) {

    // This is a linear scan, so its cost grows with the number of distinct argument sets per id.
    // Arrays must have equal length, and Objects.equals treats two nulls as equal.
    List argInfoList = (List)m_messageArgsTable.get(mid);
    if (argInfoList != null) {
      int numArgs = argInfoList.size();
      for (int i = 0; i < numArgs; i++) {
        MessageArgInfo existingArgInfo = (MessageArgInfo)argInfoList.get(i);
        Object[] existingArgs = existingArgInfo.m_args;
        if (existingArgs.length == args.length) {
          boolean is_equal = true;
          // An equals() that throws counts as a mismatch and does not abort the lookup.
          try {
            for (int j = 0; j < existingArgs.length; j++)
              if (!Objects.equals(existingArgs[j], args[j])) {
                is_equal = false;
                break;
              }
          } catch (Exception exp) {
            is_equal = false;
          }
          if (is_equal) {
            return existingArgInfo;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * m_count holds how many times this argument set was tracked under its message id.
   */
  private class MessageArgInfo {
    Object[] m_args;
    int m_count;
  }
}
