package com.selverix.d2e.util.image.messages;

import com.selverix.d2e.util.image.i18n.D2eImageMessageResources;
import com.selverix.framework.util.message.BaseMessage;
import com.selverix.framework.util.message.ISelverixLogger;
import com.selverix.framework.util.message.Severity;

import java.text.MessageFormat;

/** Message severity level is ERROR */
public class DownsampleErrorMessage extends BaseMessage {
    /** Message name */
    public static final String NAME = "DownsampleError";

    /** The thing that the message name is part of */
    public static final String PART_OF_NAME = "D2eImage";

    /** The fully qualified ID of the message */
    public static final String ID = "DownsampleError(D2eImage)";

    /** The severity of the message */
    public static final Severity SEVERITY = Severity.ERROR;

    // ================================================
    //
    //  Data Members
    //
    // ================================================

    /** inputBpp */
    private final int inputBpp;

    /** outputBpp */
    private final int outputBpp;

    /** Specific error message */
    private final String errorMessage;

    /** The names of the arguments in order */
    private static String[] argNames = {"argName", "argName", "argName"};

    /**
     * Built on the first formatShortMessage call and reused after that; the arguments are final,
     * so the cached text never goes stale.
     */
    private String shortMessage = null;

    // ================================================
    //
    //  Constructors
    //
    // ================================================

    /** Constructor that takes all needed arguments */
    public DownsampleErrorMessage(int inputBpp, int outputBpp, String errorMessage) {
        this.inputBpp = inputBpp;
        this.outputBpp = outputBpp;
        this.errorMessage = errorMessage;
    }


    // ================================================
    //
    //  Accessors
    //
    // ================================================

    /** The value of the inputBpp argument */
    public final int getInputBpp() {
        return inputBpp;
    }

    /** The value of the outputBpp argument */
    public final int getOutputBpp() {
        return outputBpp;
    }

    /** The value of the errorMessage argument */
    public final String getErrorMessage() {
        return errorMessage;
    }

    /** The value of the specified argument as a String, according to its position in the message */
    public final String formatArg(int i) {
        // Index order is inputBpp, outputBpp, errorMessage and must match the message pattern and
        // argNames. Any other index throws IndexOutOfBoundsException carrying that index, and a
        // null errorMessage becomes "null".
        String result = null;
        switch (i) {
        case 0:
            result = String.valueOf(inputBpp);
            break;
        case 1:
            result = String.valueOf(outputBpp);
            break;
        case 2:
            result = String.valueOf(errorMessage);
            break;
        default:
            throw new IndexOutOfBoundsException(String.valueOf(i));
        }
        return result;
    }

    /** The number of the arguments */
    public final int getArgCount() {
        // This is three, taken from argNames, so formatArg must keep one case per entry.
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
        // Checked at error level because this message's severity is ERROR.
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
        // Throws ArrayIndexOutOfBoundsException for any index outside 0 to 2.
        return argNames[i];
    }

    /** The short version of the message */
    @Override
    public final String formatShortMessage() {
        if (shortMessage == null) {
            // For example inputBpp 8, outputBpp 1 and errorMessage "bad" give
            // "DownsampleError(D2eImage), inputBpp=8, outputBpp=1, errorMessage=bad".
            shortMessage = (getId() + ", " + "inputBpp" + "=" + String.valueOf(inputBpp) + ", " + "outputBpp" + "=" + String.valueOf(outputBpp) + ", " + "errorMessage" + "=" + String.valueOf(errorMessage));
        }
        return shortMessage;
    }

    /** Gets the localized form of the message. */
    @Override
    public final String formatLocalizedMessage() {
        // Not cached: the text is rebuilt on each call and stored in the inherited field.
        m_localizedMessage = format(inputBpp, outputBpp, errorMessage);
        return m_localizedMessage;
    }

    /** The localized form of the message */
    public static String format(int inputBpp, int outputBpp, String errorMessage) {
        // The ints are passed as Strings so MessageFormat inserts them as they are, rather than
        // through a locale number format that could add grouping such as 1,000. A null
        // errorMessage is inserted as "null".
        return MessageFormat.format(D2eImageMessageResources.lookupDownsampleErrorMessage(), String.valueOf(inputBpp), String.valueOf(outputBpp), errorMessage);
    }

    /** The localized form of the help */
    public final String getLocalizedHelp() {
        return DownsampleErrorMessage.getHelp();
    }

    /** The localized form of the help */
    public static final String getHelp() {
        return D2eImageMessageResources.lookupDownsampleErrorHelp();
    }

}
