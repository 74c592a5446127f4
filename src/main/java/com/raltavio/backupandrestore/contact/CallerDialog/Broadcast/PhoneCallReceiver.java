/*
 * Turns phone-state and new-outgoing-call broadcasts into start, end and missed-call hooks for
 * subclasses. onReceive normalizes the number through proccesNumber, which writes savedNumber and
 * countryCode. It then maps the state string to a TelephonyManager constant and passes it to
 * onCallStateChanged. That method compares the new state with lastState to choose a hook, then
 * records it. The call-tracking fields are static so they persist when separate receiver instances
 * handle successive broadcasts; countryCode is per instance and starts as "".
 */
package com.raltavio.backupandrestore.contact.CallerDialog.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.util.Date;

public class PhoneCallReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneCallReceiver";

    /**
     * Starts at IDLE, so the first RINGING or OFFHOOK broadcast counts as a change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    /**
     * Holds the normalized number of the current call and is shared by every hook call until it is
     * overwritten.
     */
    private static String savedNumber;
    private String countryCode="";


    @Override
    public void onReceive(Context context, Intent intent) {
        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");

            Log.d(TAG, "onReceive: NEW_OUTGOING_CALL :- " + savedNumber);
            System.out.println(">>> number is::::" + savedNumber);
            // Numbers containing * or # are ignored completely: no hook fires and lastState stays
            // as it was.
            if (savedNumber != null && (savedNumber.contains("*") || savedNumber.contains("#"))) {
                return;
            }
            proccesNumber(savedNumber);
            callStartTime = new Date();
            // Outgoing calls are reported here directly. lastState is set to OFFHOOK so the
            // following OFFHOOK transition does not report them again.
            onOutgoingCallStarted(context, savedNumber, countryCode, callStartTime);
            isIncoming = false;
            lastState = TelephonyManager.CALL_STATE_OFFHOOK;
            Log.d(TAG, "onCallStateChanged: Outgoing Call Started " + savedNumber + " Call time " + callStartTime + " Date " +
                    new Date());

        } else {
            try {
                String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                String incomingNumber = "";
                try {
                    // Any failure reading the extra is swallowed, which leaves incomingNumber as
                    // "".
                    incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                } catch (Exception e) {
                }
                Log.d(TAG, "onReceive: EXTRA_INCOMING_NUMBER :- " + incomingNumber);
                System.out.println(">>> number is::::" + incomingNumber);
                // Applies the same * or # filter as the outgoing path.
                if (incomingNumber != null && (incomingNumber.contains("*") || incomingNumber.contains("#"))) {
                    return;
                }
                // If the number extra is null, savedNumber keeps its previous value.
                if (incomingNumber != null) {
                    proccesNumber(incomingNumber);
                }
                // CALL_STATE_IDLE is 0, so an unrecognized state string is handled as IDLE.
                int stateInt = 0;
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    stateInt = TelephonyManager.CALL_STATE_IDLE;
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    stateInt = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    stateInt = TelephonyManager.CALL_STATE_RINGING;
                }
                // savedNumber is passed rather than incomingNumber, so the hooks receive the
                // normalized digits.
                onCallStateChanged(context, stateInt, savedNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * For example, "+44 20 7946 0000" is parsed with an empty default region into countryCode "44"
     * and savedNumber "2079460000". If parsing fails, the raw string is stored and countryCode
     * keeps its previous value.
     */
    private void proccesNumber(String number) {
        if (number.startsWith("+")) {
            try {
                // The empty region works only because the leading + already carries the country
                // calling code.
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(number.trim(), "");
                countryCode = String.valueOf(phoneNumber.getCountryCode());
                // getNationalNumber returns a long, so any leading zero of the national part is
                // not kept.
                number = String.valueOf(phoneNumber.getNationalNumber());
                number = number.replaceAll("[^0-9]", "");
            } catch (Exception e) {
                savedNumber = number;
                return;
            }
        } else {
            // A local-format number keeps only its digits and takes the default country code.
            number = number.replaceAll("[^0-9]", "");
            countryCode = PreferenceManager.getDefaultCountryCode();
        }
        savedNumber = number;
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, String countryCode, Date start) {

    }

    protected void onOutgoingCallStarted(Context ctx, String number, String countryCode, Date start) {

    }

    /**
     * The end hooks receive the start time recorded when the call began and the time at which IDLE
     * was seen.
     */
    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {

    }

    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {

    }

    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {

    }

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        // The hook depends on the pair (lastState, state). For example, RINGING to IDLE is a
        // missed call, RINGING to OFFHOOK to IDLE ends an incoming call, and IDLE to OFFHOOK to
        // IDLE ends an outgoing call.
        if (lastState == state) {
            //No change, debounce extras
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                // Receives savedNumber from onReceive, so this assignment usually leaves it
                // unchanged.
                savedNumber = number;
                onIncomingCallStarted(context, number, countryCode, callStartTime);
                Log.d(TAG, "onCallStateChanged: Incoming Call Started " + savedNumber + " Call time " + callStartTime + " Date " +
                        new Date());
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    // Reached when OFFHOOK follows IDLE without an earlier NEW_OUTGOING_CALL
                    // broadcast having already set lastState to OFFHOOK.
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, countryCode, callStartTime);
                    Log.d(TAG, "onCallStateChanged: Outgoing Call Started " + savedNumber + " Call time " + callStartTime + " Date " +
                            new Date());
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle- this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, savedNumber, countryCode, callStartTime);
                    Log.d(TAG, "onCallStateChanged: Miss call" + savedNumber + " Call time " + callStartTime + " Date " +
                            new Date());
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, countryCode, callStartTime, new Date());
                    Log.d(TAG, "onCallStateChanged: Incoming " + savedNumber +
                            " Call time " + callStartTime);
                } else {
                    onOutgoingCallEnded(context, savedNumber, countryCode, callStartTime, new Date());
                    Log.d(TAG, "onCallStateChanged: outgoing " + savedNumber + " Call time " + callStartTime + " Date " +
                            new Date());
                }
                break;
        }
        // Recorded after every transition, so the next broadcast is compared against this state.
        lastState = state;
    }
}
