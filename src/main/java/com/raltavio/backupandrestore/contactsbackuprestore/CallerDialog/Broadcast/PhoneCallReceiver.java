/*
 * Turns system call broadcasts into start, end and missed-call callbacks for subclasses. onReceive
 * handles the outgoing-call intent directly. For phone-state intents it maps the state string to a
 * TelephonyManager constant and calls onCallStateChanged, which compares that state with the
 * previous one to pick a callback. The last state, start time, direction and number are static, so
 * they persist between broadcasts whichever receiver instance handles them. proccesNumber
 * normalises each number before any callback sees it.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.CallerDialog.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import java.util.Date;

public class PhoneCallReceiver extends BroadcastReceiver
{
    private static final String TAG = "PhoneCallReceiver";
    /**
     * Starting at IDLE makes the first RINGING or OFFHOOK a real transition.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;
    /**
     * An instance field, so it holds only what proccesNumber set during the current broadcast.
     * When the number is null, proccesNumber returns early and this stays empty.
     */
    private String countryCode = "";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
        {
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            Log.d(TAG, "onReceive: NEW_OUTGOING_CALL :- " + savedNumber);
            System.out.println(">>> number is::::" + savedNumber);
            // Service codes such as *123# and a missing number are not treated as calls
            if (savedNumber == null || savedNumber.contains("*") || savedNumber.contains("#"))
            {
                return;
            }

            // For example, "+1 650-555-0100" leaves savedNumber as "6505550100" and countryCode as
            // "1" before the start callback runs.
            proccesNumber(savedNumber);
            callStartTime = new Date();

            // lastState is set to OFFHOOK so the following OFFHOOK broadcast does not report the
            // call again.
            onOutgoingCallStarted(context, savedNumber, countryCode, callStartTime);
            isIncoming = false;
            lastState = TelephonyManager.CALL_STATE_OFFHOOK;
            Log.d(TAG, "onCallStateChanged: Outgoing Call Started " + savedNumber + " Call time " + callStartTime +" Date "+new Date());

        }
        else
        {
            try
            {
                String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                String number = "";
                // If the number cannot be read, it stays empty instead of dropping the state
                // change.
                try
                {
                    number = intent.getExtras().getString(
                            "incoming_number");
                }
                catch (Exception e)
                {

                }
                Log.d(TAG, "onReceive: EXTRA_INCOMING_NUMBER :- " + number);
                System.out.println(">>> number is::::" + number);

                // A null number passes this check and is ignored by proccesNumber, so savedNumber
                // keeps the number from an earlier broadcast. A non-null number, even an empty
                // one, replaces it.
                if (number != null && (number.contains("*") || number.contains("#")))
                {
                    return;
                }

                proccesNumber(number);

                // CALL_STATE_IDLE is 0, so an unrecognised state string is handled as idle. A null
                // state string throws and is caught below.
                int state = 0;
                if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE))
                {
                    state = TelephonyManager.CALL_STATE_IDLE;
                }
                else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                {
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                }
                else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
                {
                    state = TelephonyManager.CALL_STATE_RINGING;
                }

                // Passes the normalised savedNumber rather than the raw extra.
                onCallStateChanged(context, state, savedNumber);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }

        }
    }

    // Splits the number into country code and digits-only national number, storing it in savedNumber
    private void proccesNumber(String number)
    {
        if (number == null)
        {
            return;
        }
        // With a leading '+', the country code is inside the number, so libphonenumber is given an
        // empty default region. If parsing fails, the digits keep their country prefix and
        // countryCode is empty.
        if (number.startsWith("+"))
        {
            try
            {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number.trim(), "");
                countryCode  = String.valueOf(phoneNumber.getCountryCode());
                number = String.valueOf(phoneNumber.getNationalNumber());
                number = number.replaceAll("[^0-9]", "");
            }
            catch (Exception e)
            {
                number = number.replaceAll("[^0-9]", "");
                countryCode = "";
            }
        }
        else
        {
            // A local form such as "(650) 555-0100" becomes "6505550100" and takes the app's
            // default country code.
            number = number.replaceAll("[^0-9]", "");
            countryCode = PreferenceManager.getDefaultCountryCode();
        }
        savedNumber = number;
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number,String countryCode, Date start)
    {

    }

    protected void onOutgoingCallStarted(Context ctx, String number,String countryCode, Date start)
    {

    }

    protected void onIncomingCallEnded(Context ctx, String number,String countryCode, Date start, Date end)
    {

    }

    protected void onOutgoingCallEnded(Context ctx, String number,String countryCode, Date start, Date end)
    {

    }

    protected void onMissedCall(Context ctx, String number,String countryCode, Date start)
    {

    }

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number)
    {
        // Only transitions are acted on, so a repeated state triggers no callback.
        if (lastState == state)
        {
            return;
        }
        switch (state)
        {
            case TelephonyManager.CALL_STATE_RINGING:
                // isIncoming is read when IDLE arrives. RINGING then OFFHOOK leaves it true, so
                // the later end is reported as incoming.
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number,countryCode, callStartTime);
                Log.d(TAG, "onCallStateChanged: Incoming Call Started " + savedNumber + " Call time " + callStartTime +" Date "+new Date());
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING)
                {
                    // Going offhook from idle means an outgoing call that NEW_OUTGOING_CALL has
                    // not already reported.
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber,countryCode, callStartTime);
                    Log.d(TAG, "onCallStateChanged: Outgoing Call Started " + savedNumber + " Call time " + callStartTime +" Date "+new Date());
                }
                break;
            // RINGING→IDLE is a missed call. RINGING→OFFHOOK→IDLE ends an incoming call.
            // NEW_OUTGOING_CALL→OFFHOOK (dropped as a repeat)→IDLE ends an outgoing call.
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING)
                {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, savedNumber,countryCode, callStartTime);
                    Log.d(TAG, "onCallStateChanged: Miss call" + savedNumber + " Call time " + callStartTime +" Date "+new Date());
                } else
                    {
                    if (isIncoming)
                    {
                        onIncomingCallEnded(context, savedNumber,countryCode, callStartTime, new Date());
                        Log.d(TAG, "onCallStateChanged: Incoming " + savedNumber + " Call time " + callStartTime);
                    } else
                    {
                        onOutgoingCallEnded(context, savedNumber,countryCode, callStartTime, new Date());
                        Log.d(TAG, "onCallStateChanged: outgoing " + savedNumber + " Call time " + callStartTime +" Date "+new Date());
                    }
                }
                break;
        }
        // Updated after the callbacks so that each case above is chosen from the previous state.
        lastState = state;
    }
}
