package com.selverix.d2e.log;

import com.selverix.d2e.util.EnumerationValue;

/**
 * If this class is used with the logMessage() method, see LogMessageHandler.logMessage() 
 * and LogMessageHandler.hasMessageReachedQuota().
 */
public class LogMessageTransmitProperties {

  /**
   * These codes are passed to EnumerationValue and must stay distinct.
   */
  private static final int MATCH_NONE_VALUE            = 1;
  private static final int MATCH_MESSAGE_ID_VALUE	     = 2;
  private static final int MATCH_MESSAGE_FULL_VALUE	   = 3;

  /**
   * Indicates that no matching is performed.
   */
  public static final MatchModeEnum MATCH_NONE = new MatchModeEnum(MATCH_NONE_VALUE, "No matching performed");

  /**
   * Indicates that messages are counted based on their message id.
   */
  public static final MatchModeEnum MATCH_MESSAGE_ID = new MatchModeEnum(MATCH_MESSAGE_ID_VALUE, "Match based on MessageID");

  /**
   * Indicates that messages are counted based on both the message id and
   * the message arguments.
   */
  public static final MatchModeEnum MATCH_MESSAGE_FULL = new MatchModeEnum(MATCH_MESSAGE_FULL_VALUE, "Match based on MessageID and arguments");

  /**
   * Defines a commonly used message transmit property that can be used
   * to limit the number of message transmissions.
   */
  public static final LogMessageTransmitProperties DEFAULT_BY_MESSAGE_ID = new LogMessageTransmitProperties(5, MATCH_MESSAGE_ID);

  /**
   * Defines a commonly used message transmit property that can be used
   * to limit the number of message transmissions.
   */
  public static final LogMessageTransmitProperties DEFAULT_BY_MESSAGE_FULL = new LogMessageTransmitProperties(5, MATCH_MESSAGE_FULL);

  /**
   * Defines a commonly used message transmit property that can be used
   * to limit the number of message transmissions.
   */
  public static final LogMessageTransmitProperties DEFAULT_BY_MESSAGE_FULL_ONCE = new LogMessageTransmitProperties(1, MATCH_MESSAGE_FULL);

  /**
   * Defines a commonly used message transmit property that can be used
   * to limit the number of message transmissions.
   */
  public static final LogMessageTransmitProperties DEFAULT_BY_MESSAGE_ID_10 = new LogMessageTransmitProperties(10, MATCH_MESSAGE_ID);

  /**
   * Defines a commonly used message transmit property that can be used
   * to limit the number of message transmissions.
   */
  public static final LogMessageTransmitProperties DEFAULT_BY_MESSAGE_FULL_10 = new LogMessageTransmitProperties(10, MATCH_MESSAGE_FULL);

  /**
   * Defines a commonly used message transmit property that can be used
   * to limit the number of message transmissions.
   */
  public static final LogMessageTransmitProperties DEFAULT_BY_MESSAGE_ID_20 = new LogMessageTransmitProperties(20, MATCH_MESSAGE_ID);

  /**
   * Defines a commonly used message transmit property that can be used
   * to limit the number of message transmissions.
   */
  public static final LogMessageTransmitProperties DEFAULT_BY_MESSAGE_FULL_20 = new LogMessageTransmitProperties(20, MATCH_MESSAGE_FULL);

  // the maximum number of times that a message should be transmitted
  private int m_maxTransmissionsAllowed = 0;

  // Defines whether we should also match the message arguments in 
  // addition to just the message id.
  private MatchModeEnum m_matchMode = MATCH_NONE;

  /**
   * Creates a transmit properties object that sets the max transmission allowed and 
   * the match mode level.
   */
  public LogMessageTransmitProperties(int maxTransmissionsAllowed, MatchModeEnum matchMode) {
    // Values are not range checked. The counter treats a maximum of zero or less as unlimited. The
    // fields are assigned only here and have no setters, so the shared DEFAULT_* constants never
    // change.
    m_maxTransmissionsAllowed = maxTransmissionsAllowed;
    m_matchMode = matchMode;
  }

  public int getMaxTransmissionAllowed()  {return m_maxTransmissionsAllowed;}
  /**
   * The counter compares the returned instance with == against the constants above.
   */
  public MatchModeEnum getMatchMode()     {return m_matchMode;}


  /**
   * Enumerated type for the match modes.
   */
  public static class MatchModeEnum extends EnumerationValue {

    /**
     * The constructor is private, so only the three constants exist and identity comparison is
     * enough.
     */
    private MatchModeEnum(int i, String s) {
      super(i, s);
    }
  }
}
