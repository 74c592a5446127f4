/*
 * Stand-in for the OneSignal push SDK: starting it and setting the subscription do nothing; no
 * push message is ever received.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
    }

    public static class Builder {

        public void init() {
        }
    }
}
