/*
 * Reacts to call events from PhoneCallReceiver. When an incoming or outgoing call starts, it logs
 * the event and hands the number, country code and start time to the shared caller dialog held in
 * PreferenceManager. When either kind of call ends, it sends an "emojiCallBroadcast" intent, and
 * missed calls do nothing.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.CallerDialog.Broadcast;

import android.content.Context;
import android.content.Intent;

import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.util.Date;

public class CallReceiver extends PhoneCallReceiver {

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        // Both ended callbacks send the same bare action with no extras, so a listener cannot tell
        // an incoming call from an outgoing one.
        Intent callIntent = new Intent("emojiCallBroadcast");
        ctx.sendBroadcast(callIntent);
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        Intent callIntent = new Intent("emojiCallBroadcast");
        ctx.sendBroadcast(callIntent);
    }


    @Override
    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {
    }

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


    private void showAlertDialog(String number, String countryCode, Date start) {

        // Any open dialog is dismissed first, then the same dialog object is asked to look up the
        // new number.
        if (PreferenceManager.incomingCallDialog != null) {
            PreferenceManager.incomingCallDialog.dismiss();
        }

        PreferenceManager.incomingCallDialog.findNumber(number, countryCode, start);
    }

}
