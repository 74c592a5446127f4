/*
 * Stand-in for the Fabric SDK's entry point: with(...) starts nothing; the kits given stay idle.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
