package com.selverix.d2e.parm;

/**
 * Thrown when a parm value or name is not valid; the text comes from the message.
 */
public class ParmException extends Exception {
    public ParmException(ParmMessage message) {
        super(message.getText());
    }
}
