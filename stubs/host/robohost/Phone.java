/*
 * Stand-in for the phone's telephony and telecom system: the broadcasts it sends about calls, as
 * the app's receivers get them, and the ending of a ringing call when an app hangs up through
 * TelecomManager.endCall (Robolectric's own TelecomManager answers endCall with false and ends
 * nothing). It is a Robolectric shadow of TelecomManager, named in robolectric.properties, so every
 * run has it. A call that rings sends PHONE_STATE with EXTRA_STATE ringing and the caller's number
 * in EXTRA_INCOMING_NUMBER; a call the user dials sends the ordered NEW_OUTGOING_CALL with the
 * number in Intent.EXTRA_PHONE_NUMBER; a call that ends sends PHONE_STATE idle with the number (as
 * the system does for an app that may read the call log). After each the app reacts (Host.settle).
 */
package robohost;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.List;

@Implements(TelecomManager.class)
public class Phone extends ShadowTelecomManager {

    private static String ringing;
    private static final List<String> ended = new ArrayList<>();

    /** A call from this number rings. */
    public static void ring(String number) {
        ringing = number;
        state(TelephonyManager.EXTRA_STATE_RINGING, number);
        Host.settle();
    }

    /** The user dials this number. */
    public static void dial(String number) {
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
        Host.settle();
    }

    /** The call with this number ends without an app ending it, and the phone is idle. */
    public static void hangUp(String number) {
        ringing = null;
        state(TelephonyManager.EXTRA_STATE_IDLE, number);
        Host.settle();
    }

    /** The numbers of the calls an app ended, oldest first. */
    public static List<String> ended() {
        return ended;
    }

    /**
     * Ends the ringing call, for an app that holds ANSWER_PHONE_CALLS, as the phone does. It runs
     * inside the app's own work, so the idle broadcast is sent without settling: the app hears of
     * it once that work is done.
     */
    @Implementation
    @Override
    public boolean endCall() {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("endCall needs " + Manifest.permission.ANSWER_PHONE_CALLS);
        }
        if (ringing == null) {
            return false;
        }
        String number = ringing;
        ringing = null;
        ended.add(number);
        state(TelephonyManager.EXTRA_STATE_IDLE, number);
        return true;
    }

    private static void state(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
