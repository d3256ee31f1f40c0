package com.selverix.d2e.util.image.messages;

import com.selverix.d2e.util.image.i18n.D2eImageMessageResources;
import com.selverix.framework.util.message.BaseMessage;
import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.framework.util.message.Severity;

import java.text.MessageFormat;

/** Message severity level is ERROR */
public class ImageDecompressionExceptionMessage extends BaseMessage {
    /** Message name */
    public static final String NAME = "ImageDecompressionException";

    /** The thing that the message name is part of */
    public static final String PART_OF_NAME = "D2eImage";

    /** The fully qualified ID of the message */
    public static final String ID = "ImageDecompressionException(D2eImage)";

    /** The severity of the message */
    public static final Severity SEVERITY = Severity.ERROR;

    // ================================================
    //
    //  Data Members
    //
    // ================================================

    /** Specific Reason the image could not be decompressed */
    private final String specificCause;

    /** The names of the arguments in order */
    private static String[] argNames = {"argName"};

    /**
     * Built on the first formatShortMessage call and reused after that; specificCause is final, so
     * the cached text stays valid.
     */
    private String shortMessage = null;

    // ================================================
    //
    //  Constructors
    //
    // ================================================

    /** Constructor that takes all needed arguments */
    public ImageDecompressionExceptionMessage(String specificCause) {
        this.specificCause = specificCause;
    }


    // ================================================
    //
    //  Accessors
    //
    // ================================================

    /** The value of the specificCause argument */
    public final String getSpecificCause() {
        return specificCause;
    }

    /** The value of the specified argument as a String, according to its position in the message */
    public final String formatArg(int i) {
        // Only index 0, specificCause, exists, and any other index throws
        // IndexOutOfBoundsException with that index. A null cause becomes "null".
        String result = null;
        switch (i) {
        case 0:
            result = String.valueOf(specificCause);
            break;
        default:
            throw new IndexOutOfBoundsException(String.valueOf(i));
        }
        return result;
    }

    /** The number of the arguments */
    public final int getArgCount() {
        // This is one, taken from argNames, matching the single case in formatArg.
        return argNames.length;
    }

    /**
     * The fully formatted ID of the message.
     * @return The ID of the message in xxx(yyy) form,
     *         where xxx is the message name and yyy is its category if any.
     */
    @Override
    public final String getId() {
        return ID;
    }

    /** The severity level */
    @Override
    public final Severity getSeverity() {
        return SEVERITY;
    }

    /** Return true if messages of this type are currently turned on (enabled) */
    public final boolean isEnabledFor(ISelverixLogger log) {
        // Checked at error level to match this message's ERROR severity.
        return log.isErrorEnabled(ID);
    }

    /**
     * The message name
     * @return The name of this message type
     */
    @Override
    public final String getName() {
        return NAME;
    }

    /**
     * The thing this message is part of.
     * @return The thing this message is part of
     */
    @Override
    public final String getPartOf() {
        return PART_OF_NAME;
    }

    /** The name of the n'th argument (0-based) */
    public final String getArgName(int i) {
        // Any index but 0 throws ArrayIndexOutOfBoundsException.
        return argNames[i];
    }

    /** The short version of the message */
    @Override
    public final String formatShortMessage() {
        if (shortMessage == null) {
            // For example a cause of "truncated" gives "ImageDecompressionException(D2eImage),
            // specificCause=truncated".
            shortMessage = (getId() + ", " + "specificCause" + "=" + String.valueOf(specificCause));
        }
        return shortMessage;
    }

    /** Gets the localized form of the message. */
    @Override
    public final String formatLocalizedMessage() {
        // Rebuilt on each call, unlike the short message, and kept in the inherited field.
        m_localizedMessage = format(specificCause);
        return m_localizedMessage;
    }

    /** The localized form of the message */
    public static String format(String specificCause) {
        // The cause fills placeholder 0 of the looked-up pattern; a null cause is inserted as
        // "null".
        return MessageFormat.format(D2eImageMessageResources.lookupDecompressionErrorMessage(), specificCause);
    }

    /** The localized form of the help */
    public final String getLocalizedHelp() {
        return ImageDecompressionExceptionMessage.getHelp();
    }

    /** The localized form of the help */
    public static final String getHelp() {
        return D2eImageMessageResources.lookupDecompressionErrorHelp();
    }

}
