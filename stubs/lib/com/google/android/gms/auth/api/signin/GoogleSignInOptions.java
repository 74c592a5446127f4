/*
 * Stand-in for Google sign-in's GoogleSignInOptions: only the scopes to ask for, built from
 * DEFAULT_SIGN_IN by a Builder.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new HashSet<>());

    private final Set<Scope> scopes;

    private GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    Set<Scope> getScopes() {
        return scopes;
    }

    public static final class Builder {

        private final Set<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = new HashSet<>(options.scopes);
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new HashSet<>(scopes));
        }
    }
}
