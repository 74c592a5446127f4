/*
 * Reacts to call events from PhoneCallReceiver. When an incoming or outgoing call starts, it
 * resets the shared caller dialog held in PreferenceManager and has it look up the number. When
 * either kind of call ends, it sends an "emojiCallBroadcast" intent. Missed calls do nothing.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.CallerDialog.Broadcast;

import android.content.Context;
import android.content.Intent;

import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import java.util.Date;

public class CallReceiver extends PhoneCallReceiver
{

    @Override
    protected void onIncomingCallStarted(Context ctx, String number,String countryCode, Date start)
    {
        System.out.println(">>>> incoming call started......");
        showAlertDialog(number, countryCode, start);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number,String countryCode, Date start)
    {
        System.out.println(">>>> outgoing call started......");
        showAlertDialog(number, countryCode, start);
    }

    /**
     * The dialog is dismissed before findNumber so the same shared dialog object can be reused for
     * the new number, country code and start time.
     */
    private void showAlertDialog(String number, String countryCode, Date start)
    {
        if (PreferenceManager.incomingCallDialog != null)
        {
            PreferenceManager.incomingCallDialog.dismiss();
        }
        PreferenceManager.incomingCallDialog.findNumber(number, countryCode, start);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number,String countryCode, Date start, Date end)
    {
        // The intent carries no extras, so receivers learn only that a call ended, not which
        // number or how long.
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number,String countryCode, Date start, Date end)
    {
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));
    }

    @Override
    protected void onMissedCall(Context ctx, String number,String countryCode, Date start)
    {

    }
}
