/*
 * Unchecked exception for wheel errors, so callers need not declare it.
 */
package com.module.library.widget.wheel;

public class WheelException extends RuntimeException {

    public WheelException(String detailMessage) {
        super(detailMessage);
    }

}
