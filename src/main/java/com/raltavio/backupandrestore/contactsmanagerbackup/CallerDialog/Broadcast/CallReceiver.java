/*
 * Reacts to call events reported by PhoneCallReceiver: when an incoming or outgoing call starts it
 * dismisses the dialog held in PreferenceManager.incomingCallDialog and asks it to look up the
 * number, and when either kind of call ends it sends a broadcast with the "emojiCallBroadcast"
 * action; missed calls trigger nothing here.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.CallerDialog.Broadcast;

import android.content.Context;
import android.content.Intent;

import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import java.util.Date;

public class CallReceiver extends PhoneCallReceiver {

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, String countryCode, Date start) {
        System.out.println(">>>> incoming call started......");
            // The number arrives as PhoneCallReceiver processed it: normally digits only, with the
            // prefix of a "+" number split off into countryCode.
            showAlertDialog(number,countryCode,start);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, String countryCode, Date start) {
        System.out.println(">>>> outgoing call started......");
            showAlertDialog(number,countryCode,start);
    }

    @Override
    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {

    }

    /**
     * Both the dismiss and findNumber run only when the shared dialog is not null.
     */
    private void showAlertDialog(String number, String countryCode, Date start) {
        if (PreferenceManager.incomingCallDialog!=null) {
          PreferenceManager.incomingCallDialog.dismiss();
       PreferenceManager.incomingCallDialog.findNumber(number,countryCode,start);
        }
    }
    @Override
    protected void onIncomingCallEnded(Context ctx, String number, String countryCode,Date start, Date end) {
        // Incoming and outgoing ends send the same bare action with no extras, so receivers learn
        // neither the number nor the start and end times.
        Intent emojiCallBroadcast = new Intent("emojiCallBroadcast");
        ctx.sendBroadcast(emojiCallBroadcast);
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode,Date start, Date end) {
        Intent emojiCallBroadcast = new Intent("emojiCallBroadcast");
        ctx.sendBroadcast(emojiCallBroadcast);
    }

}
