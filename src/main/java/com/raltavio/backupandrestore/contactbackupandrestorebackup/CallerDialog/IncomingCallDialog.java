/*
 * Handles an incoming or ongoing call for a phone number. If the number is on the block list, it
 * ends the call, closes the overlay and shows a "Blocked" toast. If the number matches a saved
 * contact, it closes the overlay. Otherwise, when the unknown-caller preference is on, it starts a
 * GetCallerIdDetail lookup. The lookup's success callback parses the response according to the API
 * that answered. If overlay permission is granted and nothing is showing yet, it inflates the
 * SwipableDialog overlay. It then fills the name, number and location views, draws a profile tile
 * and saves the result in preferences. The view fields and the ripple are bound only when an
 * overlay is inflated, so the callbacks depend on initView and initRippleView having run for the
 * current overlay.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.CallerDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.shaperipplelibrary.ShapeRipple;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.shaperipplelibrary.model.Circle;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.ContactUtils;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomingCallDialog {

    private static int NOTIFICATION_ID = 237;
    private ImageView ivClose, ivProfile;
    TextView tvName, tvNumber, tvLocation, tvSimName, tvLastCall;
    private GetCallerIdDetail getCallerIdDetail;
    /**
     * Reset to false each time a fresh overlay is inflated; while it is false, setSuccessData and
     * setFailureData may overwrite tvName.
     */
    private boolean isGotName = false;
    private final Context mContext;
    private final SwipableDialog swipableDialog;
    private ViewGroup mView;
    private ShapeRipple ripple;
    private final Utils utils;
    /**
     * Set only by the three-argument findNumber on the unknown-caller path; updateCallTime reads
     * it every second to format the elapsed time.
     */
    private Date callStartTime;
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size from the letter_tile_size dimension, used as both width and height of every
     * generated tile.
     */
    private final int tileSize;
    private Timer _timer;

    /**
     * Creates the overlay helper on the same context; nothing appears on screen until
     * SwipableDialog.setLayout is called.
     */
    public IncomingCallDialog(Context context) {
        mContext = context;
        swipableDialog = new SwipableDialog(mContext);
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        utils = new Utils(mContext);
    }

    /**
     * On API 23 and above without overlay permission, opens the system overlay-permission screen
     * for this package and returns false, so callers skip inflating the overlay. Below API 23,
     * with permission, or with a null context, it returns true.
     */
    public boolean checkDrawPermission() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            if (mContext != null) {
                if (!Settings.canDrawOverlays(mContext)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                    // Required because the context may not be an Activity, and starting an
                    // activity from a non-Activity context needs a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Invoke findNumber api.
     */
    public void findNumber(final String number, final String countryCode, Date callStartTime) {
        // Check if the dialog is already being shown
        if (swipableDialog != null && swipableDialog.isShowing()) {
            return;
        }
        System.out.println(">>>> calling number is::::" + number);
        // Check if the number is blocked
        if (CommonUtils.isContactBlocked(number)) {
            System.out.println(">>>> calling number is blocked::::");
            try {
                // The call is ended before the overlay is closed; any failure in either step or in
                // the notification is only logged.
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls()) {
                    sendBlockNotification(mContext, number);
                }
            } catch (Exception localException1) {
                ThrowableExtension.printStackTrace(localException1);
            }
            // Sits outside the try, so the short toast still appears even when disconnecting
            // fails.
            Toast.makeText(mContext, "Blocked", 0).show();
        } else {
            System.out.println(">>>> calling number is not blocked::::");
            // Number is not blocked, Check if contact exists
            try {
                // If contact exists dismiss the dialog
                String contactName = ContactUtils.checkNumberExist(mContext, number);
                if (contactName != null) {
                    swipableDialog.dismissDialog();
                } else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        // The start time is recorded only on this path, just before the lookup
                        // begins.
                        this.callStartTime = callStartTime;
                        callNumberFindApi(number, countryCode);
                    }
                }
                // If contact does not exist, It's a New Number.
            } catch (Exception e) {
                // A failed contact lookup is handled like an unknown number: it is looked up if
                // the preference allows, otherwise the overlay is closed.
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(number, countryCode);
                } else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }

    /**
     * Same blocked / contact / unknown flow as the other overload, but it first drops a null or
     * empty number and never records a call start time.
     */
    public void findNumber(final String number, final String countryCode) {
        try {
            if (TextUtils.isEmpty(number)) {
                return;
            }
        } catch (Exception ignored) {
        }
        // Check if the dialog is already being shown
        if (swipableDialog != null && swipableDialog.isShowing()) {
            return;
        }
        if (CommonUtils.isContactBlocked(number)) {
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls()) {
                    sendBlockNotification(mContext, number);
                }
            } catch (Exception localException1) {
                ThrowableExtension.printStackTrace(localException1);
            }
            Toast.makeText(mContext, "Blocked", 0).show();
        } else {
            // Number is not blocked, Check if contact exists
            try {
                // If contact exists dismiss the dialog
                String contactName = ContactUtils.checkNumberExist(mContext, number);
                if (contactName != null) {
                    swipableDialog.dismissDialog();
                } else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        callNumberFindApi(number, countryCode);
                    }
                }
                // If contact does not exist, It's a New Number.
            } catch (Exception e) {
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(number, countryCode);
                } else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }

    /**
     * Initialise Views.
     *
     * @param section : Show call time section or not
     */
    private void initView(boolean section) {

        // initialize views
        ivClose = mView.findViewById(R.id.ivClose);
        // The close button removes the overlay through dismiss.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ivProfile = mView.findViewById(R.id.ivProfile);
        tvName = mView.findViewById(R.id.tvName);
        tvLocation = mView.findViewById(R.id.tvLocation);
        tvNumber = mView.findViewById(R.id.tvNumber);
        tvSimName = mView.findViewById(R.id.tvSimName);
        tvLastCall = mView.findViewById(R.id.tvLastCall);

        // When true, shows the elapsed-time label and starts its once-per-second refresh loop.
        if (section) {
            tvLastCall.setVisibility(View.VISIBLE);
            updateCallTime();
        } else {
            tvLastCall.setVisibility(View.GONE);
        }
    }

    /**
     * Handler runnable method which will call every second to update the call time.
     */
    protected void updateCallTime() {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        final Handler handler = new Handler();
        // Each run reschedules itself by calling updateCallTime again, so the label is refreshed
        // about every 1000 ms from the first call onward.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String timeAgo = CommonUtils.getTimeAgo(callStartTime.getTime());
                tvLastCall.setText(timeAgo);
                updateCallTime();
            }
        }, 1000);
    }

    /**
     * Initialise ripple view
     */
    protected void initRippleView() {
        // init ripple view
        ripple = mView.findViewById(R.id.ripple);
        // Circular ripple whose start colour is picked at random from the two swipe colours below.
        ripple.setRippleShape(new Circle());
        ripple.setEnableRandomColor(true); //Pick the start color at random from the list set below
        List<Integer> colorList = new ArrayList<>();
        colorList.add(ContextCompat.getColor(mContext, R.color.swipe_color1));
        colorList.add(ContextCompat.getColor(mContext, R.color.swipe_color2));
        ripple.setRippleRandomColors(colorList); //Set list for random start color
        ripple.startRipple(); //Start showing ripple
    }

    // Call Caller id detail api
    protected void callNumberFindApi(final String Number, final String countryCode) {
        System.out.println(">> callNumberFindApi::::" + Number);
        // A new lookup object replaces the field on each call; the callback reads its API-name
        // constants to tell which API answered.
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onFinish(int statusCode, String number, String apiName) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response, final String number, final String name, final int spam, String apiName) {
                // Decodes the body with the platform default charset before parsing it as JSON.
                String responseStr = new String(response);
                System.out.println(">> callNumberFindApi found data::::" + responseStr + ":::" + apiName);
                // Handle api data as per name of api
                if (apiName.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // A status.code of "0" means success. In that case, the first element's
                        // "title" in the data array is the caller name. A missing key or an empty
                        // array throws, which leads to setFailureData.
                        JSONObject statusObject = jsonObject.getJSONObject("status");
                        String code = statusObject.getString("code");
                        if (code.equalsIgnoreCase("0")) {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            JSONObject dataObject = dataArray.getJSONObject(0);
                            String whoIsThatname = dataObject.getString("title");

                            // If dialog is not being shown, Initialise the view first.
                            if (checkDrawPermission()) {
                                if (swipableDialog != null && !swipableDialog.isShowing()) {
                                    swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                    mView = swipableDialog.getView();
                                    isGotName = false;
                                    initView(false);
                                    initRippleView();
                                }
                            }

                            //set success data
                            setSuccessData(name, whoIsThatname, "");
                            //stop the ripple view
                            ripple.stopRipple();
                            // Invokes this listener's own onFinish, which only logs.
                            onFinish(0, number, name);

                        } else {
                            // set failure data to the views
                            setFailureData();
                        }
                    } catch (Exception ignored) {
                        // set failure data to the views
                        setFailureData();
                    }
                } else if (apiName.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        String auto = jsonObject.getString("name");
                        String address = jsonObject.getString("address");

                        // If dialog is not being shown, Initialise the view first.
                        if (checkDrawPermission()) {
                            if (swipableDialog != null && !swipableDialog.isShowing()) {
                                swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                mView = swipableDialog.getView();
                                isGotName = false;
                                initView(false);
                                initRippleView();
                            }
                        }
                        // The location is left unchanged when the address is the literal text
                        // "null".
                        if (address != null && !address.equalsIgnoreCase("null"))
                            tvLocation.setText(address);
                        tvNumber.setText(utils.getFormattedPhoneNumber(name, number));
                        // With isGotName false, setSuccessData below sets tvName again, so this
                        // value is replaced on that path.
                        if (name != null && !name.equalsIgnoreCase(""))
                            tvName.setText(utils.getFormattedPhoneNumber(name, number));
                        //set success data
                        setSuccessData(name, auto, "");
                        //stop the ripple view
                        ripple.stopRipple();
                        onFinish(0, number, name);
                    } catch (Exception e) {
                        // set failure data to the views
                        setFailureData();
                    }
                }
            }

            /**
             * Initiliase data and add to shared preferences.
             */
            public void setSuccessData(String number, String name, String image) {
                // Shows the given name unless it is the text "null"; in that case the looked-up
                // number is shown, formatted with the country code. The built JSON holds the name
                // and, when present, the image URL, and is stored under the number key.
                if (!isGotName && !name.equalsIgnoreCase("null")) {
                    tvName.setText(name);
                    ripple.stopRipple();
                } else if (!isGotName) {
                    tvName.setText(utils.getFormattedPhoneNumber(Number, countryCode));
                }
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("name", name);
                    if (!TextUtils.isEmpty(image)) {
                        // Loads the image from the URL. Returning false from both callbacks lets
                        // Glide carry on with its normal handling, and a failed load falls back to
                        // a letter tile.
                        Glide.with(mContext).load(image).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    if (name != null) {
                                        // Splits the name on spaces and passes the words to
                                        // setProfileTile, for example "Jane Doe" becomes ["Jane",
                                        // "Doe"].
                                        String[] Names = name.split(" ");
                                        setProfileTile(Names, 1, ivProfile);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ignored) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(ivProfile);
                        jsonObj.put("image", image);
                    } else {
                        try {
                            if (name != null) {
                                String[] Names = name.split(" ");
                                setProfileTile(Names, 1, ivProfile);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                    // Any exception while building or saving is swallowed, so the preference write
                    // may be skipped silently.
                    PreferenceManager.setSearchedContactsByCall(jsonObj, number);
                } catch (Exception localException) {
                }
            }

            /**
             * Initialise views if api fails.
             */
            public void setFailureData() {
                // tvName is null until an overlay has been inflated, so nothing is shown if the
                // lookup fails before then.
                if (!isGotName && tvName != null) {
                    tvName.setText(utils.getFormattedPhoneNumber(Number, countryCode));
                }
            }

            @Override
            public void onFailure(String number, int i, String name, String apiName) {

            }
        });
        // Starts the lookup; results arrive later through the listener above.
        getCallerIdDetail.GetData(mContext, countryCode, Number, 0);
    }

    /**
     * Set profile tile if any name is found.
     *
     * @param Names       Name Array
     * @param position    Position of the name. Depends upon number of names fetched.
     * @param profileView View that shows the tile
     */
    private void setProfileTile(String[] Names, int position, ImageView profileView) {
        // An empty array gets the default user icon.
        if (Names.length <= 0) {
            profileView.setImageResource(R.drawable.ic_user_default_white);
            return;
        }
        try {
            // An empty first word leaves the current image in place. For example, " John" splits
            // into ["", "John"] and returns here.
            if (Names[0].length() <= 0)
                return;
            char first = Names[0].charAt(0);
            // A name that starts with a digit or '+' gets a generic image tile keyed by the
            // position instead of letters. For example, "+1 555" calls getImageTile with "1".
            if (('0' <= first && first <= '9') || first == '+') {
                try {
                    Bitmap letterTile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                    profileView.setImageBitmap(letterTile);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    profileView.setImageResource(R.drawable.ic_user_default_white);
                }
                return;
            }
            LetterTileProvider tileProvider = new LetterTileProvider(mContext);
            Bitmap bitmap = null;
            // Two non-empty words give two initials, for example "Jane Doe" becomes "JD";
            // otherwise the first letter of the first word is used.
            if (Names.length >= 2 && Names[0].length() > 0 && Names[1].length() > 0) {
                String letters = String.valueOf(Names[0].charAt(0)) + String.valueOf(Names[1].charAt(0));
                bitmap = tileProvider.getLetterTile(letters, position + "", tileSize, tileSize);
            } else if (Names[0] != null && Names[0].length() > 0) {
                bitmap = tileProvider.getLetterTile(String.valueOf(Names[0].charAt(0)), position + "", tileSize, tileSize);
            } else if (Names[1] != null && Names[1].length() > 0) {
                Names[1].replaceAll(" ", "");
                bitmap = tileProvider.getLetterTile(String.valueOf(Names[1].charAt(0)), position + "", tileSize, tileSize);
            } else {
                bitmap = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
            }
            profileView.setImageBitmap(bitmap);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            profileView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Dismiss the dialog view.
     */
    public void dismiss() {
        swipableDialog.dismissDialog();
    }

    private void sendBlockNotification(Context context, String number) throws JSONException {
    }

}
