/*
 * Stand-in for the Dropbox Core SDK v1 ProgressListener (the real SDK is not served): told how many
 * of the bytes of a transfer have gone through.
 */
package com.dropbox.client2;

public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);
}
