/*
 * Stand-in for Google sign-in's GoogleSignInAccount: the local account, holding the scopes it was
 * granted.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(Set<Scope> grantedScopes) {
        this.grantedScopes = Collections.unmodifiableSet(new HashSet<>(grantedScopes));
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
