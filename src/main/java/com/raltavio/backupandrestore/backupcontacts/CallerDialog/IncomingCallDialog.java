/*
 * Decides, for an incoming number, whether to hang up, stay silent, or look the caller up and show
 * a floating card with the result. findNumber checks the block list first and then the saved
 * contacts. Only numbers that are not blocked and not matched to a contact reach
 * callNumberFindApi, and only while the show-unknown-callers preference is on. The lookup callback
 * inflates the card through SwipableDialog, binds the views with initView and initRippleView, and
 * then fills in the name, location and avatar. Those view fields stay null until a response
 * inflates the card, and one SwipableDialog is reused whose isShowing flag stops a second card
 * from stacking.
 */
package com.raltavio.backupandrestore.backupcontacts.CallerDialog;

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
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.shaperipplelibrary.ShapeRipple;
import com.raltavio.backupandrestore.backupcontacts.shaperipplelibrary.model.Circle;
import com.raltavio.backupandrestore.backupcontacts.utils.CommonUtils;
import com.raltavio.backupandrestore.backupcontacts.utils.ContactUtils;
import com.raltavio.backupandrestore.backupcontacts.utils.LetterTileProvider;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;
import com.raltavio.backupandrestore.backupcontacts.utils.Utils;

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
    private final Context mContext;
    private ImageView ivClose,ivProfile;
    TextView tvName,tvLocation,tvNumber,tvSimName,tvLastCall;

    private final LetterTileProvider tileProvider;
    private final int tileSize;
    /**
     * Reset to false each time a card is inflated. setSuccessData and setFailureData only
     * overwrite the name line while it is false, and nothing in this class sets it to true.
     */
    private boolean isGotName=false;
    private final Utils utils;
    private ViewGroup mView;
    private Timer _timer;
    /**
     * Set only by the three-argument findNumber; updateCallTime reads it on every tick to render
     * the elapsed-time label.
     */
    private Date callStartTime;
    private GetCallerIdDetail getCallerIdDetail;
    private static int NOTIFICATION_ID=237;
    private ShapeRipple ripple;

    public IncomingCallDialog(Context context) {
        mContext=context;
        swipableDialog = new SwipableDialog(context);
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        utils=new Utils(context);
    }
    /**
     * On API 23 and later, when overlays are not allowed, it opens the system overlay-permission
     * screen and returns false so the caller skips inflating the card. The new-task flag lets that
     * screen start from a context that is not an Activity. It returns true below API 23, when the
     * permission is held, or when the context is null.
     */
    public boolean checkDrawPermission(){
          if (Build.VERSION.SDK_INT >= 23) {
              if(mContext != null){
                  if (!Settings.canDrawOverlays(mContext)) {
                      Intent intent_permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                      intent_permission.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      mContext.startActivity(intent_permission);
                      return false;
                  }
              }
              else {
                  return true;
              }
        } else {
             return true;
          }
        return true;
    }

    /**
     * Returns at once while a card is on screen, so a repeated event for the same call does not
     * start overlapping lookups.
     */
    public void findNumber(String num, String cn, Date object_last_call) {
        if(swipableDialog != null && swipableDialog.isShowing()){
            return;
        }
        final String number = num;
        final String countryCode = cn;
        System.out.println(">>>> calling number is::::" + number);
        // A blocked number is hung up and any card is removed. The toast sits outside the try, so
        // it still appears when the disconnect throws.
        if (CommonUtils.isContactBlocked(number)) {
            System.out.println(">>>> calling number is blocked::::");
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if(PreferenceManager.isSendNotificatoinsOfBlockedCalls()){
                    sendBlockNotification(mContext, number);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            System.out.println(">>>> calling number is not blocked::::");
            try {
                // A non-null match means the caller is a saved contact and needs no card.
                // dismissDialog does nothing when no card was ever inflated.
                if (ContactUtils.checkNumberExist(mContext,number) != null) {
                    swipableDialog.dismissDialog();
                    return;
                } else {
                    if(PreferenceManager.isShowUnknownCallers()){
                        // The call time is stored only on the lookup path, where the card can show
                        // how long ago the call started.
                        callStartTime = object_last_call;
                        callNumberFindApi(number, countryCode);
                    }
                }
            } catch (Exception e) {
                // If the contact check throws, the number is treated as unknown: it is looked up
                // when the preference allows, otherwise any card is cleared.
                if(PreferenceManager.isShowUnknownCallers()){
                    callNumberFindApi(number, countryCode);
                }else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }
    /**
     * Same flow as the three-argument version, except that it first rejects an empty number and
     * never sets callStartTime.
     */
    public void findNumber(String num, String cn) {
        final String number = num;
        final String countryCode = cn;
        try {
            // TextUtils.isEmpty treats null as empty, so both a null and a "" number end here.
            if(TextUtils.isEmpty(number)) {
                return;
            }
        }catch (Exception e){
            
        }
        if(swipableDialog != null && swipableDialog.isShowing()){
            return;
        }

        if (CommonUtils.isContactBlocked(number)) {
            try {
                CommonUtils.disconnectPhoneItelephony(mContext);
                swipableDialog.dismissDialog();
                if(PreferenceManager.isSendNotificatoinsOfBlockedCalls()){
                    sendBlockNotification(mContext, number);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            Toast.makeText(mContext, "Blocked", Toast.LENGTH_SHORT).show();
        } else {
            try {
                if (ContactUtils.checkNumberExist(mContext,number) != null) {
                    swipableDialog.dismissDialog();
                    return;
                } else {
                    if(PreferenceManager.isShowUnknownCallers()){
                        callNumberFindApi(number, countryCode);
                    }
                }
            } catch (Exception e) {
                if(PreferenceManager.isShowUnknownCallers()){
                    callNumberFindApi(number, countryCode);
                }else {
                    swipableDialog.dismissDialog();
                }
            }
        }
    }

    private void sendBlockNotification(final Context context, final String number) throws JSONException {

    }

    /**
     * Must run after mView has been taken from SwipableDialog.getView, because every lookup reads
     * mView. When showTost is true it shows the last-call label and starts the one-second refresh;
     * both callers in this class pass false, so the label stays hidden.
     */
    private void initView(boolean showTost) {
        ivClose = mView  .findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
         ivProfile = mView  .findViewById(R.id.ivProfile);
         tvName= mView  .findViewById(R.id.tvName);
         tvLocation= mView  .findViewById(R.id.tvLocation);
         tvNumber= mView  .findViewById(R.id.tvNumber);
         tvSimName= mView  .findViewById(R.id.tvSimName);
         tvLastCall= mView  .findViewById(R.id.tvLastCall);
        if(showTost) {
            tvLastCall.setVisibility(View.VISIBLE);
            updateCallTime();
        }else {
            tvLastCall.setVisibility(View.GONE);

        }
    }

    /**
     * Each run posts itself again 1000 ms later, so once started it keeps rewriting the label with
     * CommonUtils.getTimeAgo applied to callStartTime.
     */
    protected void updateCallTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               String time =  CommonUtils.getTimeAgo(callStartTime.getTime());
               tvLastCall.setText(time);
                updateCallTime();
            }
        },1000);
    }

    /**
     * The ripple picks its colours at random from the two resource colours listed here. The
     * success paths stop it once a name has been shown.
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
     * The callback is attached before GetData is called, so the response has a handler. The
     * callback branches on the responce tag, compared with constants on GetCallerIdDetail, to tell
     * which service answered.
     */
    protected void callNumberFindApi(String number, String countryCode) {
        System.out.println(">> callNumberFindApi::::"+number);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String number, int mPosition, String responce) {
                String resp = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::"+resp+":::"+responce);
                // This service is expected to return
                // {"status":{"code":...},"data":[{"title":...}]}. Only code "0" takes the first
                // title as the name; any other code, a missing key or a parse error ends in
                // setFailureData.
                if(responce.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject object = new JSONObject(resp);
                        JSONObject obstatus = object.getJSONObject("status");
                        if (obstatus.getString("code").equalsIgnoreCase("0")) {
                            JSONArray dataArr = object.getJSONArray("data");
                            JSONObject dataOb = dataArr.getJSONObject(0);
                            final String name = dataOb.getString("title");
                            // The card is inflated only when overlays are allowed and no card is
                            // showing, so addView never runs twice for one lookup.
                            if(checkDrawPermission()) {
                            if (swipableDialog != null && !swipableDialog.isShowing()){
                                swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                mView = swipableDialog.getView();
                                isGotName = false;
                                initView(false);
                                initRippleView();
                            }
                        }
                            // If no card was ever inflated, tvName is still null, so
                            // setSuccessData throws. The catch below then sends the flow to
                            // setFailureData, which skips the update because tvName is null.
                            setSuccessData(number, name, "");
                            ripple.stopRipple();
                            onFinish(0,countryCode,number);
                        } else {
                            setFailureData();
                        }
                        return;
                    } catch (Exception e2) {
                        setFailureData();
                    }
                }else if(responce.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)){
                    try {
                        JSONObject ob = new JSONObject(resp);
                        final String name = ob.getString("name");
                        final String address = ob.getString("address");

                        if(checkDrawPermission()) {
                            if (swipableDialog != null && !swipableDialog.isShowing()){
                                    swipableDialog.setLayout(R.layout.incoming_dialog_layout);
                                    mView = swipableDialog.getView();
                                 isGotName = false;
                                initView(false);
                                initRippleView();
                            }
                        }

                            // The check compares with the text "null" as well as Java null,
                            // because a JSON null read through getString comes back as that text.
                            if (address != null && !address.equalsIgnoreCase("null")) {
                                tvLocation.setText(address);
                            }
                        // The number line and the name line both get the formatted number first.
                        // setSuccessData then replaces the name line unless the name reads "null".
                        tvNumber.setText(utils.getFormattedPhoneNumber(number, countryCode));
                        if (!(number == null || number.equalsIgnoreCase(""))) {
                            tvName.setText(utils.getFormattedPhoneNumber(number, countryCode));
                        }
                            setSuccessData(number, name, "");
                            ripple.stopRipple();
                            onFinish(0, countryCode, number);
                    }catch(Exception e2){
                            setFailureData();
                        }
                }
            }

            @Override
            public void onFailure(String errorResponse, int mPosition, String mNumber, String mCountryCode) {

            }

            @Override
            public void onFinish(int mPosition, String mCountryCode, String mNumber) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            // Shows the name unless it reads "null" or isGotName is set; for a "null" name it
            // shows the formatted number, but only while isGotName is false. It then stores
            // {"name", and "image" when one was given} under searchedNumber, and any exception
            // skips that save. Both callers pass an empty mainImage, so the avatar comes from the
            // letter-tile branch.
            public void setSuccessData(String searchedNumber, String name, String mainImage) {
                if (isGotName || name.equalsIgnoreCase("null")) {
                    if (!isGotName) {
                        tvName.setText(utils.getFormattedPhoneNumber(number, countryCode));
                    }
                } else {
                    tvName.setText(name);
                    ripple.stopRipple();
                }
                JSONObject data_obj = new JSONObject();
                try {
                    data_obj.put("name", name);
                    if (!TextUtils.isEmpty(mainImage)) {
                        // A remote image is loaded with Glide. If the load fails, a letter tile
                        // built from the name is shown in its place.
                        Glide.with(mContext).load(mainImage).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                try {
                                    if (name != null) {
                                        String[] split = name.split(" ");
                                        setProfileTile(split, 1, ivProfile);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e2) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                // Returning true keeps Glide from replacing the tile that has
                                // just been set.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                // Returning false lets Glide place the loaded drawable into
                                // ivProfile itself.
                                return false;
                            }
                        }).into(ivProfile);
                        data_obj.put("image",mainImage);
                    } else {
                        try {
                            // For example, the name "Alpha Beta" splits into ["Alpha","Beta"] and
                            // gets an "AB" tile.
                            if (name != null) {
                                String[] split = name.split(" ");
                                setProfileTile(split, 1, ivProfile);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e3) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                    PreferenceManager.setSearchedContactsByCall(data_obj,searchedNumber);
                } catch (Exception ex) {

                }
            }
            // Falls back to the formatted number. The null check covers a lookup that ended before
            // any card was inflated.
            public void setFailureData() {
                if (!isGotName && tvName != null) {
                    tvName.setText(utils.getFormattedPhoneNumber(number, countryCode));
                }
            }
        });
        getCallerIdDetail.GetData(mContext,countryCode,number,0);
    }
    /**
     * Chooses an avatar from the words of a name. When the first word starts with a digit or '+',
     * it shows the provider's image tile keyed by request_type. Otherwise it builds a letter tile:
     * ["Alpha","Beta"] gives "AB" and ["Alpha"] gives "A". An empty first word, as from " Beta"
     * splitting into ["", "Beta"], fails the length check, so the image is left unchanged. Any
     * exception shows the default user icon.
     */
    private void setProfileTile(String[] namear, int request_type, ImageView imageView) {
        if (namear.length > 0) {
            try {
                if (namear[0].length() > 0) {
                    char cX = namear[0].charAt(0);
                    if (('0' <= cX && cX <= '9') || cX == '+') {
                        try {
                            imageView.setImageBitmap( tileProvider.getImageTile(request_type + "", tileSize, tileSize));
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap;
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        // Fewer than two words, or an empty second word, leads to a single-initial
                        // tile.
                        if (namear.length < 2 || namear[0].length() <= 0 || namear[1].length() <= 0) {
                            if (namear[0] == null || namear[0].length() <= 0) {
                                if (namear[1] == null || namear[1].length() <= 0) {
                                    bitmap = tileProvider.getLetterTile("##", request_type + "", tileSize, tileSize);
                                } else {
                                    namear[1].replaceAll(" ", "");
                                    bitmap = tileProvider.getLetterTile(String.valueOf(namear[1].charAt(0)), request_type + "", tileSize, tileSize);
                                }
                            } else {
                                bitmap = tileProvider.getLetterTile(String.valueOf(namear[0].charAt(0)), request_type + "", tileSize, tileSize);
                            }
                        } else {
                            bitmap = tileProvider.getLetterTile(String.valueOf(namear[0].charAt(0)) + String.valueOf(namear[1].charAt(0)), request_type + "", tileSize, tileSize);
                        }
                        imageView.setImageBitmap( bitmap);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }
    /**
     * Also wired to the card's close button in initView.
     */
    public void dismiss() {
        swipableDialog.dismissDialog();
    }
}
