package com.renvizo.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base view for displaying ads. When marked as interstitial, a loaded ad is
 * shown full-screen in a dialog with a close button and an optional
 * auto-close countdown message.
 */

abstract class BaseAdView extends BaseAdViewCore {
    private String TAG = "BaseAdView";
    private Context mContext;
    RelativeLayout mMainLayout;

    /**
     * Field represents the remaining seconds until the dialog is closed
     * automatically
     */
    private Integer mCloseTime;

    /**
     * Field represents the Dialog
     */
    private Dialog mDialog;

    /**
     * Field represents the text message showing the auto close countdown
     */
    private TextView mMsgForAutoClose;

    /**
     * Field represents the close button
     */
    private Button mCloseButton;

    /**
     * Field represents the show close button display time configuration
     * parameter of interstitial ad
     */
    private Integer mShowCloseButtonTime;

    /**
     * Field represents the auto close the ad time configuration parameter of
     * interstitial
     */
    private Integer mAutoCloseInterstitialTime;

    /**
     * Field records whether the screen was in landscape orientation when the
     * interstitial ad was opened.
     */
    private boolean mIsLandscape = false;

    /**
     * Field represent the ad type. If it's true, then ad will be shown in
     * full-screen
     */
    private boolean mIsInterstitialAd;

    /**
     * the show phone status bar display configuration parameter of
     * interstitial
     */
    private Boolean mIsShowPhoneStatusBar;

    /**
     * Field represents the type of the interstitial ad that is shown in
     * Full-Screen MODE
     */
    private String mAppAdType;

    /**
     * Constructor intializes the interstitial ad status ,type and AdView
     * context
     *
     * @param context,               represents the current Activity
     * @param site,                  represent the site
     * @param zone,                  represent the zone
     * @param isInterstitialAd       boolean determines if fullscreen ad needs to be displayed
     * @param appAdtype,representing the advertisement type
     */
    public BaseAdView(Context context, Integer site, Integer zone, boolean isInterstitialAd, String appAdtype) {
        super(context, site, zone, isInterstitialAd);

        mIsInterstitialAd = isInterstitialAd;
        mAppAdType = appAdtype;
        this.mContext = context;
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyle, boolean isInterstitialAd,
                      String appAdtype) {
        super(context, attrs, defStyle, isInterstitialAd);

        mIsInterstitialAd = isInterstitialAd;
        mAppAdType = appAdtype;
        this.mContext = context;

    }

    public BaseAdView(Context context, AttributeSet attrs, boolean isInterstitialAd, String appAdtype) {
        // Of the public constructors, only this one runs parameter detection here.
        super(context, attrs, isInterstitialAd);
        AutoDetectParameters(context);
        mIsInterstitialAd = isInterstitialAd;
        mAppAdType = appAdtype;
        this.mContext = context;

    }

    public BaseAdView(Context context, boolean isInterstitialAd, String appAdtype) {
        super(context, isInterstitialAd);

        mIsInterstitialAd = isInterstitialAd;
        mAppAdType = appAdtype;
        this.mContext = context;

    }

    protected BaseAdView(Context context, boolean beExpandedAdview, BaseAdViewCore renvizoAdView, boolean isInterstitialAd,
                         String appAdtype) {
        super(context, beExpandedAdview, renvizoAdView, isInterstitialAd);

        mIsInterstitialAd = isInterstitialAd;
        mAppAdType = appAdtype;
        this.mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        adLog.log(2, 3, "AttachedToWindow", "");
        super.onAttachedToWindow();
    }

    Canvas imageCanvas;
    Paint paint;
    Matrix matrix;
    Paint clearPaint;
    Bitmap image;

    @Override
    protected void onDetachedFromWindow() {
        adLog.log(2, 3, "DetachedFromWindow", "");
        if (imageCanvas != null) {
            imageCanvas = null;
        }
        if (paint != null) {
            paint = null;
        }
        if (matrix != null) {
            matrix = null;
        }
        if (clearPaint != null) {
            clearPaint = null;
        }
        if (image != null) {
            image.recycle();
            image = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * This method initializes the #mDialog
     */
    private void initAdViewDialog() {
        // A new dialog replaces the previous one each time an interstitial opens.
        mDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Marks this view as an interstitial ad, so that the loaded ad is shown
     * full-screen.
     */
    public void show() {
        // This only marks the view as interstitial. The dialog opens later, in adRequestCompleted,
        // once an ad has loaded.
        isInterstitial = true;
    }

    /**
     * This method can be used to open the interstitial ad form in the fullscreen.
     *
     * @param context                   represents the current running activity
     * @param showCloseButtonTime       seconds before the close button is shown
     * @param autoCloseInterstitialTime seconds before the ad is closed automatically
     * @param isShowPhoneStatusBar      determines the status of the phone
     * @param adServerView              representing this ad
     */
    private void openInterstitialForm(Context context, Integer showCloseButtonTime, Integer autoCloseInterstitialTime,
                                      Boolean isShowPhoneStatusBar, BaseAdView adServerView) {

        // A null or negative delay is treated as 0, which shows the close button at once and
        // starts no auto-close thread.
        if (showCloseButtonTime == null || showCloseButtonTime < 0) {
            showCloseButtonTime = 0;
        }

        if (autoCloseInterstitialTime == null || autoCloseInterstitialTime < 0) {
            autoCloseInterstitialTime = 0;
        }

        // The status bar setting defaults to true when unset.
        if (isShowPhoneStatusBar == null) {
            isShowPhoneStatusBar = true;
        }

        adServerView.dialog = mDialog;

        adServerView.setWebChromeClient(mWebChromeClient);
        // A view can have only one parent, so the ad is detached from its current layout before
        // being added to the dialog's layout.
        if (adServerView.getParent() != null) {
            ((ViewGroup) adServerView.getParent()).removeView(adServerView);
        }

        mMainLayout = new RelativeLayout(context);
        mMainLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams adserveLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adserveLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adserveLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mMsgForAutoClose = new TextView(mContext);
        mMsgForAutoClose
                .setText(Html.fromHtml("<i><b><font color=\"#B40404\">Advertise will close in  </font></b></i>"
                        + "<b><font color=\"#B40404\">"
                        + getAutoCloseInterstitialTime()
                        + "</font></b>"
                        + "<i><b><font color=\"#B40404\">" + " seconds ..." + "</font></b></i>"));
        mMsgForAutoClose.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams closeAdMsgParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeAdMsgParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeAdMsgParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mCloseTime = getAutoCloseInterstitialTime();

        final Handler handler = new Handler();
        final Dialog dialog = mDialog;
        // count down once per second and close the dialog when time is up; a time of 0 sets no
        // countdown, and the countdown stops once its own dialog is closed
        if (autoCloseInterstitialTime > 0) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!dialog.isShowing()) {
                        return;
                    }
                    // The first run happens at once and already decrements. For example, with 5
                    // seconds the label shows 4, 3, 2, 1, 0 one second apart, and the dialog
                    // closes one second after 0, about 5 seconds after opening.
                    mCloseTime -= 1;

                    if (mCloseTime >= 0) {

                        mMsgForAutoClose.setText(Html.fromHtml("<i><b><font color=\"#B40404\">Advertise will close in  </font></b></i>"
                                + "<b><font color=\"#B40404\">"
                                + mCloseTime
                                + "</font></b>"
                                + "<i><b><font color=\"#B40404\">" + " seconds ..." + "</font></b></i>"));
                        handler.postDelayed(this, 1000);
                    }// end if mCloseTime not negative
                    else {
                        handler.removeCallbacks(this);
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            });
        }// end if mCloseTime

        // The close button is built once and reused on later openings. Its size is chosen only at
        // that first build.
        if (mCloseButton == null) {
            mCloseButton = new Button(context);
            mCloseButton.setBackgroundDrawable(InternelBrowser.GetSelector(context,
                    "close_button.png", "close_button.png",
                    "close_button.png"));
            RelativeLayout.LayoutParams closeLayoutParams = null;
            Display display = null;
            int wv = 320;
            // If the activity is finishing, the width stays at 320 and the smallest size is used.
            if (!((Activity) mContext).isFinishing()) {
                display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
                wv = display.getWidth();
                Log.d("WH", "" + wv);
            }

            // Square size by screen width: 240 to 320 gives 34, exactly 480 gives 43, 600 or more
            // gives 61, and any other width gives 52. For example, 360 and 200 both fall through
            // to 52.
            if (wv >= 240 && wv <= 320) {
                closeLayoutParams = new RelativeLayout.LayoutParams(34, 34);
            } else if (wv == 480) {
                closeLayoutParams = new RelativeLayout.LayoutParams(43, 43);
            } else if (wv >= 600) {
                closeLayoutParams = new RelativeLayout.LayoutParams(61, 61);
            } else {
                closeLayoutParams = new RelativeLayout.LayoutParams(52, 52);
            }
            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mCloseButton.setLayoutParams(closeLayoutParams);
        }

        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();

                mDialog.dismiss();
            }
        });

        adServerView.setLayoutParams(adserveLayoutParams);
        mMainLayout.addView(adServerView);

        // Not cancelable, so the back key does not close the ad. Only the close button, the
        // countdown or the closing threads dismiss it.
        mDialog.setCancelable(false);

        if (mCloseButton != null) {
            mMainLayout.removeView(mCloseButton);
            if(!((Activity) mContext).isFinishing()) {
                mMainLayout.addView(mCloseButton);
                // The countdown label is added only when an auto-close time is set, matching the
                // countdown scheduled above.
                if (autoCloseInterstitialTime > 0) {
                    mMainLayout.addView(mMsgForAutoClose);
                }
            }
        }
        if (showCloseButtonTime <= 0) {
            mCloseButton.setVisibility(View.VISIBLE);
        } else {
            // The button stays hidden but keeps its place in the layout until
            // ShowCloseButtonThread handles it after the configured delay.
            mCloseButton.setVisibility(View.INVISIBLE);
            mDialog.setCancelable(false);
            ShowCloseButtonThread showButtonThread = new ShowCloseButtonThread(
                    handler, mDialog, mCloseButton, showCloseButtonTime);
            showButtonThread.start();
        }

        if (autoCloseInterstitialTime > 0) {
            CloseDialogThread closeDialogThread = new CloseDialogThread(
                    handler, mDialog, autoCloseInterstitialTime);
            closeDialogThread.start();
        }

        mDialog.setContentView(mMainLayout);

        // On dismiss the layout is emptied so the ad view and close button can be re-parented next
        // time. The view is then closed and the close callbacks run.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                mMainLayout.removeAllViews();
                closeView(true);

                onInterstitialClose();

            }
        });

        if(!((Activity) mContext).isFinishing()) {
            mDialog.show();
        }

    }

    /**
     * This method can be used to provide custom user agent for this session of
     * ad serving.
     *
     * @param ua
     */
    public void setUA(String ua) {
        adserverRequest.setUa(ua);
    }

    /**
     * This method can be used to get the ua for this URL request.
     *
     * @return the user agent of the ad request
     */
    public String getUA() {
        return adserverRequest.getUa();
    }


    /**
     * Get the Interstitial Ad show close button's display time by using this
     * method
     *
     * @return
     */
    Integer getShowCloseButtonTime() {
        return mShowCloseButtonTime;
    }

    /**
     * Set the Interstitial Ad close button's display time by using this method
     *
     * @param showCloseButtonTime
     */
    public void setShowCloseButtonTime(Integer showCloseButtonTime) {
        this.mShowCloseButtonTime = showCloseButtonTime;
    }

    /**
     * Get the time in seconds after which the Interstitial Ad is closed
     * automatically
     *
     * @return
     */
    public Integer getAutoCloseInterstitialTime() {
        return mAutoCloseInterstitialTime;
    }

    /**
     * Set the time in seconds after which the Interstitial Ad is closed
     * automatically
     *
     * @param autoCloseInterstitialTime
     */
    public void setAutoCloseInterstitialTime(Integer autoCloseInterstitialTime) {
        this.mAutoCloseInterstitialTime = autoCloseInterstitialTime;
    }

    /**
     * Get the Status of the phone at Ad serving status
     *
     * @return
     */
    Boolean getIsShowPhoneStatusBar() {
        return mIsShowPhoneStatusBar;
    }

    /**
     * Enable or disable the Status of the phone at Ad serving status by using
     * this method
     *
     * @param isShowPhoneStatusBar
     */
    void setIsShowPhoneStatusBar(Boolean isShowPhoneStatusBar) {
        this.mIsShowPhoneStatusBar = isShowPhoneStatusBar;
    }

    /**
     * Get the Interstitial Ad close button by using this method
     *
     * @return
     */
    Button getCloseButton() {
        return mCloseButton;
    }

    /**
     * Set the Interstitial Ad close button by using this method
     *
     * @param mInterstitialCloseButton
     */
    void setCloseButton(Button mInterstitialCloseButton) {
        this.mCloseButton = mInterstitialCloseButton;
    }

    @Override
    void InterstitialClose() {

        if (isInterstitial) {
            // Dismissal goes through the handler's queue rather than being done directly, and only
            // for interstitial views.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });

        }
    }

    @Override
    void AutoDetectParameters(Context context) {
        super.AutoDetectParameters(context);
        if (adserverRequest != null) {
            AutoDetectParameters inst = AutoDetectParameters.getInstance();
            // The request version comes from the shared AutoDetectParameters instance when that
            // already has one. Otherwise the built-in version is stored in both, so later views
            // reuse it.
            if (adserverRequest.getVersion() == null) {
                if (inst.getVersion() == null) {

                    try {
                        String tempName = "2.11";
                        if (tempName != null && tempName.length() > 0) {
                            adserverRequest.setVersion(tempName);
                            inst.setVersion(tempName);
                        }
                        adLog.log(2, 3, "AutoDetectParameters.SDK_VERSION", tempName);
                    } catch (Exception e) {
                        adLog.log(1, 1, "SDK_VERSION", e.getMessage());
                    }
                } else {
                    adserverRequest.setVersion(inst.getVersion());
                    adLog.log(2, 3, "AutoDetectParameters.SDK_VERSION", inst.getVersion());
                }
            }

            // Set default Premium
            if (adserverRequest.getPremium() == null) {
                adserverRequest.setPremium(2);
            }

            // The user agent is read from this WebView's settings once and cached in the shared
            // instance. A null or empty user agent is not stored.
            if (adserverRequest.getUa() == null) {
                if (inst.getUa() == null) {
                    String tempName = getSettings().getUserAgentString();
                    if (tempName != null && tempName.length() > 0) {
                        adserverRequest.setUa(tempName);
                        inst.setUa(tempName);
                    }
                } else {
                    adserverRequest.setUa(inst.getUa());
                }
            }


        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //trasparency handling
        try {
            // With a transparent background, touches land only on pixels the ad actually drew. A
            // touch on a fully transparent pixel returns false so it reaches the views underneath.
            // The bounds check keeps getPixel within the bitmap, because coordinates outside it
            // would throw.
            if (getBackgroundColor() == Color.TRANSPARENT && image != null && event != null && event.getX() >= 0 && event.getX() < image.getWidth() && event.getY() >= 0 && event.getY() < image.getHeight()) {
                int px = image.getPixel((int) event.getX(), (int) event.getY());
                if (Color.alpha(px) > 0) // handle the event only on non-transparent pixels
                    return super.onTouchEvent(event);
                else
                    return false;
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            adLog.log(1, 1, "onTouchEvent", e.getMessage());
            // Any failure while reading the pixel consumes the touch rather than passing it on.
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (getBackgroundColor() == Color.TRANSPARENT && getWidth() > 0 && getHeight() > 0) {
                // The page is drawn into an offscreen ARGB bitmap so that onTouchEvent can read
                // per-pixel alpha. The bitmap is rebuilt whenever the view size changes, and the
                // old one is recycled first to free its pixel memory.
                if (image == null || image.getWidth() != getWidth() || image.getHeight() != getHeight()) { // need to recreate image (transparency handling)
                    if (image != null) image.recycle();
                    image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    adLog.log(3, 3, "onDraw", "create bmp " + getWidth() + "x" + getHeight());
                    imageCanvas = new Canvas(image);

                    paint = new Paint();
                    matrix = new Matrix();
                    clearPaint = new Paint();
                    clearPaint.setColor(Color.TRANSPARENT);
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                // The CLEAR mode wipes the previous frame to fully transparent. Without it, old
                // content would stay in the bitmap and count as touchable.
                imageCanvas.drawPaint(clearPaint);
                super.onDraw(imageCanvas);
                canvas.drawBitmap(image, matrix, paint);
            } else {
                super.onDraw(canvas);
            }
        } catch (Exception e) {
            // Dropping the bitmap makes the next onDraw build a fresh one. Until then, the alpha
            // check in onTouchEvent is skipped.
            image = null;
            super.onDraw(canvas);
        }
    }

    @Override
    void adRequestCompleted() {
        if(isInterstitial) {
            Log.d(TAG, "Interstitial adRequestCompleted()");
            // The orientation is recorded before rotation is locked to portrait, so
            // onInterstitialClose can return a landscape screen to landscape.
            mIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // lock screen rotation before open interstitial ad
            mLockScreenRotationPortrait();
            // Every cast of mContext to Activity requires the view to be built with an Activity
            // context, or the cast throws. Nothing is opened while the activity is finishing,
            // because a dialog cannot be shown on a window that is going away.
            if (!((Activity) mContext).isFinishing()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    // The dialog is created and filled on the UI thread, which Android requires
                    // for window and view work.
                    public void run() {
                        initAdViewDialog();
                        openInterstitialForm(getContext(), mShowCloseButtonTime,
                                mAutoCloseInterstitialTime, mIsShowPhoneStatusBar,
                                BaseAdView.this);
                    }
                });
            }
        }
        else{
            Log.d(TAG, "adRequestCompleted()");

        }
    }

    @Override
    void adRequestCompletedNoAd() {
        // When no ad or a failed request arrives, any open interstitial dialog is cancelled so it
        // does not stay on screen empty.
        if (isInterstitial && mDialog != null) {
            mDialog.cancel();
         }
        Log.d(TAG, "adRequestCompletedNoAd()");

    }

    @Override
    void adRequestFailed() {

        if (isInterstitial) {
            if (mDialog != null) {
                mDialog.cancel();
            }
        }
        Log.d(TAG, "adRequestFailed()");
    }

    @Override
    void onInterstitialClose() {
        if (isInterstitial) {
            if (mDialog != null) {
                mDialog.cancel();
            }
        }
        // Orientation is restored only if the screen was landscape when the ad opened.
        mLockScreenRotationLandscape();
        Log.d(TAG, "onInterstitialClose()");
    }

    /**
     * lock screen with landscape view
     */
    public void mLockScreenRotationLandscape() {
        if (mIsLandscape) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * lock screen with portrait view
     */
    public void mLockScreenRotationPortrait() {
        // Rotation is forced to portrait only when the screen was landscape. A portrait screen is
        // left as it is.
        if (mIsLandscape) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


}
