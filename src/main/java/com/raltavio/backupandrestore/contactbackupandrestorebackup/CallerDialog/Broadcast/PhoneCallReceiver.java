/*
 * Turns raw call broadcasts into start, end and missed-call callbacks that subclasses override.
 * onReceive either takes the dialled number from an outgoing-call intent and fires the outgoing
 * start at once, or reads a phone-state string and number, maps the string to a TelephonyManager
 * state and passes it to onCallStateChanged. proccesNumber splits each number into digits and a
 * country code before the callbacks see it. The static fields keep the last state, direction,
 * start time and number across broadcasts, so the callbacks depend on state changes arriving in
 * order.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.CallerDialog.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.util.Date;

public class PhoneCallReceiver extends BroadcastReceiver {
    /**
     * Static so the call's direction, start time, last state and number survive between separate
     * broadcasts within the process.
     */
    private static boolean isIncoming;
    private static Date callStartTime;
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static String savedNumber;
    /**
     * Per-instance, unlike the fields above; proccesNumber fills it just before the callbacks on
     * the same object read it.
     */
    private String countryCode = "";
    private static final String TAG = "PhoneCallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        //We listen to two intents. The new outgoing call only tells us of an outgoing call. We use it to get the number.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");

            Log.d(TAG, "onReceive: NEW_OUTGOING_CALL :- " + savedNumber);

            System.out.println(">>> number is::::" + savedNumber);

            // Numbers holding * or # are dropped before any state is saved, so no callback fires
            // and lastState is left as it was.
            if (savedNumber != null) {
                if (savedNumber.contains("*") || savedNumber.contains("#")) {
                    return;
                }
            }

            proccesNumber(savedNumber);

            callStartTime = new Date();

            onOutgoingCallStarted(context, savedNumber, countryCode, callStartTime);
            Log.d(TAG, "onCallStateChanged: Outgoing Call Started " + savedNumber + " Call time " + callStartTime + " Date " + new Date());
            isIncoming = false;
            // Recording OFFHOOK here makes the later OFFHOOK phone-state broadcast for the same
            // call a repeat, so onCallStateChanged returns early instead of firing a second
            // outgoing start.
            lastState = TelephonyManager.CALL_STATE_OFFHOOK;

        } else {
            String stateStr = null;
            // Starts at 0, the value of CALL_STATE_IDLE, so a state string matching none of the
            // three below is handled as idle.
            int state = 0;
            try {
                stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

                String incomingNumber = "";

                try {
                    incomingNumber = intent
                            .getExtras()
                            .getString(
                                    TelephonyManager.EXTRA_INCOMING_NUMBER);
                } catch (Exception e) {
                }

                Log.d(TAG, "onReceive: EXTRA_INCOMING_NUMBER :- " + incomingNumber);

                System.out.println(">>> number is::::" + incomingNumber);

                if (incomingNumber != null) {
                    if (incomingNumber.contains("*") || incomingNumber.contains("#")) {
                        return;
                    }
                }

                // When the broadcast carries no number, savedNumber keeps its earlier value and
                // that is what reaches onCallStateChanged.
                if (incomingNumber != null) {
                    proccesNumber(incomingNumber);
                }

                if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE))
                    state = TelephonyManager.CALL_STATE_IDLE;
                else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
                    state = TelephonyManager.CALL_STATE_RINGING;
                // savedNumber is passed rather than incomingNumber because proccesNumber has just
                // replaced it with the cleaned digits.
                onCallStateChanged(context, state, savedNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the result in savedNumber and countryCode. Without a leading +, all non-digits are
     * stripped and the default country code is used, so "(555) 010-0199" gives "5550100199". With
     * a +, the number is parsed, so "+1 650-555-0100" gives countryCode "1" and "6505550100". If
     * parsing fails, the raw text is kept and countryCode is left unchanged.
     */
    private void proccesNumber(String temp) {
        if (!temp.startsWith("+")) {
            temp = temp.replaceAll("[^0-9]", "");
            countryCode = PreferenceManager.getDefaultCountryCode();
            savedNumber = temp;
        } else {
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(temp.trim(), "");

                countryCode = String.valueOf(phoneNumber.getCountryCode());
                temp = String.valueOf(phoneNumber.getNationalNumber());

            } catch (Exception e) {
                savedNumber = temp;
                return;
            }
            try {
                temp = temp.replaceAll("[^0-9]", "");
            } catch (Exception ignored) {
            }
            savedNumber = temp;
        }
    }


    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, String countryCode, Date start) {
    }

    protected void onOutgoingCallStarted(Context ctx, String number, String countryCode, Date start) {
    }

    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
    }

    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {
    }

    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {
    }

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        // Phone-state broadcasts can repeat the same state; only a change from lastState is acted
        // on.
        if (lastState == state) {
            //No change, debounce extras
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, countryCode, callStartTime);
                Log.d(TAG, "onCallStateChanged: Incoming Call Started " + savedNumber + " Call time " + callStartTime + " Date " + new Date());
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    // Coming from idle, OFFHOOK means a dialled call that onReceive did not
                    // already report, so it is started here as outgoing.
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, countryCode, callStartTime);
                    Log.d(TAG, "onCallStateChanged: Outgoing Call Started " + savedNumber + " Call time " + callStartTime + " Date " + new Date());
                }
                break;
            // Trace for an answered call: IDLE to RINGING fires the incoming start, and RINGING to
            // OFFHOOK does nothing. OFFHOOK to IDLE then finds isIncoming true and fires the
            // incoming end with the saved start time.
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, savedNumber, countryCode, callStartTime);
                    Log.d(TAG, "onCallStateChanged: Miss call" + savedNumber + " Call time " + callStartTime + " Date " + new Date());
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, countryCode, callStartTime, new Date());
                    Log.d(TAG, "onCallStateChanged: Incoming " + savedNumber + " Call time " + callStartTime);
                } else {
                    onOutgoingCallEnded(context, savedNumber, countryCode, callStartTime, new Date());
                    Log.d(TAG, "onCallStateChanged: outgoing " + savedNumber + " Call time " + callStartTime + " Date " + new Date());
                }
                break;
        }
        // Updated after the switch so each case can still compare against the previous state.
        lastState = state;
    }
}
