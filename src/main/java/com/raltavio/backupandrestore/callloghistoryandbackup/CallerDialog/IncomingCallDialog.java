/*
 * Decides what happens when a call comes in. A number that CommonUtils flags as blocked has its
 * call disconnected and a Blocked toast shown. A number found among the device contacts gets no
 * overlay. An unknown number, when the user allows unknown callers to be shown, is looked up
 * through GetCallerIdDetail. The first successful result inflates incoming_dialog_layout into the
 * SwipableDialog, binds the views in initView and starts the ripple, then fills in the name,
 * location and profile tile and stores the result through PreferenceManager. The overlay view and
 * its TextViews are shared fields, so any write to them depends on setLayout and initView having
 * run first.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.CallerDialog;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.shaperipplelibrary.ShapeRipple;
import com.raltavio.backupandrestore.callloghistoryandbackup.shaperipplelibrary.model.Circle;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.ContactUtils;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.Utils;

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
    private final Context mContext;
    private final SwipableDialog swipableDialog;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    TextView tvLastCall;
    /**
     * Set only by the three-argument findNumber, and only on the normal unknown-caller path.
     * updateCallTime reads it every second and needs it to be non-null.
     */
    private Date callStartTime;
    private final Utils utils;
    /**
     * Reset to false each time the overlay is rebuilt. While it is false, the success and failure
     * handlers may write the caller's name or number into tvName.
     */
    private boolean isGotName = false;

    public IncomingCallDialog(Context context) {
        mContext = context;
        swipableDialog = new SwipableDialog(context);
        tileProvider = new LetterTileProvider(mContext);
        // Pixel size used as both the width and the height of every generated letter tile in
        // setProfileTile.
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        utils = new Utils(context);
    }

    /**
     * Returns true when the overlay may be drawn: below Android M, where there is no runtime
     * overlay check; when the context is null; or when Settings.canDrawOverlays passes. Otherwise
     * it opens the system overlay-permission screen for this package and returns false, so the
     * lookup callback skips building the dialog.
     */
    public boolean checkDrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext != null) {
                if (!Settings.canDrawOverlays(mContext)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mContext.getPackageName()));
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks run in a fixed order: blocked list first, then saved contacts, then the remote
     * search. A known contact only dismisses any overlay that is showing. If the contact lookup
     * throws, the search still runs when unknown callers are shown, but on that path callStartTime
     * is left unchanged.
     */
    public void findNumber(String contactNumber, String countryCode, Date startTime) {

        // Ignores the call while an overlay is already on screen, so at most one window is added
        // at a time.
        if (swipableDialog != null && swipableDialog.isShowing()) {
            return;
        }

        System.out.println(">>>> calling number is::::" + contactNumber);
        boolean isContactBlocked = CommonUtils.isContactBlocked(contactNumber);
        if (isContactBlocked) {
            System.out.println(">>>> calling number is blocked::::");
            try {
                // The call is ended first, and the dismiss and the optional notification follow.
                // Any exception here is printed, and the Blocked toast is still shown afterwards.
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls()) {
                    sendBlockNotification(mContext, contactNumber);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            System.out.println(">>>> calling number is not blocked::::");
            try {
                // A non-null result means the number matches a saved contact, so no caller-ID
                // overlay is needed.
                if (ContactUtils.checkNumberExist(mContext, contactNumber) != null) {
                    swipableDialog.dismissDialog();
                } else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        callStartTime = startTime;
                        callNumberFindApi(contactNumber, countryCode);
                    }
                }
            } catch (Exception e) {
                // When the contact lookup throws, the number is treated as unknown.
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(contactNumber, countryCode);
                } else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }

    /**
     * Follows the same flow as the three-argument version. It returns at once for a null or empty
     * number, since TextUtils.isEmpty covers both, and it never touches callStartTime.
     */
    public void findNumber(String contactNumber, String countryCode) {
        try {
            if (TextUtils.isEmpty(contactNumber)) {
                return;
            }
        } catch (Exception e) {
        }
        if (swipableDialog != null && swipableDialog.isShowing()) {
            return;
        }
        boolean isContactBlocked = CommonUtils.isContactBlocked(contactNumber);
        if (isContactBlocked) {
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls()) {
                    sendBlockNotification(mContext, contactNumber);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (ContactUtils.checkNumberExist(mContext, contactNumber) != null) {
                    swipableDialog.dismissDialog();
                } else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        callNumberFindApi(contactNumber, countryCode);
                    }

                }
            } catch (Exception e) {
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(contactNumber, countryCode);
                } else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }

    private ViewGroup mView;
    TextView tvName;
    TextView tvLocation;
    TextView tvNumber;
    TextView tvSimName;
    private GetCallerIdDetail getCallerIdDetail;
    private Timer _timer;
    private ImageView ivClose;

    /**
     * Looks up every view inside mView, so it must run after swipableDialog.setLayout and getView.
     * The close icon removes the overlay. With isCallingDialog true the last-call label is shown
     * and starts ticking; with false it is set to GONE.
     */
    private void initView(boolean isCallingDialog) {
        ivClose = (ImageView) mView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ivProfile = (ImageView) mView.findViewById(R.id.ivProfile);
        tvName = (TextView) mView.findViewById(R.id.tvName);
        tvLocation = (TextView) mView.findViewById(R.id.tvLocation);
        tvNumber = (TextView) mView.findViewById(R.id.tvNumber);
        tvSimName = (TextView) mView.findViewById(R.id.tvSimName);
        tvLastCall = (TextView) mView.findViewById(R.id.tvLastCall);

        if (isCallingDialog) {
            tvLastCall.setVisibility(View.VISIBLE);
            updateCallTime();
        } else {
            tvLastCall.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a task one second ahead that writes the time since callStartTime into tvLastCall and
     * then schedules itself again, so the label refreshes each second. The Handler binds to the
     * Looper of the thread that calls this method.
     */
    protected void updateCallTime() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String time = CommonUtils.getTimeAgo(callStartTime.getTime());
                tvLastCall.setText(time);
                updateCallTime();
            }
        }, 1000);
    }


    private ShapeRipple ripple;
    private ImageView ivProfile;

    /**
     * Starts a circular ripple that picks its colour at random between swipe_color1 and
     * swipe_color2. The success path stops it once a result is shown.
     */
    protected void initRippleView() {
        ripple = (ShapeRipple) mView.findViewById(R.id.ripple);
        ripple.setRippleShape(new Circle());
        ripple.setEnableRandomColor(true);

        List<Integer> mColorList = new ArrayList<>();
        mColorList.add(ContextCompat.getColor(mContext, R.color.swipe_color1));
        mColorList.add(ContextCompat.getColor(mContext, R.color.swipe_color2));
        ripple.setRippleRandomColors(mColorList);
        ripple.startRipple();
    }

    /**
     * Starts the remote lookup for an unknown number. Results arrive in the anonymous
     * ResponceInterface, which builds the overlay on the first success. number and countryCode are
     * final so the callbacks can use them to format the fallback label.
     */
    protected void callNumberFindApi(final String number, final String countryCode) {

        System.out.println(">> callNumberFindApi::::" + number);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responceBody, String phone, String nameSearched, int callType, String responceType) {
                // The body is decoded with the platform default charset.
                String responseData = new String(responceBody);
                System.out.println(">> callNumberFindApi found data::::" + responseData + ":::" + responceType);
                // For the WHOSTHAT_API_RESPONCE type, a status.code of "0" means a hit, and the
                // name is the title of the first entry in data. For example,
                // {"status":{"code":"0"},"data":[{"title":"A"}]} yields "A". Any other code, a
                // missing field or bad JSON goes to setFailureData.
                if (responceType.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseData);

                        JSONObject statusJson = jsonResponse.getJSONObject("status");
                        String csCode = statusJson.getString("code");
                        if (csCode.equalsIgnoreCase("0")) {
                            JSONArray mArray = jsonResponse.getJSONArray("data");
                            JSONObject dataObj = mArray.getJSONObject(0);
                            String name = dataObj.getString("title");
                            // The overlay is built only if drawing is allowed and none is already
                            // showing. If this block is skipped and no overlay exists yet, tvName
                            // and ripple are null, so the writes below end in the catch, where
                            // setFailureData does nothing.
                            if (checkDrawPermission() && swipableDialog != null && !swipableDialog.isShowing()) {
                                swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                mView = swipableDialog.getView();
                                isGotName = false;
                                initView(false);
                                initRippleView();
                            }

                            setSuccessData(nameSearched, name, "");

                            // Stopped here as well, because setSuccessData stops the ripple only
                            // when it accepts a name.
                            ripple.stopRipple();
                            // Called directly from this callback; its body only logs.
                            onFinish(0, phone, nameSearched);
                        } else {
                            setFailureData();
                        }
                    } catch (Exception e) {
                        setFailureData();
                    }
                } else if (responceType.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        String name = jsonObject.getString("name");
                        String address = jsonObject.getString("address");

                        if (checkDrawPermission() && swipableDialog != null && !swipableDialog.isShowing()) {
                            swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                            mView = swipableDialog.getView();
                            isGotName = false;
                            initView(false);
                            initRippleView();
                        }

                        if (address != null && !address.equalsIgnoreCase("null")) {
                            tvLocation.setText(address);
                        }
                        // The number label, and the name label when nameSearched is non-empty,
                        // first show the formatted number. setSuccessData below may then replace
                        // tvName with the looked-up name.
                        tvNumber.setText(utils.getFormattedPhoneNumber(nameSearched, phone));
                        if (nameSearched != null && !nameSearched.equalsIgnoreCase("")) {
                            tvName.setText(utils.getFormattedPhoneNumber(nameSearched, phone));
                        }

                        setSuccessData(nameSearched, name, "");

                        ripple.stopRipple();
                        onFinish(0, phone, nameSearched);

                    } catch (Exception e) {
                        setFailureData();
                    }
                }
            }

            @Override
            public void onFailure(String responceBody, int callType, String phone, String nameSearched) {
            }

            @Override
            public void onFinish(int callType, String phone, String nameSearched) {
                System.out.println(">> callNumberFindApi finished::::");

            }

            // Shows the looked-up name unless it is the literal "null"; in that case it falls back
            // to the number formatted with the country code. A non-empty image URL is loaded with
            // Glide and replaced by a letter tile if the load fails. Without an image, the tile is
            // built straight from the words of the name. The name, plus the image when one is
            // given, is then stored under nameSearched, and any error from that step is ignored.
            public void setSuccessData(String nameSearched, String name, String image) {
                if (!isGotName && !name.equalsIgnoreCase("null")) {
                    tvName.setText(name);
                    ripple.stopRipple();
                } else {
                    if (!isGotName) {
                        tvName.setText(utils.getFormattedPhoneNumber(number, countryCode));
                    }
                }
                JSONObject mObject = new JSONObject();
                try {
                    mObject.put("name", name);

                    if (!TextUtils.isEmpty(image)) {
                        Glide.with(mContext)
                                .load(image)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (name != null) {
                                                String mSplit[] = name.split(" ");
                                                setProfileTile(mSplit, 1, ivProfile);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception ex) {
                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                        // Returning false lets Glide go on to notify the target of
                                        // the failure after the tile has been set.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(ivProfile);
                        mObject.put("image", image);
                    } else {
                        try {
                            if (name != null) {
                                String mSplit[] = name.split(" ");
                                setProfileTile(mSplit, 1, ivProfile);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }

                    // The record is keyed by nameSearched as passed back in the lookup callback.
                    PreferenceManager.setSearchedContactsByCall(mObject, nameSearched);

                } catch (Exception e) {
                }
            }

            // Used for a parse failure or a non-zero status; the dialog may not exist yet, so
            // tvName can be null, and then nothing is set.
            public void setFailureData() {
                if (!isGotName && tvName != null) {
                    tvName.setText(utils.getFormattedPhoneNumber(number, countryCode));
                }
            }
        });
        // The listener is attached before the request starts, so every callback finds it in place.
        getCallerIdDetail.GetData(mContext, countryCode, number, 0);
    }

    /**
     * Picks a profile picture from the words of a name. If the first word starts with a digit or
     * '+', a plain image tile is used. Otherwise the tile shows two initials from the first two
     * words, e.g. ["Ana","Lopez"] gives "AL", or one initial when there is only one word, e.g.
     * ["Ana"] gives "A". An empty first word, as from splitting " Ana", leaves the image
     * unchanged, and any error falls back to the default user icon.
     */
    private void setProfileTile(String[] nameSplit, int random, ImageView ivImage) {
        if (nameSplit.length > 0) {
            try {
                if (nameSplit[0].length() > 0) {
                    char charcter = nameSplit[0].charAt(0);
                    if (('0' <= charcter && charcter <= '9') || charcter == '+') {
                        try {
                            ivImage.setImageBitmap(tileProvider
                                    .getImageTile("" + random, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ivImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap;
                        LetterTileProvider letterTileProvider = new LetterTileProvider(mContext);
                        if (nameSplit.length >= 2 && nameSplit[0].length() > 0 && nameSplit[1].length() > 0) {
                            String letter = String.valueOf(nameSplit[0].charAt(0)) + String.valueOf(nameSplit[1].charAt(0));
                            bitmap = letterTileProvider.getLetterTile(letter, "" + random,
                                    tileSize, tileSize);
                        } else if (nameSplit[0] != null && nameSplit[0].length() > 0) {
                            String letter2 = String.valueOf(nameSplit[0].charAt(0));
                            bitmap = letterTileProvider.getLetterTile(letter2, "" + random,
                                    tileSize, tileSize);
                        } else if (nameSplit[1] != null && nameSplit[1].length() > 0) {
                            nameSplit[1].replaceAll(" ", "");
                            String letter3 = String.valueOf(nameSplit[1].charAt(0));
                            bitmap = letterTileProvider.getLetterTile(letter3, "" + random,
                                    tileSize, tileSize);
                        } else {
                            bitmap = letterTileProvider.getLetterTile("##", "" + random,
                                    tileSize, tileSize);
                        }
                        ivImage.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ivImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            ivImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Does nothing if no overlay view has been built yet.
     */
    public void dismiss() {
        swipableDialog.dismissDialog();
    }

    private void sendBlockNotification(Context mContext, String phoneNumber) throws JSONException {
    }
}
