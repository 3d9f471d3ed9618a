/*
 * Thrown when an action's function is handled neither by its target widget nor by LoadView.
 */
package com.dalrilio.viz.exceptions;

public class RFActionException extends Exception {
    public RFActionException(String message) {
        super(message);
    }
}
