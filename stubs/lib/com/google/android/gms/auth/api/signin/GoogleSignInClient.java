/*
 * Stand-in for Google sign-in's GoogleSignInClient: getSignInIntent() gives an Intent with the
 * action SIGN_IN_ACTION and the asked-for scope URIs in the String[] extra EXTRA_SCOPES. The host
 * answers it; GoogleSignIn.getSignedInAccountFromIntent then signs the local account in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInClient {

    /** Action of the sign-in Intent, which the host answers. */
    public static final String SIGN_IN_ACTION = "robohost.signin.SIGN_IN";
    /** String[] extra: the URIs of the scopes asked for. */
    public static final String EXTRA_SCOPES = "scopes";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        String[] scopeUris = new String[options.getScopes().size()];
        int i = 0;
        for (Scope scope : options.getScopes()) {
            scopeUris[i++] = scope.getScopeUri();
        }
        GoogleSignIn.startSignIn(activity.getApplicationContext(), options.getScopes());
        return new Intent(SIGN_IN_ACTION).putExtra(EXTRA_SCOPES, scopeUris);
    }
}
