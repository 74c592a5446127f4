package com.raltavio.backupandrestore.contactsmanagerbackup.CallerDialog.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import java.util.Date;

/**
 * Tracks one call at a time through static fields, because Android may create a new receiver
 * instance for each broadcast.
 */
public class PhoneCallReceiver extends BroadcastReceiver {

//The receiver will be recreated whenever android feels like it. We need a static variable to remember data between instantiations

    private static final String TAG = "PhoneCallReceiver";
    /**
     * Starts at IDLE so the first RINGING or OFFHOOK broadcast counts as a change and is not
     * dropped.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;
    /**
     * Instance field, so it is reset to empty on each new receiver; proccesNumber sets it before
     * any callback reads it.
     */
    private String countryCode = "";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
        {

            // Outgoing calls report the dialed number only here, so it is saved for the OFFHOOK
            // and IDLE transitions that follow.
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");

            Log.d(TAG, "onReceive: NEW_OUTGOING_CALL :- "+savedNumber);

            System.out.println(">>> number is::::"+savedNumber);
            // Numbers with * or # are dial codes rather than phone numbers; they are skipped
            // before proccesNumber, which would strip those symbols.
            if(savedNumber!=null && (savedNumber.contains("*") || savedNumber.contains("#")))
                return;
            // A null number is not returned early and would fail in proccesNumber, since this
            // branch has no catch.
            proccesNumber(savedNumber);

            callStartTime = new Date();
            // lastState is set to OFFHOOK so the following OFFHOOK broadcast does not report the
            // call again.
            onOutgoingCallStarted(context, savedNumber, countryCode, callStartTime);
            isIncoming = false;
            lastState = TelephonyManager.CALL_STATE_OFFHOOK;
            Log.d(TAG, "onCallStateChanged: " + "Outgoing Call Started "+savedNumber+" Call time "
                    +callStartTime+" Date "+new Date());
        } else{
            try {
                String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                String number = "";
                try {
                    // The incoming number extra can be missing; any failure leaves number as the
                    // empty string.
                    number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                } catch(Exception e){}
                Log.d(TAG, "onReceive: EXTRA_INCOMING_NUMBER :- "+number);
                System.out.println(">>> number is::::"+number);

                if(number!=null && (number.contains("*") || number.contains("#")))
                    return;

                // Runs for every state broadcast that carries a number, so savedNumber and
                // countryCode are overwritten here even when the state has not changed.
                if(number!=null)
                    proccesNumber(number);
                // An unrecognised state string leaves 0, which equals CALL_STATE_IDLE.
                int state = 0;
                if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                    state = TelephonyManager.CALL_STATE_IDLE;
                }
                else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                }
                else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                    state = TelephonyManager.CALL_STATE_RINGING;
                }
                // Passes the static savedNumber as just set by proccesNumber, not the raw extra.
                onCallStateChanged(context, state, savedNumber);
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Sets savedNumber to digits only and countryCode from the number, e.g. "+44 20 7946 0000"
     * gives countryCode "44" and savedNumber "2079460000". Numbers without a leading + get the
     * stored default country code.
     */
    private void proccesNumber(String number){


        if(number.startsWith("+")){
            String contactNumberPerser = "";
            try {
                PhoneNumberUtil normalUtil = PhoneNumberUtil.getInstance();

                Phonenumber.PhoneNumber phoneNumber = normalUtil.parse(number.trim(), "");

                countryCode = String.valueOf(phoneNumber.getCountryCode());
                String nationalSignificantNumber = String.valueOf(phoneNumber.getNationalNumber());

                contactNumberPerser = nationalSignificantNumber;
            } catch (Exception e) {
                contactNumberPerser = number;
                savedNumber = contactNumberPerser;
                return;
            }

            try {
                contactNumberPerser =contactNumberPerser.replaceAll("[^0-9]", "");
            } catch (Exception e) {

            }
            savedNumber = contactNumberPerser;
        }else{
            savedNumber = number.replaceAll("[^0-9]", "");
            countryCode = PreferenceManager.getDefaultCountryCode();
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, String countryCode, Date start) { }
    protected void onOutgoingCallStarted(Context ctx, String number, String countryCode, Date start) { }
    protected void onIncomingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {}
    protected void onOutgoingCallEnded(Context ctx, String number, String countryCode, Date start, Date end) {}
    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {}



    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        // Repeated broadcasts for the same state are ignored, so each transition fires its
        // callback once.
        if(lastState == state){
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, savedNumber, countryCode, callStartTime);
                Log.d(TAG, "onCallStateChanged: " + "Incoming Call Started "+savedNumber+" Call time "
                        +callStartTime+" Date "+new Date());
                break;
            // Reaching OFFHOOK from IDLE means the user placed a call, so it is reported as
            // outgoing here unless NEW_OUTGOING_CALL already did.
            case TelephonyManager.CALL_STATE_OFFHOOK:


                //Transition of ringing->offhook are pickups of incoming calls.  Nothing down on them
                if(lastState != TelephonyManager.CALL_STATE_RINGING){
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, countryCode, callStartTime);
                    Log.d(TAG, "onCallStateChanged: " + "Outgoing Call Started "+savedNumber+" Call time "
                            +callStartTime+" Date "+new Date());
                }
                break;

            // RINGING straight to IDLE is a missed call; otherwise isIncoming, set on RINGING and
            // cleared on an outgoing call, picks the ended callback.
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if(lastState == TelephonyManager.CALL_STATE_RINGING){
                    //Ring but no pickup-  a miss
                    onMissedCall(context, savedNumber, countryCode, callStartTime);
                    Log.d(TAG, "onCallStateChanged: " + "Miss call"+savedNumber+" Call time "
                            +callStartTime+" Date "+new Date());
                }
                else if(isIncoming){
                    onIncomingCallEnded(context, savedNumber, countryCode, callStartTime, new Date());
                    Log.d(TAG, "onCallStateChanged: " + "Incoming "+savedNumber+" Call time "
                            +callStartTime);
                }
                else{
                    onOutgoingCallEnded(context, savedNumber, countryCode, callStartTime, new Date());
                    Log.d(TAG, "onCallStateChanged: " + "outgoing "+savedNumber+" Call time "
                            +callStartTime+" Date "+new Date());
                }
                break;
        }
        // Updated only after the callbacks run, because each case above compares against the
        // previous state.
        lastState = state;
    }

}
