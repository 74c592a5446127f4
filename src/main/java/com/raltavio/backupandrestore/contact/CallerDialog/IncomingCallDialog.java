/*
 * Shows a caller-ID overlay for incoming calls from numbers that are not saved contacts, and ends
 * calls from blocked numbers. findNumber checks the blocked list first. A blocked call is ended
 * through CommonUtils, any overlay is removed, an optional notification is posted and a toast is
 * shown. A saved contact gets no overlay. Any other number, when the unknown-caller preference is
 * on, starts a GetCallerIdDetail lookup in callNumberFindApi. Its callback parses one of two
 * response shapes, inflates the overlay into the SwipableDialog, fills in name, number and profile
 * image, and stores the name per number through PreferenceManager. The view fields exist only
 * after initView has run on an inflated layout, so every UI setter depends on that order.
 */
package com.raltavio.backupandrestore.contact.CallerDialog;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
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
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.shaperipplelibrary.ShapeRipple;
import com.raltavio.backupandrestore.contact.shaperipplelibrary.model.Circle;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;
import com.raltavio.backupandrestore.contact.utils.ContactUtils;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;
import com.raltavio.backupandrestore.contact.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomingCallDialog {
    private final SwipableDialog swipableDialog;
    private GetCallerIdDetail getCallerIdDetail;
    private final Context mContext;
    private static int NOTIFICATION_ID = 237;
    TextView tvName, tvLocation, tvLastCall, tvNumber, tvSimName;
    private ShapeRipple ripple;
    private final Utils utils;
    private ImageView ivProfile;
    private ViewGroup mView;
    private ImageView ivClose;
    /**
     * Reset to false each time a new overlay is inflated; while it is false, setSuccessData and
     * setFailureData may write into tvName.
     */
    private boolean isGotName = false;
    private Timer _timer;
    /**
     * Set only by the three-argument findNumber before a lookup; updateCallTime reads it to build
     * the "time ago" label, so it must be non-null once that refresh starts.
     */
    private Date callStartTime;

    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read once from a dimension resource and used as both width and height of every
     * generated tile.
     */
    private final int tileSize;


    /**
     * Only builds the overlay helper and tile provider; nothing is drawn until
     * SwipableDialog.setLayout adds a view.
     */
    public IncomingCallDialog(Context mContext) {
        super();
        this.mContext = mContext;
        swipableDialog = new SwipableDialog(mContext);
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

        utils = new Utils(mContext);
    }


    /**
     * Returns true below Android 6, where overlay permission needs no runtime grant, and also when
     * there is no context. Otherwise, if drawing over other apps is not allowed, it opens the
     * system overlay-settings screen for this package and returns false, so the caller skips
     * inflating the overlay for this lookup.
     */
    public boolean checkDrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext != null) {
                if (!Settings.canDrawOverlays(mContext)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                    // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return false;
                } else
                    return true;
            } else {
                return true;
            }
        } else
            return true;
    }


    /**
     * Variant that also records the call's start time for the last-call label. It returns at once
     * when an overlay is already showing, so a repeated call event does not start a second lookup.
     */
    public void findNumber(final String number, String countryCode, Date startTime) {

        if (swipableDialog != null)
            if (swipableDialog.isShowing())
                return;

        System.out.println(">>>> calling number is::::" + number);
        // The blocked check runs before the contact lookup, so a blocked number is rejected even
        // when it is also a saved contact.
        if (CommonUtils.isContactBlocked(number)) {
            System.out.println(">>>> calling number is blocked::::");
            // If ending the call throws, the dialog dismissal and notification are skipped, but
            // the "Blocked" toast below still shows.
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls())
                    sendBlockNotification(mContext, number);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            System.out.println(">>>> calling number is not blocked::::");

            try {
                // A non-null result means the number is a saved contact; no lookup is made, and
                // dismissDialog only clears any overlay that may still be up.
                if (ContactUtils.checkNumberExist(mContext, number) != null) {
                    swipableDialog.dismissDialog();
                } else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        callStartTime = startTime;
                        callNumberFindApi(number, countryCode);
                    }
                }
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
     * Same flow as the three-argument variant, but with an empty-number guard first; it leaves
     * callStartTime unchanged.
     */
    public void findNumber(final String number, String countryCode) {

        try {
            // A null or empty number returns here, before any blocking or lookup is done.
            if (TextUtils.isEmpty(number))
                return;
        } catch (Exception ignore) {
        }

        if (swipableDialog != null)
            if (swipableDialog.isShowing())
                return;

        if (CommonUtils.isContactBlocked(number)) {
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls())
                    sendBlockNotification(mContext, number);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (ContactUtils.checkNumberExist(mContext, number) != null) {
                    swipableDialog.dismissDialog();
                } else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        callNumberFindApi(number, countryCode);
                    }
                }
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
     * Binds the overlay's views from mView, so it must run after setLayout and getView. With
     * isLastCall true it shows tvLastCall and starts its once-a-second refresh; otherwise the
     * label takes no space.
     */
    private void initView(boolean isLastCall) {
        ivClose = mView.findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon removes the whole overlay window.
                IncomingCallDialog.this.dismiss();
            }
        });
        ivProfile = mView.findViewById(R.id.ivProfile);

        tvName = mView.findViewById(R.id.tvName);
        tvLocation = mView.findViewById(R.id.tvLocation);
        tvNumber = mView.findViewById(R.id.tvNumber);
        tvSimName = mView.findViewById(R.id.tvSimName);
        tvLastCall = mView.findViewById(R.id.tvLastCall);
        if (isLastCall) {
            tvLastCall.setVisibility(View.VISIBLE);
            updateCallTime();
        } else {
            tvLastCall.setVisibility(View.GONE);
        }


    }

    /**
     * Each run posts the next one 1000 ms later on a Handler bound to the calling thread's Looper,
     * so the label is recomputed from callStartTime every second while the chain runs.
     */
    protected void updateCallTime() {
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                String time = CommonUtils.getTimeAgo(callStartTime.getTime());
                tvLastCall.setText(time);
                updateCallTime();
            }
        }, 1000);
    }

    /**
     * Ripple colours are picked at random from the two resource colours; the animation runs until
     * a lookup result calls stopRipple.
     */
    protected void initRippleView() {
        ripple = mView.findViewById(R.id.ripple);
        ripple.setRippleShape(new Circle());
        ripple.setEnableRandomColor(true);
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.swipe_color1));
        colors.add(ContextCompat.getColor(mContext, R.color.swipe_color2));
        ripple.setRippleRandomColors(colors);
        ripple.startRipple();
    }

    /**
     * The callback is registered before GetData starts the request, so the response reaches the
     * listener below; the lookup starts with counter 0.
     */
    protected void callNumberFindApi(final String Number, final String countryCode) {
        System.out.println(">> callNumberFindApi::::" + Number);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String number, int counter, String apiName) {
                // The response bytes are decoded with the platform default charset.
                String successData = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::" + successData + ":::" + apiName);

                // apiName picks the parser. For this one, status.code "0" means success and the
                // name is the "title" of the first "data" element. For example,
                // {"status":{"code":"0"},"data":[{"title":"A B"}]} gives the name "A B"; any other
                // code, or a missing key, shows the formatted number.
                if (apiName.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject object = new JSONObject(successData);
                        JSONObject objectStatus = object.getJSONObject("status");
                        String code = objectStatus.getString("code");
                        if (code.equalsIgnoreCase("0")) {
                            JSONArray array = object.getJSONArray("data");
                            JSONObject objTitle = array.getJSONObject(0);
                            String name = objTitle.getString("title");

                            // A new overlay is inflated only when overlay permission is granted
                            // and none is showing; otherwise the existing view fields are reused.
                            // If none was ever inflated, the fields are null, the next view call
                            // throws, and the catch sends control to setFailureData, which checks
                            // tvName for null.
                            if (checkDrawPermission()) {
                                if (swipableDialog != null)
                                    if (!swipableDialog.isShowing()) {
                                        swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                        mView = swipableDialog.getView();
                                        // Clearing isGotName lets the fresh overlay accept the
                                        // looked-up name.
                                        isGotName = false;
                                        initView(false);
                                        initRippleView();
                                    }
                            }

                            // The searched number is the key that setSearchedContactsByCall
                            // stores the name under.
                            setSuccessData(number, name, "");
                            ripple.stopRipple();
                            onFinish(0, countryCode, number);

                        } else {
                            setFailureData();
                        }
                    } catch (Exception e) {
                        setFailureData();
                    }
                } else if (apiName.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    try {
                        JSONObject object = new JSONObject(successData);
                        String name = object.getString("name");
                        String location = object.getString("address");

                        if (checkDrawPermission()) {
                            if (swipableDialog != null)
                                if (!swipableDialog.isShowing()) {
                                    swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                    mView = swipableDialog.getView();
                                    isGotName = false;
                                    initView(false);
                                    initRippleView();
                                }
                        }

                        // The address is shown only when it is present and not the text "null"
                        // that a JSON null turns into.
                        if (location != null && !location.equalsIgnoreCase("null"))
                            tvLocation.setText(location);
                        tvNumber.setText(utils.getFormattedPhoneNumber(number, countryCode));

                        // tvName briefly shows the formatted number; setSuccessData then replaces
                        // it with the name unless the name is "null".
                        if(number!=null && !number.equalsIgnoreCase(""))
                            tvName.setText(utils.getFormattedPhoneNumber(number, countryCode));

                        setSuccessData(number, name, "");
                        ripple.stopRipple();
                        onFinish(0, countryCode, number);
                    } catch (Exception e) {
                        setFailureData();
                    }

                }
            }

            // When isGotName is false and the name is not the text "null", it shows the name and
            // stops the ripple; otherwise, while isGotName is still false, tvName gets the
            // formatted searched number. It then builds {"name": …, "image": …}, adding "image"
            // only for a non-empty URL, and stores it under the number. Both callers pass an empty
            // URL, so the letter-tile path is taken. Any exception in this body is caught and
            // dropped.
            public void setSuccessData(String number, String name, String imageUrl) {
                if (!isGotName && !name.equalsIgnoreCase("null")) {
                    tvName.setText(name);
                    ripple.stopRipple();
                } else {
                    if (!isGotName)
                        tvName.setText(utils.getFormattedPhoneNumber(Number, countryCode));


                }
                final JSONObject objName = new JSONObject();
                try {
                    objName.put("name", name);
                    if (!TextUtils.isEmpty(imageUrl)) {

                        // On a failed image load the listener draws the name tile instead;
                        // returning false leaves Glide to finish its own failure handling on the
                        // target.
                        Glide.with(mContext)
                                .load(imageUrl)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (name != null) {
                                                // The name is split on single spaces, so "Jane Doe"
                                                // gives ["Jane", "Doe"] and a tile with "JD".
                                                String[] nameParts = name.split(" ");
                                                setProfileTile(nameParts, 1, ivProfile);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception ex) {

                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }

                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(ivProfile);
                        objName.put("image", imageUrl);
                    } else {
                        try {
                            if (name != null) {
                                String[] nameParts = name.split(" ");
                                setProfileTile(nameParts, 1, ivProfile);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }

                    // The record is stored even when the name is "null" or the image load later
                    // fails.
                    PreferenceManager.setSearchedContactsByCall(objName, number);
                } catch (Exception e) {
                }
            }

            // Fallback when no name is found: tvName shows the formatted searched number, guarded
            // for null because the overlay may never have been inflated.
            public void setFailureData() {
                if (!isGotName && tvName != null) {
                    tvName.setText(utils.getFormattedPhoneNumber(Number, countryCode));

                }
            }

            // A failed request changes nothing on screen, so whatever the overlay already shows
            // stays.
            @Override
            public void onFailure(String failureMessage, int counter, String countryCode, String number) {

            }

            @Override
            public void onFinish(int counter, String countryCode, String number) {
                System.out.println(">> callNumberFindApi finished::::");
            }
        });

        getCallerIdDetail.GetData(mContext, countryCode, Number, 0);
    }

    /**
     * If the first word starts with a digit or '+', it uses an image tile; otherwise it uses a
     * letter tile with the first letters of the first two words. The id is passed as the tile key
     * text. For example, "+44 20" gives an image tile, "Jane Doe" gives "JD" and "Jane" gives "J".
     * An empty array gets the default icon. An empty first word, as " Jane".split(" ") yields,
     * leaves the image unchanged.
     */
    private void setProfileTile(String[] nameParts, int id, ImageView ivProfile) {

        if (nameParts.length > 0) {
            try {
                if (nameParts[0].length() > 0) {
                    char c = nameParts[0].charAt(0);
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            ivProfile.setImageBitmap(tileProvider.getImageTile("" + id, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile = null;
                        if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0)), "" + id, tileSize, tileSize);
                        } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(nameParts[0].charAt(0)), "" + id, tileSize, tileSize);
                        } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                            nameParts[1].replaceAll(" ", "");


                            letterTile = tileProvider.getLetterTile(String.valueOf(nameParts[1].charAt(0)), "" + id, tileSize, tileSize);
                        } else {
                            letterTile = tileProvider.getLetterTile("##", "" + id, tileSize, tileSize);
                        }
                        ivProfile.setImageBitmap(letterTile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }

    }


    /**
     * Public entry point that removes the overlay window; the close icon calls it too.
     */
    public void dismiss(){
        swipableDialog.dismissDialog();
    }

    /**
     * Posts a notification naming the blocked number, on a channel of its own from Android 8 on.
     * Each blocked call replaces the last one's notification, as they share NOTIFICATION_ID.
     */
    private void sendBlockNotification(Context mContext, String number) throws JSONException {
        String channelId = "blocked_calls";
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification needs a channel, so the channel is created before posting;
        // older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    "Blocked calls", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.icn_call)
                .setContentTitle("Call blocked")
                .setContentText(number)
                .setAutoCancel(true);
        // setAutoCancel removes the notification when the user taps it.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
