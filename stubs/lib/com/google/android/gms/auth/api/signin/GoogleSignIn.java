/*
 * Stand-in for Google sign-in's GoogleSignIn: a local account, with no server. The sign-in Intent
 * (GoogleSignInClient.getSignInIntent) is answered by the host; getSignedInAccountFromIntent then
 * always succeeds with the scopes asked for (from the answer's EXTRA_SCOPES if it has them, else
 * from the pending request) and keeps the account in the app's SharedPreferences file
 * PREFS_NAME, where getLastSignedInAccount finds it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    /** SharedPreferences file of the signed-in account (key KEY_SCOPES: its scope URIs). */
    public static final String PREFS_NAME = "robohost.google.signin";
    private static final String KEY_SCOPES = "granted_scopes";

    private static Context pendingContext;
    private static Set<Scope> pendingScopes;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Set<String> uris = prefs(context).getStringSet(KEY_SCOPES, null);
        if (uris == null) {
            return null;
        }
        Set<Scope> scopes = new HashSet<>();
        for (String uri : uris) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(scopes);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Context context = pendingContext;
        Set<Scope> scopes = pendingScopes;
        pendingContext = null;
        pendingScopes = null;
        if (context == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        if (data != null && data.hasExtra(GoogleSignInClient.EXTRA_SCOPES)) {
            scopes = new HashSet<>();
            for (String uri : data.getStringArrayExtra(GoogleSignInClient.EXTRA_SCOPES)) {
                scopes.add(new Scope(uri));
            }
        }
        Set<String> uris = new HashSet<>();
        for (Scope scope : scopes) {
            uris.add(scope.getScopeUri());
        }
        prefs(context).edit().putStringSet(KEY_SCOPES, uris).apply();
        return Tasks.forResult(new GoogleSignInAccount(scopes));
    }

    /** Called by GoogleSignInClient when it hands out a sign-in Intent. */
    static void startSignIn(Context context, Set<Scope> scopes) {
        pendingContext = context;
        pendingScopes = new HashSet<>(scopes);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
