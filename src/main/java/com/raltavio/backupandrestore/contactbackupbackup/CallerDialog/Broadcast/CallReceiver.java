/*
 * Subclass of PhoneCallReceiver that hands call events to the app. Any incoming or outgoing call
 * start goes to the shared dialog stored in PreferenceManager. Any call end sends a broadcast with
 * the "emojiCallBroadcast" action. Missed calls are ignored.
 */
package com.raltavio.backupandrestore.contactbackupbackup.CallerDialog.Broadcast;

import android.content.Context;
import android.content.Intent;

import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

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
     * Does nothing while no dialog is stored in PreferenceManager. Otherwise it dismisses the
     * dialog before passing it the normalised number, country code and start time through
     * findNumber.
     */
    private void showAlertDialog(String number,String countryCode,Date date){
        if (PreferenceManager.incomingCallDialog !=null) {
            PreferenceManager.incomingCallDialog.dismiss();
            PreferenceManager.incomingCallDialog.findNumber(number,countryCode,date);
        }
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        // Incoming and outgoing ends send the same action, so a listener cannot tell them apart
        // from the intent alone.
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));

    }

    /**
     * Left empty, so a ring that goes idle without pickup neither updates the dialog nor sends a
     * broadcast.
     */
    @Override
    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {

    }

}
