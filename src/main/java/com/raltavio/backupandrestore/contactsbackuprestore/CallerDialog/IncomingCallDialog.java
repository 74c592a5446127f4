/*
 * Decides what to show when a call comes in from a given number, and shows a caller-ID overlay for
 * numbers that are not saved as contacts. findNumber is the entry point. A blocked number is hung
 * up at once. A saved contact closes any overlay. Otherwise callNumberFindApi runs, but only if
 * showing unknown callers is enabled. The callback passed to GetCallerIdDetail parses the
 * response, then builds the overlay through SwipableDialog. It binds the views with initView and
 * initRippleView, and fills them in with setSuccessData or setFailureData. Every view field is
 * bound from mView, so they exist only after an overlay has been inflated in that callback.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.CallerDialog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.shaperipplelibrary.ShapeRipple;
import com.raltavio.backupandrestore.contactsbackuprestore.shaperipplelibrary.model.Circle;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.ContactUtils;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.Utils;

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
    private ImageView ivProfile;
    TextView tvSimName, tvName, tvLocation, tvNumber;
    private ImageView ivClose;
    /**
     * Gates whether setSuccessData and setFailureData may write tvName. It is reset to false each
     * time a new overlay is built.
     */
    private boolean isGotName = false;
    TextView tvLastCall;
    /**
     * Start of the current call; updateCallTime reads it every second to render the "time ago"
     * text.
     */
    private Date callStartTime;

    
    private final Context mContext;
    private final SwipableDialog swipableDialog;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private final Utils utils;
    private Timer _timer;
    /**
     * Root of the overlay currently inflated by swipableDialog; all view lookups in initView and
     * initRippleView go through it.
     */
    private ViewGroup mView;
    private ShapeRipple ripple;
    /**
     * Held in a field so the response callback can compare RequestType against this instance's
     * response-type constants.
     */
    private GetCallerIdDetail getCallerIdDetail;

    public IncomingCallDialog(Context context) {
        mContext = context;
        swipableDialog = new SwipableDialog(mContext);
        tileProvider = new LetterTileProvider(mContext);
        // Pixel size used for both dimensions of every letter or image tile drawn by
        // setProfileTile.
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        utils = new Utils(mContext);
    }

    /**
     * Returns whether an overlay may be drawn. On API 23 and later without the overlay permission,
     * it opens the system settings page for this package and returns false, so the caller skips
     * building the overlay. Below API 23 it always returns true, and so does a null context.
     */
    public boolean checkDrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext != null && !Settings.canDrawOverlays(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + mContext.getPackageName()));
                // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity,
                // for example when this runs from a service or receiver.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return false;
            }
            return true;
        } else
            return true;
    }

    /**
     * Main entry point for a ringing number. If the overlay is already up, nothing happens, so
     * repeated calls during one call do not stack windows. The call start time is recorded only
     * when the contact lookup returns null and unknown callers are shown.
     */
    public void findNumber(final String phoneNumber, final String countryCode,Date callStartTime) {
        if (swipableDialog != null) {
            if (swipableDialog.isShowing()) {
                return;
            }
        }
        System.out.println(">>>> calling number is::::" + phoneNumber);
        if (CommonUtils.isContactBlocked(phoneNumber)) {
            System.out.println(">>>> calling number is blocked::::");
            try {
                // Hangs up the blocked call. The "Blocked" toast below is shown even if hanging up
                // or notifying throws.
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls()) {
                    sendBlockNotification(mContext, phoneNumber);
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            System.out.println(">>>> calling number is not blocked::::");

            try {
                // A non-null cursor means the number matches a saved contact, so no lookup is
                // needed. A null cursor is treated as an unknown caller.
                Cursor cursor = ContactUtils.checkNumberExist(mContext, phoneNumber);
                if (cursor != null) {
                    cursor.close();
                    swipableDialog.dismissDialog();
                } else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        this.callStartTime=callStartTime;
                        callNumberFindApi(phoneNumber, countryCode);
                    }
                }

            } catch (Exception e) {
                // If the contact check itself fails, the number is treated as unknown and goes
                // through the same preference check.
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(phoneNumber, countryCode);
                } else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }
    /**
     * Same flow as the overload above, except that an empty number returns at once and no call
     * start time is recorded.
     */
    public void findNumber(final String phoneNumber, final String countryCode) {
         try {
            if(TextUtils.isEmpty(phoneNumber))
            {
                return;
            }
        }catch (Exception e)
        {}
        if (swipableDialog != null) {
            if (swipableDialog.isShowing()) {
                return;
            }}
        if (CommonUtils.isContactBlocked(phoneNumber)) {
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls()) {
                    sendBlockNotification(mContext, phoneNumber);
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {

            try {
                Cursor cursor = ContactUtils.checkNumberExist(mContext, phoneNumber);
                if (cursor != null) {
                    cursor.close();
                    swipableDialog.dismissDialog();
                } else {

                    if (PreferenceManager.isShowUnknownCallers()) {
                        callNumberFindApi(phoneNumber, countryCode);
                    }
                }

            } catch (Exception e) {
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(phoneNumber, countryCode);
                } else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }

    private void sendBlockNotification(Context context, String phoneNumber) throws JSONException {

    }

    /**
     * Binds the overlay's views from mView; call it only after swipableDialog.setLayout has
     * inflated the layout. The close button removes the overlay window. Both callers in this file
     * pass false, so the last-call line stays hidden.
     */
    private void initView(boolean showLastCall) {
        ivClose = mView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }
        });
        ivProfile = mView.findViewById(R.id.ivProfile);


        tvName = mView.findViewById(R.id.tvName);
        tvLocation = mView.findViewById(R.id.tvLocation);
        tvNumber = mView.findViewById(R.id.tvNumber);
        tvSimName = mView.findViewById(R.id.tvSimName);
        tvLastCall=mView.findViewById(R.id.tvLastCall);
        if(showLastCall)
        {
            tvLastCall.setVisibility(View.VISIBLE);
            updateCallTime();
        }
        else    tvLastCall.setVisibility(View.GONE);
    }

    /**
     * Posts to the Handler of the calling thread's Looper every 1000 ms. Each run rewrites
     * tvLastCall from callStartTime and then schedules the next run, so updates continue for as
     * long as the runnable keeps being posted.
     */
    protected void updateCallTime() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                String callDuration = CommonUtils.getTimeAgo(callStartTime.getTime());

                tvLastCall.setText(callDuration);
                updateCallTime();
            }
        },1000);


    }

    /**
     * Starts the circular ripple animation around the profile picture, picking at random between
     * the two configured colors. It is stopped once a name is shown.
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
     * Sends the number and country code to GetCallerIdDetail and handles the result
     * asynchronously. Two response formats are recognised by RequestType, and the overlay is
     * created lazily on the first successful response.
     */
    protected void callNumberFindApi(final String number, final String countryCode) {

        System.out.println(">> callNumberFindApi::::" + number);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onFinish(int screenType, String phoneNumber, String contactName) {

                System.out.println(">> callNumberFindApi finished::::");
            }

            @Override
            public void onFailure(String phoneNumber, int flag, String failureResponse, String RequestType) {

            }

            @Override
            public void onSuccess(int flag, Header[] headers, byte[] result, String phoneNumber, String contactName, int screenType, String RequestType) {

                // Decodes the raw response bytes with the platform default charset before JSON
                // parsing.
                String result1 = new String(result);
                System.out.println(">> callNumberFindApi found data::::" + result1 + ":::" + RequestType);


                // Expected shape here: {"status":{"code":"0"},"data":[{"title":...}]}. Code "0"
                // means found, and only the first data entry is used. Any other code, a missing
                // key or an empty array ends in setFailureData.
                if (RequestType.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result1);
                        String name = "";
                        JSONObject status_obj = jsonObject.getJSONObject("status");
                        if (status_obj.getString("code").equalsIgnoreCase("0")) {
                            JSONArray data_array = jsonObject.getJSONArray("data");
                            JSONObject object = data_array.getJSONObject(0);
                            name = object.getString("title");
                            // The overlay is built only when the overlay permission is granted and
                            // no overlay is showing. A second response therefore reuses the
                            // existing views instead of adding another window.
                            if (checkDrawPermission()) {
                                if (swipableDialog != null) {
                                    if (!swipableDialog.isShowing()) {
                                        swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                        mView = swipableDialog.getView();

                                        isGotName = false;
                                        initView(false);
                                        initRippleView();

                                    }
                                }
                            }
                            // The empty image URL sends setSuccessData down the letter-tile path.
                            setSuccessData(contactName, name, "");
                            ripple.stopRipple();
                            // Calls this callback's own onFinish, which only logs.
                            onFinish(0, phoneNumber, contactName);
                        } else {
                            setFailureData();
                        }

                    } catch (Exception e) {
                        setFailureData();
                    }
                } else if (RequestType.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result1);
                        String name = jsonObject.getString("name");
                        String location = jsonObject.getString("address");
                        if (checkDrawPermission()) {
                            if (swipableDialog != null) {
                                if (!swipableDialog.isShowing()) {
                                    swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                    mView = swipableDialog.getView();
                                    isGotName = false;
                                    initView(false);
                                    initRippleView();
                                }
                            }
                        }
                        if (location != null && !location.equalsIgnoreCase("null"))
                            tvLocation.setText(location);
                        tvNumber.setText(utils.getFormattedPhoneNumber(contactName, phoneNumber));
                        // A non-empty contactName from the lookup is shown first. setSuccessData
                        // below then replaces it when a usable name came back.
                        if (contactName != null && !contactName.equalsIgnoreCase("")) {
                            String displayName = contactName;
                            tvName.setText(utils.getFormattedPhoneNumber(displayName, phoneNumber));
                        }
                        setSuccessData(contactName, name, "");
                        ripple.stopRipple();
                        onFinish(0, phoneNumber, contactName);

                    } catch (Exception e) {
                        setFailureData();

                    }

                }
            }

            // Shows the found name, or the formatted number when the name is the literal "null".
            // It then sets the profile picture, loading imageUrl when one is given and otherwise
            // drawing a letter tile. Finally it stores {"name", optional "image"} through
            // PreferenceManager against contactName. Any failure while building or storing that
            // JSON is swallowed.
            public void setSuccessData(String contactName, String name, String imageUrl) {

                if (!isGotName && !name.equalsIgnoreCase("null")) {
                    tvName.setText(name);
                    ripple.stopRipple();
                } else if (!isGotName)
                    tvName.setText(utils.getFormattedPhoneNumber(number, countryCode));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", name);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Glide.with(mContext).load(imageUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException glideException, Object o, Target<Drawable> target, boolean b) {
                                try {
                                    if (name != null) {
                                        String[] NameArprof = name.split(" ");
                                        setProfileTile(NameArprof, 1, ivProfile);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                return false;
                            }
                        }).into(ivProfile);
                        jsonObject.put("image", imageUrl);
                    } else {
                        try {

                            if (name != null) {
                                // Splits the name on single spaces. For example, "Red Fox" gives
                                // ["Red","Fox"], which setProfileTile turns into the tile "RF".
                                String[] Namear = name.split(" ");
                                setProfileTile(Namear, 1, ivProfile);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }

                        } catch (Exception e) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                    PreferenceManager.setSearchedContactsByCall(jsonObject, contactName);
                } catch (Exception e) {

                }
            }

            // When the lookup fails or returns no match, only the formatted number is shown, and
            // only if the overlay views exist and no name has been set.
            public void setFailureData() {
                if (!isGotName && tvName != null)
                    tvName.setText(utils.getFormattedPhoneNumber(number, countryCode));
            }
        });
        getCallerIdDetail.GetData(mContext, countryCode, number, 0);
    }

    /**
     * Draws a profile tile from the words of a name. Two non-empty words give two initials, and
     * one gives a single initial. A first character that is a digit or '+' gives the generic image
     * tile instead. An empty array or any exception shows the default user icon. If the first word
     * is empty, as with "" or " Fox", the image is left unchanged. ival1 is passed to the tile
     * provider as a string.
     */
    private void setProfileTile(String[] NameArr, int ival1, ImageView img) {
        if (NameArr.length > 0) {
            try {
                if (NameArr[0].length() > 0) {
                    char c = NameArr[0].charAt(0);
                    if (!(('0' <= c && c <= '9') || c == '+')) {
                        // Letter tiles use a fresh provider here, while the image-tile branch
                        // below uses the tileProvider field.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile;
                        if (NameArr.length >= 2
                                && (!(NameArr[0].length() <= 0) && !(NameArr[1].length() <= 0))) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(NameArr[0].charAt(0)) + String.valueOf(NameArr[1].charAt(0)), ("" + ival1), tileSize, tileSize);
                        } else {
                            if (NameArr[0] != null && NameArr[0].length() > 0) {
                                letterTile = tileProvider.getLetterTile(String.valueOf(NameArr[0].charAt(0)), ("" + ival1), tileSize, tileSize);
                            } else if (NameArr[1] != null && NameArr[1].length() > 0) {
                                String spacediff = NameArr[1].replaceAll(" ", "");
                                letterTile = tileProvider.getLetterTile(String.valueOf(NameArr[1].charAt(0)), ("" + ival1), tileSize, tileSize);
                            } else {
                                letterTile = tileProvider.getLetterTile("##", ("" + ival1), tileSize, tileSize);
                            }


                        }
                        img.setImageBitmap(letterTile);
                    } else {
                        try {
                            img.setImageBitmap(tileProvider.getImageTile("" + ival1, tileSize, tileSize));
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            img.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                img.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            img.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * Removes the overlay window. The object stays usable, so a later findNumber can show it
     * again.
     */
    public void dismiss() {
        swipableDialog.dismissDialog();

    }


}
