/*
 * Reacts to call events reported by PhoneCallReceiver. When an incoming or outgoing call starts,
 * it dismisses the dialog held in PreferenceManager and passes the call details to that same
 * dialog's findNumber. When either kind of call ends, it sends an "emojiCallBroadcast" broadcast.
 * Missed calls trigger nothing.
 */
package com.raltavio.backupandrestore.contact.CallerDialog.Broadcast;

import android.content.Context;
import android.content.Intent;

import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.util.Date;

public class CallReceiver extends PhoneCallReceiver {

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, String countryCode, Date start) {
        System.out.println(">>>> incoming call started......");
        showAlertDialog(number, countryCode, start);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, String countryCode, Date start) {
        System.out.println(">>>> outgoing call started......");
        showAlertDialog(number, countryCode, start);
    }

    /**
     * Dismisses any dialog already showing, then hands the number, country code and start time to
     * findNumber on the same shared instance.
     */
    private void showAlertDialog(String number, String countryCode, Date start) {
        if (PreferenceManager.incomingCallDialog != null) {
            PreferenceManager.incomingCallDialog.dismiss();
        }
        PreferenceManager.incomingCallDialog.findNumber(number, countryCode,start);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        // Both call directions send the same action, so a listener cannot tell from the intent
        // whether the call was incoming or outgoing.
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));

    }

    @Override
    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {
    }

}
