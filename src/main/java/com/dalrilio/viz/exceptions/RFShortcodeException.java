/*
 * Declared by widget property and function methods; LoadView logs it.
 */
package com.dalrilio.viz.exceptions;

public class RFShortcodeException extends Exception {
    public RFShortcodeException(String message) {
        super(message);
    }
}
