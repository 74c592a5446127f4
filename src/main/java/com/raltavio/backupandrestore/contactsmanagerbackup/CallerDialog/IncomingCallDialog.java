/*
 * Shows a floating caller-ID card for incoming calls and handles blocked numbers. Either
 * findNumber overload returns at once while the card is up, hangs up and toasts for a blocked
 * number, and closes the card for a number saved in contacts. An unknown caller, when the
 * preference allows, goes to callNumberFindApi, which asks GetCallerIdDetail for the number. A
 * parsed reply inflates the layout into SwipableDialog (after the overlay permission check), binds
 * the view fields through initView and fills name, number, location and a letter tile. The
 * looked-up name is also saved through PreferenceManager. The response handlers write to the view
 * fields that initView sets, so the card must be inflated before they run.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.CallerDialog;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.shaperipplelibrary.ShapeRipple;
import com.raltavio.backupandrestore.contactsmanagerbackup.shaperipplelibrary.model.Circle;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.ContactUtils;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomingCallDialog {
    private final Context mContext;
    /**
     * Overlay window that hosts the card; its isShowing flag gates both findNumber overloads and
     * the inflate step in the response handlers.
     */
    private final SwipableDialog swipableDialog;
    /**
     * Letter tiles are drawn square, tileSize by tileSize pixels, from the letter_tile_size
     * dimension.
     */
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private final Utils utils;
    private ImageView ivClose;
    private ImageView ivProfile;
    TextView tvName;
    TextView tvLocation;
    TextView tvNumber;
    TextView tvSimName;

    TextView tvLastCall;
    private ViewGroup mView;
    private ShapeRipple ripple;
    /**
     * Reset to false whenever a new card is inflated; while it is false, setSuccessData and
     * setFailureData may overwrite tvName.
     */
    private boolean isGotName = false;
    private static int NOTIFICATION_ID = 237;
    /**
     * Set only by the three-argument findNumber for unknown callers, and read once a second by
     * updateCallTime.
     */
    private Date callStartTime;

    public IncomingCallDialog(Context context) {
        mContext = context;
        swipableDialog = new SwipableDialog(context);
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        utils = new Utils(context);

    }

    /**
     * On API 23 and above without overlay permission, opens the system overlay-permission screen
     * for this package and returns false. Below API 23, or with a null context, it returns true.
     */
    public boolean checkDrawPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext != null) {
                if (!Settings.canDrawOverlays(mContext)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mContext.getPackageName()));
                    // A new-task flag is required when starting an activity from a context that
                    // may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Same flow as the two-argument overload, but it records date as callStartTime before an API
     * lookup and does not check for an empty number.
     */
    public void findNumber(String Number, String country, Date date) {
        // Returning while the card is up keeps repeated call-state events from stacking a second
        // overlay window.
        if (swipableDialog != null) {
            if (swipableDialog.isShowing()) {

                return;
            }
        }
        System.out.println(">>>> calling number is::::" + Number);
        // Blocked path: end the call, close any card and optionally notify. The toast shows even
        // if the hang-up threw, because the catch only logs.
        if (CommonUtils.isContactBlocked(Number)) {
            System.out.println(">>>> calling number is blocked::::");
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);

                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls())
                    sendBlockNotification(mContext, Number);
            } catch (Exception ex) {

                ex.printStackTrace();
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            System.out.println(">>>> calling number is not blocked::::");
            try {
                // A non-null result means the caller is a saved contact, so no caller-ID card is
                // needed.
                String savedContactName = ContactUtils.checkNumberExist(mContext, Number);
                if (savedContactName != null)
                    swipableDialog.dismissDialog();
                else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        this.callStartTime = date;
                        callNumberFindApi(Number, country);
                    }

                }
            } catch (Exception ex) {
                // If the contact lookup throws, the API lookup still runs when unknown callers are
                // enabled; otherwise the card is closed.
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(Number, country);
                } else {
                    swipableDialog.dismissDialog();
                }
            }

        }
    }

    public void findNumber(String Number, String country) {
        try {
            // TextUtils.isEmpty treats null as empty, so both null and "" stop here.
            if (TextUtils.isEmpty(Number)) return;
        } catch (Exception ex) {

        }
        if (swipableDialog != null) {
            if (swipableDialog.isShowing()) {

                return;
            }
        }
        if (CommonUtils.isContactBlocked(Number)) {
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);

                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls())
                    sendBlockNotification(mContext, Number);
            } catch (Exception ex) {

                ex.printStackTrace();
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            try {
                String savedContactName = ContactUtils.checkNumberExist(mContext, Number);
                if (savedContactName != null)
                    swipableDialog.dismissDialog();
                else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        callNumberFindApi(Number, country);
                    }

                }
            } catch (Exception ex) {
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(Number, country);
                } else {
                    swipableDialog.dismissDialog();
                }
            }

        }

    }

    private void sendBlockNotification(Context context, String number) throws JSONException {
    }

    /**
     * Binds the view fields from mView, which must already hold swipableDialog.getView(). The
     * close button dismisses the overlay. Passing true shows tvLastCall and starts the one-second
     * refresh; the callers in this class pass false.
     */
    private void initView(boolean isBlock) {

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
        if (isBlock) {
            tvLastCall.setVisibility(View.VISIBLE);
            updateCallTime();
        } else {
            tvLastCall.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the Looper of the calling thread a task that writes the time since callStartTime
     * into tvLastCall and then calls this method again. The text therefore refreshes about once a
     * second for as long as the chain runs, and callStartTime must be non-null.
     */
    protected void updateCallTime() {

        new Handler().postDelayed(new Runnable() {
            public void run() {

                String audioTime = CommonUtils.getTimeAgo(callStartTime.getTime());
                tvLastCall.setText(audioTime);
                updateCallTime();

            }
        }, 1000);


    }

    /**
     * Circle ripples in random colours picked from the two swipe colours; the ripple runs until a
     * name is shown.
     */
    protected void initRippleView() {
        ripple = (ShapeRipple) mView.findViewById(R.id.ripple);
        ripple.setRippleShape(new Circle());
        ripple.setEnableRandomColor(true);
        List<Integer> colorsList = new ArrayList<>();
        colorsList.add(ContextCompat.getColor(mContext, R.color.swipe_color1));
        colorsList.add(ContextCompat.getColor(mContext, R.color.swipe_color2));
        ripple.setRippleRandomColors(colorsList);
        ripple.startRipple();
    }

    /**
     * A new GetCallerIdDetail is made per lookup and kept in a field, so the listener can compare
     * responseFrom with its response constants. The callback's number and name come from that
     * helper.
     */
    protected void callNumberFindApi(final String Number, final String countryCode) {
        System.out.println(">> callNumberFindApi::::" + Number);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, final String number, final String name, int retryOrder, String responseFrom) {
                // The body is decoded with the platform default charset before it is parsed as
                // JSON.
                final String response = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::" + response + ":::" + responseFrom);
                if (responseFrom.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Whoshat format: status.code "0" means a hit, and the name is the title
                        // of the first data entry. For example,
                        // {"status":{"code":"0"},"data":[{"title":"Alpha"}]} gives name1 "Alpha".
                        String code = object.getJSONObject("status").getString("code");
                        if (code.equalsIgnoreCase("0")) {
                            String name1 = object.getJSONArray("data").getJSONObject(0).getString("title");
                            // The card is inflated only when overlay permission is held and no
                            // card is showing, so a later reply fills the card that is already
                            // open.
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
                            // An empty image string sends setSuccessData down the letter-tile path
                            // instead of Glide.
                            setSuccessData(name, name1, "");
                            ripple.stopRipple();
                            onFinish(0, number, name);

                        } else {
                            // Any non-zero code shows the formatted caller number as the name.
                            setFailureData();

                        }
                    } catch (Exception e) {

                        setFailureData();
                    }
                } else if (responseFrom.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {

                    try {
                        JSONObject object = new JSONObject(response);
                        // getString throws when "name" or "address" is absent, which sends control
                        // to setFailureData.
                        String name1 = object.getString("name");
                        String location = object.getString("address");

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

                        // org.json returns a JSON null as the text "null", so that text is
                        // filtered out as well as a real null.
                        if (location != null) {
                            if (!location.equalsIgnoreCase("null")) {
                                tvLocation.setText(location);
                            }
                        }
                        // tvNumber and tvName are formatted from the callback's name and number
                        // values; setSuccessData may then replace tvName with name1.
                        tvNumber.setText(utils.getFormattedPhoneNumber(name, number));
                        if (name != null) {
                            if (!name.equalsIgnoreCase(""))
                                tvName.setText(utils.getFormattedPhoneNumber(name, number));
                        }
                        setSuccessData(name, name1, "");
                        ripple.stopRipple();
                        onFinish(0, number, name);

                    } catch (Exception e) {

                        setFailureData();
                    }
                }


            }


            // Picks the display name: name1 unless it is the text "null", otherwise the caller
            // number formatted with the country code. It then sets the picture, loading
            // profileImage with Glide (tile on failure) or drawing a tile from the words of name1.
            // Finally it stores {"name": name1} plus "image" when a URL was given, keyed by name,
            // through PreferenceManager. Any exception is swallowed.
            public void setSuccessData(String name, String name1, String profileImage) {
                if (!isGotName && !name1.equalsIgnoreCase("null")) {
                    tvName.setText(name1);
                    ripple.stopRipple();
                } else if (!isGotName) {
                    tvName.setText(utils.getFormattedPhoneNumber(Number, countryCode));
                }
                JSONObject object = new JSONObject();

                try {
                    object.put("name", name1);
                    if (!TextUtils.isEmpty(profileImage)) {
                        Glide.with(mContext)
                                .load(profileImage)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            if (name1 != null) {

                                                String[] splitname = name1.split(" ");
                                                setProfileTile(splitname, 1, ivProfile);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                            }
                                        } catch (Exception ex) {
                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                        }
                                        // Returning false leaves Glide to finish its own failure
                                        // handling on the target after the tile is set.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {


                                        return false;
                                    }
                                })
                                .into(ivProfile);
                        object.put("image", profileImage);
                    } else {
                        try {
                            if (name1 != null) {

                                String[] splitname = name1.split(" ");
                                setProfileTile(splitname, 1, ivProfile);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);

                            }
                        } catch (Exception ex) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);

                        }
                    }


                    PreferenceManager.setSearchedContactsByCall(object, name);
                } catch (Exception ex) {

                }

            }

            // Falls back to the formatted caller number as the name, but only once the views exist
            // and no name has been taken.
            public void setFailureData() {
                if (!isGotName && tvName != null)
                    tvName.setText(utils.getFormattedPhoneNumber(Number, countryCode));
            }

            @Override
            public void onFailure(String error, int statusCode, String responseFrom, String number) {


            }

            @Override
            public void onFinish(int retryOrder, String number, String name) {
                System.out.println(">> callNumberFindApi finished::::");

            }

        });
        // Starts the lookup with retry order 0; results arrive through the interface above.
        getCallerIdDetail.GetData(mContext, countryCode, Number, 0);
    }

    /**
     * Draws a profile tile from the words of a name. A leading digit or '+' gives the provider's
     * image tile keyed by onResourceFailedImage as text. Otherwise it uses initials: "Alpha Beta"
     * gives "AB" and "Alpha" gives "A". Any exception or an empty array shows the default icon.
     * When the first word is empty, as for a name starting with a space, the image view is left
     * unchanged.
     */
    private void setProfileTile(String[] splitname, int onResourceFailedImage, ImageView imageView) {

        if (splitname.length > 0) {
            try {
                if (splitname[0].length() > 0) {

                    char a1 = splitname[0].charAt(0);
                    if ('0' <= a1 && a1 <= '9' || a1 == '+') {

                        try {
                            Bitmap bitmap = tileProvider.getImageTile(onResourceFailedImage + "", tileSize, tileSize);
                            imageView.setImageBitmap(bitmap);
                        } catch (Exception ex) {

                            ex.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        // A local provider shadows the field for the initials branch.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap bitmap;
                        if (splitname.length >= 2 && splitname[0].length() > 0 && splitname[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(splitname[0].charAt(0)) + String.valueOf(splitname[1].charAt(0)), onResourceFailedImage + "", tileSize, tileSize);

                        } else if (splitname[0] != null && splitname[0].length() > 0) {

                            bitmap = tileProvider.getLetterTile(String.valueOf(splitname[0].charAt(0)), onResourceFailedImage + "", tileSize, tileSize);
                        } else if (splitname[1] != null && splitname[1].length() > 0) {
                            splitname[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(splitname[1].charAt(0)), onResourceFailedImage + "", tileSize, tileSize);
                        } else {

                            bitmap = tileProvider.getLetterTile("##", onResourceFailedImage + "", tileSize, tileSize);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }


    private Timer _timer;
    private GetCallerIdDetail getCallerIdDetail;

    /**
     * Removes the overlay through SwipableDialog; SwipableDialog's isShowing flag is cleared only
     * if the removal succeeds.
     */
    public void dismiss() {
        swipableDialog.dismissDialog();
    }
}
