/*
 * Turns the system's call broadcasts into start, end and missed-call callbacks for subclasses.
 * Outgoing-call intents give the dialled number directly. Phone-state intents are mapped to
 * TelephonyManager states and fed to onCallStateChanged, which compares each state with the
 * previous one to choose the event. The receiver may be recreated between broadcasts, so the last
 * state, start time, direction and number live in static fields. proccesNumber normalises each
 * number and sets countryCode before the callback runs.
 */
package com.raltavio.backupandrestore.contactbackupbackup.CallerDialog.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import java.util.Date;

public class PhoneCallReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneCallReceiver";
    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Set when a call starts, whether ringing or outgoing, and passed as the start time to the end
     * and missed callbacks.
     */
    private static Date callStartTime;
    /**
     * Set true on RINGING and false on an outgoing start; read at IDLE to choose which end
     * callback fires.
     */
    private static boolean isIncoming;
    private static String savedNumber;  //because the passed incoming is only valid in ringing
    /**
     * Unlike the fields above, this belongs to the instance, so a new receiver starts with ""
     * until proccesNumber runs on it.
     */
    private String countryCode = "";

    @Override
    public void onReceive(Context context, Intent intent ) {
        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Stored statically so later state broadcasts that carry no number can still report
            // this one.
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            Log.d(TAG, "onReceive: NEW_OUTGOING_CALL :- "+savedNumber);
            System.out.println(">>> number is::::" + savedNumber);

            // A number containing * or # stops here: no callback fires and lastState is left
            // unchanged.
            if (savedNumber != null && (savedNumber.contains("*") || savedNumber.contains("#")))
                return;

            // Rewrites savedNumber in normalised form, e.g. "+61 412 345 678" becomes countryCode
            // "61" and savedNumber "412345678".
            proccesNumber(savedNumber);

            callStartTime = new Date();

            onOutgoingCallStarted(context, savedNumber,countryCode, callStartTime);
            isIncoming = false;
            // Recording OFFHOOK here makes a later OFFHOOK phone-state broadcast count as no
            // change in onCallStateChanged, so the outgoing start is reported only once.
            lastState = TelephonyManager.CALL_STATE_OFFHOOK;
            Log.d(TAG, "onCallStateChanged: Outgoing Call Started " + savedNumber + " Call time " + callStartTime+" Date "+new Date());

        } else{
            try {
                String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                String number="";
                try {
                    // A missing extra yields null, which skips proccesNumber below and leaves
                    // savedNumber holding the previous number.
                    number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                }catch (Exception e){

                }
                Log.d(TAG, "onReceive: EXTRA_INCOMING_NUMBER :- "+number);
                System.out.println(">>> number is::::" + number);

                if (number != null && (number.contains("*") || number.contains("#")))
                    return;

                if (number != null)
                    proccesNumber(number);

                // An unrecognised state string leaves 0, the value of CALL_STATE_IDLE, so it is
                // handled as idle.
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

                // Passes savedNumber rather than number, because proccesNumber has just stored the
                // normalised form there.
                onCallStateChanged(context, state, savedNumber );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Numbers starting with + are parsed with libphonenumber to split the country code from the
     * national number. If parsing fails, the raw number is saved and countryCode keeps its
     * previous value. Any other number is stripped to digits and given the default country code,
     * e.g. "(02) 555-1234" becomes "025551234".
     */
    private void proccesNumber(String number) {
        if (number.startsWith("+")) {

            String finalNumber = "";
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // An empty default region is enough here, because the leading + carries the
                // country code.
                Phonenumber.PhoneNumber numberWithPlusAustralia = phoneUtil.parse(number.trim(), "");

                countryCode = String.valueOf(numberWithPlusAustralia.getCountryCode());
                finalNumber = String.valueOf(numberWithPlusAustralia.getNationalNumber());
            }catch (Exception e){
                savedNumber = number;
                return;
            }

            try {
                finalNumber = finalNumber.replaceAll("[^0-9]", "");
            }catch (Exception e){

            }
            number = finalNumber;

        } else {
            number = number.replaceAll("[^0-9]", "");
            countryCode = PreferenceManager.getDefaultCountryCode();
        }

        savedNumber = number;

    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number,String countryCode, Date start){}
    protected void onOutgoingCallStarted(Context ctx, String number,String countryCode,Date start){}
    protected void onIncomingCallEnded(Context ctx, String number,String countryCode, Date start, Date end){}
    protected void onOutgoingCallEnded(Context ctx, String number,String countryCode,Date start, Date end){}
    protected void onMissedCall(Context ctx, String number,String countryCode,Date start){}

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {

        // Repeated broadcasts for the same state return here, so each transition fires at most one
        // callback.
        if(lastState == state){

            //No change, debounce extras

            return;

        }

        switch (state) {

            case TelephonyManager.CALL_STATE_RINGING:

                // isIncoming stays true through a later OFFHOOK, which is how the IDLE branch
                // recognises an answered incoming call.
                isIncoming = true;

                callStartTime = new Date();

                savedNumber = number;

                onIncomingCallStarted(context, number,countryCode, callStartTime);

                Log.d(TAG, "onCallStateChanged: Incoming Call Started " + savedNumber + " Call time " + callStartTime+" Date "+new Date());

                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:

                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them

                if(lastState != TelephonyManager.CALL_STATE_RINGING){

                    isIncoming = false;

                    callStartTime = new Date();

                    onOutgoingCallStarted(context,savedNumber,countryCode,callStartTime);

                    Log.d(TAG, "onCallStateChanged: Outgoing Call Started " + savedNumber + " Call time " + callStartTime+" Date "+new Date());
                }

                break;

            case TelephonyManager.CALL_STATE_IDLE:

                //Went to idle-  this is the end of a call.  What type depends on previous state(s)

                if(lastState == TelephonyManager.CALL_STATE_RINGING){

                    //Ring but no pickup-  a miss

                    onMissedCall(context,savedNumber,countryCode,callStartTime);

                    Log.d(TAG, "onCallStateChanged: Miss call"+savedNumber+" Call time "+callStartTime+" Date "+new Date());

                }

                else if(isIncoming){
                    onIncomingCallEnded(context, savedNumber,countryCode, callStartTime, new Date());

                    Log.d(TAG, "onCallStateChanged: Incoming "+savedNumber+" Call time "+callStartTime);
                }

                else{

                    onOutgoingCallEnded(context, savedNumber,countryCode,callStartTime, new Date());

                    Log.d(TAG, "onCallStateChanged: outgoing "+savedNumber+" Call time "
                            +callStartTime+" Date "+new Date());
                }

                break;

        }
        // Updated after every state that was not filtered out, including IDLE, so the next call is
        // compared against idle.
        lastState = state;

    }

}
