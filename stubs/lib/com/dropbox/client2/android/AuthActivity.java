/*
 * Stand-in for the Dropbox Core SDK v1 AuthActivity (the real SDK is not served): the login page
 * that AndroidAuthSession.startOAuth2Authentication opens. The stand-in's login has already
 * succeeded, so the page closes as soon as it opens; the app's screen then resumes, and its
 * onResume hands the login on (DropBoxManager.onResume), as after the real login page.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
