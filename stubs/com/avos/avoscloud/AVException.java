// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which is not served: a failed query.
package com.avos.avoscloud;

/**
 * Carries no error code, unlike LeanCloud's AVException.
 */
public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }

    public AVException(String message, Throwable cause) {
        super(message, cause);
    }
}
