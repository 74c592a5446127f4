/*
 * Stand-in for the Dropbox Core SDK v1 DropboxException (the real SDK is not served): the checked
 * error of every Dropbox call.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
