/*
 * Decides what to do when a call arrives from a number and, for unknown callers, shows the lookup
 * result in an overlay. A blocked number is disconnected and a "Blocked" toast is shown. A number
 * found in the contacts closes the overlay. Any other number, when the preference allows, is
 * looked up through GetCallerIdDetail. That lookup's callback inflates the overlay through
 * SwipableDialog (only after checkDrawPermission succeeds), binds the views with initView and
 * fills the name, number, location and avatar. The inflated view, the text views and isGotName are
 * shared between these steps, so views are bound only after the layout has been inflated.
 */
package com.raltavio.backupandrestore.contactbackupbackup.CallerDialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.shaperipplelibrary.ShapeRipple;
import com.raltavio.backupandrestore.contactbackupbackup.shaperipplelibrary.model.Circle;
import com.raltavio.backupandrestore.contactbackupbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupbackup.utils.ContactUtils;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactbackupbackup.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomingCallDialog {

    /**
     * One overlay per instance; its isShowing flag makes both findNumber variants skip a new
     * lookup while a result is on screen.
     */
    private final SwipableDialog swipableDialog;
    private final LetterTileProvider tileProvider;
    /**
     * Side length in pixels of the square avatar tiles, read from the letter_tile_size dimension.
     */
    private final int tileSize;
    private final Context mContext;
    private final Utils utils;
    private Timer _timer;
    private ImageView ivProfile;
    private ImageView ivClose;
    TextView tvName, tvNumber, tvLocation, tvSimName, tvLastCall;
    private GetCallerIdDetail getCallerIdDetail;
    /**
     * When true, setSuccessData and setFailureData leave tvName unchanged; it is reset to false
     * each time a fresh layout is inflated.
     */
    private boolean isGotName = false;
    /**
     * Root of the inflated overlay; it stays null until a lookup callback calls setLayout, so the
     * view fields below are unset until then.
     */
    private ViewGroup mView;
    private static int NOTIFICATION_ID = 237;
    private ShapeRipple ripple;
    /**
     * Set only by the three-argument findNumber and read by updateCallTime to compute the
     * elapsed-time label.
     */
    private Date callStartTime;

    public IncomingCallDialog(Context context) {
        mContext = context;
        swipableDialog = new SwipableDialog(context);
        tileProvider = new LetterTileProvider(context);
        final Resources res = context.getResources();
        tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
        utils = new Utils(context);
    }

    /**
     * On API 23 and later, with a context, returns whether overlays are allowed; if they are not,
     * it opens the system overlay-permission screen for this package and returns false. Older
     * versions and a null context count as granted, because the runtime grant does not apply
     * there.
     */
    public boolean checkDrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext != null) {
                if (Settings.canDrawOverlays(mContext)) {
                    return true;
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                    // NEW_TASK is required when starting an activity from a context that may not
                    // be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns at once while the overlay is showing, so only one lookup runs per shown dialog. Only
     * the path for unknown callers stores callStartTime before starting the lookup.
     */
    public void findNumber(final String number, final String phoneISO, final Date callStartTime) {
        if (swipableDialog != null && swipableDialog.isShowing()) {
            return;
        }

        System.out.println(">>>> calling number is::::" + number);

        if (CommonUtils.isContactBlocked(number)) {
            System.out.println(">>>> calling number is blocked::::");
            // Disconnect, dismissal and the optional notification share one try block, so a
            // failure in any of them is printed and the toast is still shown.
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if (PreferenceManager.isSendNotificatoinsOfBlockedCalls()) {
                    sendBlockNotification(mContext, number);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            System.out.println(">>>> calling number is not blocked::::");
            try {
                if (ContactUtils.checkNumberExist(mContext, number) != null) {
                    swipableDialog.dismissDialog();
                } else {
                    if (PreferenceManager.isShowUnknownCallers()) {
                        this.callStartTime = callStartTime;
                        callNumberFindApi(number, phoneISO);
                    }
                }
            } catch (Exception e) {
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(number, phoneISO);
                } else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }

    private void sendBlockNotification(Context context, String number) throws JSONException {
    }

    /**
     * Follows the same flow as the three-argument variant but never records a call start time. It
     * returns early for a null or empty number, since TextUtils.isEmpty is true for both.
     */
    public void findNumber(final String number, final String phoneISO) {
        try {
            if (TextUtils.isEmpty(number)) {
                return;
            }
        } catch (Exception e) {

        }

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
                        callNumberFindApi(number, phoneISO);
                    }
                }
            } catch (Exception e) {
                if (PreferenceManager.isShowUnknownCallers()) {
                    callNumberFindApi(number, phoneISO);
                } else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }

    /**
     * Must run after setLayout has filled mView, because every lookup here goes through it. The
     * close button dismisses the overlay. Passing true also starts the once-per-second
     * elapsed-time refresh, which needs callStartTime to be set; the callers shown pass false.
     */
    private void initView(boolean islastCallVisible) {
        ivClose = mView.findViewById(R.id.ivClose);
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


        if (islastCallVisible) {
            tvLastCall.setVisibility(View.VISIBLE);
            updateCallTime();
        } else {
            tvLastCall.setVisibility(View.GONE);
        }

    }

    protected void updateCallTime() {
        // Refreshes the elapsed time label every second
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String tme = CommonUtils.getTimeAgo(callStartTime.getTime());
                tvLastCall.setText(tme);
                updateCallTime();
            }
        }, 1000);
    }

    /**
     * Starts a circular ripple whose colours are picked at random from two theme colours; the
     * lookup callbacks stop it once a name is shown.
     */
    protected void initRippleView() {
        ripple = mView.findViewById(R.id.ripple);
        ripple.setRippleShape(new com.raltavio.backupandrestore.contactbackupbackup.shaperipplelibrary.model.Circle());
        ripple.setEnableRandomColor(true);
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(mContext, R.color.swipe_color1));
        colors.add(ContextCompat.getColor(mContext, R.color.swipe_color2));
        ripple.setRippleRandomColors(colors);
        ripple.startRipple();
    }

    /**
     * Creates a new GetCallerIdDetail for each call and replaces the field. The callback tells the
     * two services' responses apart by apiName and parses each one differently.
     */
    protected void callNumberFindApi(final String Number, final String countryCode) {
        System.out.println(">> callNumberFindApi::::" + Number);

        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String phoneNumber, String countryCode, int action, String apiName) {
                String response = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::" + response + ":::" + apiName);


                // Expects a body such as {"status":{"code":"0"},"data":[{"title":"Acme"}]}, which
                // yields the name Acme from the first data entry. Any other code, or a parse
                // error, falls back to showing the formatted number.
                if (apiName.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getJSONObject("status").getString("code");
                        if (status.equalsIgnoreCase("0")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            String name = jsonArray.getJSONObject(0).getString("title");

                            // The overlay is inflated only when permission is granted and no
                            // overlay is already showing; an existing overlay is reused as is.
                            if (checkDrawPermission()) {
                                if (swipableDialog != null && !swipableDialog.isShowing()) {
                                    swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                    mView = swipableDialog.getView();
                                    isGotName = false;
                                    initView(false);
                                    initRippleView();
                                }
                            }
                            // The first argument is the key under which setSuccessData saves the
                            // found name.
                            setSuccessData(countryCode, name, "");
                            ripple.stopRipple();
                            onFinish(0, phoneNumber, countryCode);

                        } else {
                            setFailureData();
                        }
                    } catch (Exception e) {
                        setFailureData();
                    }
                } else if (apiName.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String name = jsonObject.getString("name");
                        String location = jsonObject.getString("address");

                        if (checkDrawPermission()) {
                            if (swipableDialog != null && !swipableDialog.isShowing()) {
                                swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                mView = swipableDialog.getView();
                                isGotName = false;
                                initView(false);
                                initRippleView();
                            }
                        }

                        // org.json returns the text "null" for a JSON null, so that value is
                        // skipped instead of being shown as a location.
                        if (location != null && !location.equalsIgnoreCase("null")) {
                            tvLocation.setText(location);
                        }

                        tvNumber.setText(utils.getFormattedPhoneNumber(countryCode, phoneNumber));
                        // With a country code, tvName first shows the formatted number;
                        // setSuccessData then replaces it with the name unless the name is "null".
                        if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                            tvName.setText(utils.getFormattedPhoneNumber(countryCode, phoneNumber));
                        }
                        setSuccessData(countryCode, name, "");
                        ripple.stopRipple();
                        onFinish(0, phoneNumber, countryCode);

                    } catch (Exception e) {
                        setFailureData();
                    }

                }
            }

            @Override
            public void onFailure(String phoneNumber, int type, String countryCode, String error) {

            }

            @Override
            public void onFinish(int type, String phoneNumber, String countryCode) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            // Shows the name, or the formatted number when the name is the text "null". It then
            // sets the avatar: an image URL is loaded through Glide, falling back to a letter tile
            // if loading fails, and an empty image goes straight to a letter tile. Finally it
            // saves {"name", "image"} through PreferenceManager under the first argument. Any
            // exception is swallowed.
            public void setSuccessData(String phoneNumber, String name, String image) {
                if (!isGotName && !name.equalsIgnoreCase("null")) {
                    tvName.setText(name);
                    ripple.stopRipple();
                } else {
                    if (!isGotName) {
                        tvName.setText(utils.getFormattedPhoneNumber(Number, countryCode));
                    }
                }

                JSONObject contactObject = new JSONObject();
                try {
                    contactObject.put("name", name);
                    if (!TextUtils.isEmpty(image)) {
                        Glide.with(mContext)
                                .load(image)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                        try {
                                            if (name != null) {
                                                final String[] nameList = name.split(" ");
                                                setProfileTile(nameList, 1, ivProfile);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception ex) {
                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                        // Returning false lets Glide go on with its default
                                        // failure handling on the target after the tile has been
                                        // set.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                        return false;
                                    }
                                }).into(ivProfile);
                        contactObject.put("image", image);
                    } else {
                        try {
                            if (name != null) {
                                final String[] nameList = name.split(" ");
                                setProfileTile(nameList, 1, ivProfile);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                    PreferenceManager.setSearchedContactsByCall(contactObject, phoneNumber);
                } catch (Exception e) {
                }
            }

            // Used whenever a response cannot be used; it shows the formatted number, but only if
            // the views were bound.
            public void setFailureData() {
                if (!isGotName && tvName != null) {
                    tvName.setText(utils.getFormattedPhoneNumber(Number, countryCode));
                }
            }
        });
        getCallerIdDetail.GetData(mContext, countryCode, Number,0);
    }

    /**
     * Chooses the avatar from the words of a name. If the first word starts with a digit or '+',
     * an image tile keyed by type is used. Otherwise a letter tile is built from the initials:
     * "Blue Sky" gives "BS" and "Blue" gives "B". An empty word array, for example from splitting
     * " ", or any exception, gives the default icon. An empty first word, for example from a name
     * that starts with a space, leaves the image unchanged.
     */
    private void setProfileTile(String[] nameList, int type, ImageView ivProfile) {
        if (nameList.length > 0) {
            try {
                if (nameList[0].length() > 0) {
                    final char firstLetter = nameList[0].charAt(0);
                    if ('0' <= firstLetter && firstLetter <= '9' || firstLetter == '+') {
                        try {
                            ivProfile.setImageBitmap(tileProvider.getImageTile(type + "", tileSize, tileSize));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap = null;
                        final LetterTileProvider letterTileProvider = new LetterTileProvider(mContext);

                        if (nameList.length >= 2 && nameList[0].length() > 0 && nameList[1].length() > 0) {
                            bitmap = letterTileProvider.getLetterTile(String.valueOf(nameList[0].charAt(0)) + String.valueOf(nameList[1].charAt(0)), "" + type, tileSize, tileSize);
                        } else if (nameList[0] != null && nameList[0].length() > 0) {
                            bitmap = letterTileProvider.getLetterTile(String.valueOf(nameList[0].charAt(0)), "" + type, tileSize, tileSize);
                        } else if (nameList[1] != null && nameList[1].length() > 0) {
                            String substring = nameList[1];
                            substring = substring.replaceAll(" ", "");
                            bitmap = letterTileProvider.getLetterTile(String.valueOf(substring.charAt(0)), "" + type, tileSize, tileSize);
                        } else {
                            bitmap = letterTileProvider.getLetterTile("##", "" + type, tileSize, tileSize);
                        }
                        ivProfile.setImageBitmap(bitmap);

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
     * Used by the close button. It delegates to SwipableDialog, which ignores the call when
     * nothing was added.
     */
    public void dismiss() {
        swipableDialog.dismissDialog();
    }

}
