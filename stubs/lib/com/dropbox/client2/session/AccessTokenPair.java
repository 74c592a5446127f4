/*
 * Stand-in for the Dropbox Core SDK v1 AccessTokenPair (the real SDK is not served): an OAuth1
 * access token key and secret.
 */
package com.dropbox.client2.session;

public class AccessTokenPair {

    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
