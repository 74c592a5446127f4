/*
 * Stand-in for the Dropbox Core SDK v1 AndroidAuthSession (the real SDK is not served), a plain
 * login: startOAuth2Authentication succeeds at once with a fresh token, which it adds to the token
 * list (.tokens, one a line) in the folder of the local Dropbox server robohost.DropboxServer
 * (system property stubs.dropbox.dir, default target/stubs/dropbox), so the server accepts it, and
 * opens the login page AuthActivity, which closes at once, so the app's screen resumes as after a
 * real login. authenticationSuccessful() is then true until finishAuthentication() takes the
 * token into the session, where getOAuth2AccessToken() returns it.
 */
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private String issuedToken;
    private String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void startOAuth2Authentication(Context context) {
        String token = UUID.randomUUID().toString().replace("-", "");
        File dir = new File(System.getProperty("stubs.dropbox.dir", "target/stubs/dropbox"));
        dir.mkdirs();
        try {
            Files.write(new File(dir, ".tokens").toPath(), (token + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException("Could not record the Dropbox token", e);
        }
        issuedToken = token;
        context.startActivity(new Intent(context, AuthActivity.class));
    }

    public boolean authenticationSuccessful() {
        return issuedToken != null;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (issuedToken == null) {
            throw new IllegalStateException("No Dropbox login has succeeded");
        }
        accessToken = issuedToken;
        issuedToken = null;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }
}
