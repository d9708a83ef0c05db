/*
 * Shows a redemption after it is made: its tracking code as text and as a QR image, a message, its
 * expiry date and a countdown to that expiry that updates each second. onCreate first checks
 * connectivity, then performDefaultAction loads the RedeemInfo and fills the screen; every other
 * view-filling step needs mRedeemInfo to be non-null. The CountDownTimer is the one long-lived
 * piece of state, and both the back key and onDestroy cancel it. When a resource flag allows, a
 * cancel button sends a cancellation request, marks check-in data dirty and closes the screen on
 * success.
 */
package com.galberia.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseActivity;
import com.galberia.R;
import com.galberia.application.Analytic;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.RedeemInfo;
import com.galberia.requests.CancelRedemptionRequest;
import com.galberia.requests.VolleyErrorHelper;
import com.galberia.services.Dialogs;
import com.galberia.utilities.Alert;
import com.galberia.utilities.DateUtility;
import com.galberia.utilities.Util;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class GalberiaRedeemPostAnimationPage extends BaseActivity {

    /**
     * Countdown started in performDefaultAction; nulled after cancel so the back key and onDestroy
     * can each cancel it without a second cancel.
     */
    protected CountDownTimer timer = null;
    protected TextView tvCounterHrs, tvCounterMin, tvCounterSec, tvDays, tvdateTimeLabelDays;
    /**
     * Redemption being shown, taken from the intent or from the current user; it stays null when
     * neither supplies one.
     */
    protected RedeemInfo mRedeemInfo = null;
    /**
     * Milliseconds from now until expiry, from findTimeDifferenceFromExpiryDate; 0 if the expiry
     * string could not be parsed, negative if expiry has passed.
     */
    protected long timeRemainingMilis = 0;
    protected Dialogs mDialog;
    protected ProgressBar mProgressBar = null;
    protected DateUtility dateUtility = null;
    protected ImageView redemptionScreen_iv_QrCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before the layout is set, so the connectivity alert is raised before the screen
        // content is built.
        performNoConnectionAction();
        performDefaultAction();
    }

    @Override
    protected void onDestroy() {
        Alert.clearAlertView(this);
        // Cancelling here stops onTick from writing to views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the countdown is stopped and check-in data marked dirty before the base class
        // handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            setCheckinDirty();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected View addBottomBar() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytic.sendFirebaseAnalyticsEvent(getString(R.string.ga_GalberiaRedeemPostAnimationPage), null);
    }

    @SuppressLint("SimpleDateFormat")
    protected void performDefaultAction() {

        setContentView(R.layout.activity_redeem_postanimation);
        overridePendingTransition(0, 0);
        mDialog = new Dialogs(this);
        dateUtility = new DateUtility(this);

        tvCounterMin = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerMins);
        tvCounterSec = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerSec);
        tvCounterHrs = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerHours);
        redemptionScreen_iv_QrCode = (ImageView) findViewById(R.id.RedemptionScreen_iv_QrCode);

        // The isFromRedemptionList extra picks the source: true reads the serialized RedeemInfo
        // from the intent, false or absent uses the current user's redemption.
        mRedeemInfo = getIntent().getBooleanExtra(
                getString(R.string.INTENT_Extra_isFromRedemptionList), false) ? (RedeemInfo) getIntent()
                .getSerializableExtra(getString(R.string.INTENT_Extra_RedeemInfo)) : GalberiaApplication
                .getAppliation().getCurrentUser().getRedeemInfo();

        // With no RedeemInfo the layout stays unfilled and no timer or cancel button is set up.
        if (mRedeemInfo != null) {

            // The remaining time is computed before the timer is built, because the timer's length
            // is fixed when it is constructed.
            timeRemainingMilis = findTimeDifferenceFromExpiryDate();
            setRedemptionCode();
            setExpiryDateOnPostRedeemScreen();
            try {
                TextView title = (TextView) findViewById(R.id.RedemptionScreen_tv_RedemptionTxt);
                String msg = "";
                // A null or empty server message falls back to the default redemption text
                // resource.
                if (mRedeemInfo.getRedemptionMsg() != null && mRedeemInfo.getRedemptionMsg().length() > 0)
                    msg = mRedeemInfo.getRedemptionMsg();
                else
                    msg = getResources().getString(R.string.PostRedeem_RedemptionTxt);
                title.setText(msg);
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease())
                    e.printStackTrace();
            }
            // Ticks every 1000 ms for timeRemainingMilis in all.
            timer = new CountDownTimer(timeRemainingMilis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Layouts that contain the days views get a days/hours/minutes/seconds split;
                    // others show total hours.
                    if (findViewById(R.id.RedemptionScreen_tv_days) != null
                            && findViewById(R.id.dateTimeLabelDays) != null) {
                        // Worked example: 93,784,000 ms gives secTemp 93784, minTemp 1563,
                        // hourTemp 26, dayTemp 1, so the screen shows 2 h, 3 min, 4 s and "01"
                        // days.
                        long secTemp = millisUntilFinished / 1000;
                        long minTemp = secTemp / 60;
                        long hourTemp = minTemp / 60;
                        long dayTemp = hourTemp / 24;

                        // The days views are looked up again on every tick and stored in the
                        // fields.
                        tvDays = (TextView) findViewById(R.id.RedemptionScreen_tv_days);
                        tvdateTimeLabelDays = (TextView) findViewById(R.id.dateTimeLabelDays);

                        tvCounterHrs.setText(String.valueOf(hourTemp % 24));
                        tvCounterSec.setText(String.valueOf(secTemp % 60));
                        tvCounterMin.setText(String.valueOf(minTemp % 60));

                        if (dayTemp > 0) {

                            tvDays.setVisibility(View.VISIBLE);
                            tvdateTimeLabelDays.setVisibility(View.VISIBLE);

                            // Both branches pad a one-digit day count to two digits ("7" becomes
                            // "07"); they differ only in the label, singular for exactly one day
                            // and plural otherwise.
                            if(String.valueOf(dayTemp).equals("1")) {
                                tvDays.setText(String.valueOf(dayTemp).length() == 1 ? ("0" + String.valueOf(dayTemp)) :
                                        String.valueOf(dayTemp));
                                tvdateTimeLabelDays.setText(getString(R.string.str_day));
                            } else {
                                tvDays.setText(String.valueOf(dayTemp).length() == 1 ? ("0" + String.valueOf(dayTemp)) :
                                        String.valueOf(dayTemp));
                                tvdateTimeLabelDays.setText(getString(R.string.str_days));
                            }

                        } else {
                            // With less than a full day left the days number and its label are
                            // hidden.
                            tvDays.setVisibility(View.GONE);
                            tvdateTimeLabelDays.setVisibility(View.GONE);
                        }
                    } else {
                        // Hours are not wrapped at 24 here, so 26 hours left shows as 26.
                        tvCounterHrs.setText(String.valueOf(millisUntilFinished / (1000 * 60 * 60)));
                        tvCounterMin.setText(String.valueOf((millisUntilFinished / (1000 * 60)) % 60));
                        tvCounterSec.setText(String.valueOf((millisUntilFinished / 1000) % 60));
                    }
                }

                // Nothing happens at zero; the last tick's values stay on screen.
                @Override
                public void onFinish() {
                }
            }.start();
            // The cancel button is wired only after the rest of the screen has been filled.
            setRedemptionButton();
        }
    }

    protected void setCheckinDirty() {
        GalberiaApplication.getAppliation().setCheckinDirty(true);
    }

    protected void setCurrentDateOnScreen() {
        Calendar calendarSevenDaysFromNow = Calendar.getInstance();
        calendarSevenDaysFromNow.setTime(Calendar.getInstance().getTime());
        // Adds getExpiryTime() / 60 whole hours to the current time; integer division drops the
        // remainder, so 90 adds 1 hour.
        calendarSevenDaysFromNow.add(Calendar.HOUR_OF_DAY, mRedeemInfo.getExpiryTime() / 60);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_postRedemptionFormat));
            String millisInString = sdf.format(calendarSevenDaysFromNow.getTime());
            TextView expiryDate = (TextView) findViewById(R.id.RedemptionScreen_tv_Date);
            expiryDate.setText(millisInString);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            TextView expiryDate = (TextView) findViewById(R.id.RedemptionScreen_tv_Date);
            // If formatting fails, today's date from getDate is shown.
            expiryDate.setText(getDate());
        }
    }

    /**
     * Despite the names, "formatter" parses the server string in the timeZoneDefault zone, and
     * "parser" writes it out in the device's zone using the post-redemption pattern.
     */
    protected void setExpiryDateOnPostRedeemScreen() {
        try {
            TimeZone tzUTC = TimeZone.getTimeZone(getString(R.string.timeZoneDefault));
            // DateUtility picks the parse pattern from the shape of the expiringOn string itself.
            SimpleDateFormat formatter = new SimpleDateFormat(dateUtility.getFormat(mRedeemInfo.getExpiringOn()));
            formatter.setTimeZone(tzUTC);
            SimpleDateFormat parser = new SimpleDateFormat(getString(R.string.date_postRedemptionFormat));
            parser.setTimeZone(TimeZone.getDefault());
            try {
                Date date = formatter.parse(mRedeemInfo.getExpiringOn());
                TextView expiryDate = (TextView) findViewById(R.id.RedemptionScreen_tv_Date);
                expiryDate.setText(parser.format(date));
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease())
                    e.printStackTrace();
                // A parse failure shows today's date in MM/dd/yyyy form instead of the expiry.
                TextView expiryDate = (TextView) findViewById(R.id.RedemptionScreen_tv_Date);
                expiryDate.setText(getDate());
            }

        } catch (Exception e) {
            // Reached when building the formats fails; the date view then keeps its layout text.
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    protected String getDate() {
        // Month comes from the "MM" pattern in US locale, and day and year from Calendar; month 3
        // and day 5 give "03/05/" followed by the year, which %02d leaves unchanged at four
        // digits.
        SimpleDateFormat sdf = new SimpleDateFormat("MM", Locale.US);
        int days = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String day = String.format("%02d", days);
        String stringYear = String.format("%02d", year);
        return sdf.format(Calendar.getInstance().getTime()) + "/" + day + "/" + stringYear;

    }

    protected void setRedemptionCode() {
        TextView redeemCode = (TextView) findViewById(R.id.RedemptionScreen_tv_RedemptionCode);
        // The same tracking code feeds both the text view and the QR bitmap.
        redeemCode.setText(mRedeemInfo.getTrackingCode());
        try {
            // A WriterException from QR encoding leaves the image empty while the text code is
            // still shown.
            redemptionScreen_iv_QrCode.setImageBitmap(encodeAsBitmapWithErrorCorrection(mRedeemInfo.getTrackingCode(), 200, 200));
        } catch (WriterException e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    @Override
    protected String getErrorMsg(String msg) {
        // Server errors may arrive as a JSON array of messages; the first element is returned, and
        // a body that is not such an array, or an empty array, is returned unchanged.
        try {
            JSONArray jsonErr = new JSONArray(msg);
            if (jsonErr.length() > 0)
                return jsonErr.get(0).toString();
        } catch (JSONException e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return msg;
    }

    @Override
    protected void showInfoDialog(String title, String msg) {
        // Pressing OK closes this activity, so any error shown through this dialog ends the
        // screen.
        mDialog.showDialog(title, msg, false, new Dialogs.DialogListner() {

            @Override
            public void onOkListner(String data) {
                finish();
            }

            @Override
            public void onCancelListner() {
            }
        });
    }

    protected void performNoConnectionAction() {
        if (!Util.hasInternetAccess(this)) {
            Alert.showAlertView(this);
        }
    }

    protected void setRedemptionButton() {
        // The cancel button appears only when the enableRedemptionCancellation bool resource is
        // true.
        if (getResources().getBoolean(R.bool.enableRedemptionCancellation)) {
            final Button btnCancelCode = (Button) findViewById(R.id.RedemptionScreen_btn_CancelCode);
            btnCancelCode.setVisibility(Button.VISIBLE);
            btnCancelCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialogs mDialog = new Dialogs(GalberiaRedeemPostAnimationPage.this);
                    // A confirmation dialog comes first; only its OK starts the cancellation
                    // request.
                    mDialog.showDialog(getString(R.string.str_cancel_redemption_title),
                            getString(R.string.str_cancel_redemption_msg), true,
                            getString(android.R.string.ok), getString(android.R.string.cancel),
                            new Dialogs.DialogListner() {
                                @Override
                                public void onOkListner(String txt) {
                                    cancelRedemptionCode();
                                }

                                @Override
                                public void onCancelListner() {
                                }
                            });
                }
            });
        }
    }

    protected void cancelRedemptionCode() {
        // The progress dialog is dismissed by the success or the error listener, whichever Volley
        // calls.
        showProgressDialog("", getString(R.string.str_updating), false);
        try {
            Response.Listener<String> redemptionListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String cancelResponse) {
                    // Marking check-in dirty before finish means the next screen knows redemption
                    // data has changed.
                    GalberiaApplication.getAppliation().setCheckinDirty(true);
                    dismissProgressDialog();
                    finish();
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    String errorStr = null;
                    try {
                        // Decodes the server's error body as UTF-8; a missing network response
                        // throws, is caught, and leaves errorStr null.
                        errorStr = new String(error.networkResponse.data, "utf-8");
                    } catch (Exception e) {
                        if (!GalberiaApplication.getAppliation().isRelease())
                            e.printStackTrace();
                    }

                    // With no readable body, a message is built from the VolleyError itself.
                    if (errorStr == null) {
                        errorStr = VolleyErrorHelper.getMessage(error, GalberiaRedeemPostAnimationPage.this);
                    }
                    // The message is passed through getErrorMsg, and the dialog's OK then finishes
                    // the activity.
                    showInfoDialog("Error", getErrorMsg(errorStr));

                }
            };
            // The request carries the redemption id and the current time in milliseconds as a
            // string.
            MyVolley.getRequestQueue().add(
                    new CancelRedemptionRequest(this, mRedeemInfo.getId(), redemptionListener, errorListener,
                            String.valueOf(System.currentTimeMillis())));
        } catch (Exception ex) {
            if (!GalberiaApplication.getAppliation().isRelease())
                ex.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    protected long findTimeDifferenceFromCreationDate() {
        // Stays 0 if the creation date cannot be parsed.
        long differenceInMantas = 0;
        TimeZone tzUTC = TimeZone.getTimeZone(getString(R.string.timeZoneDefault));
        SimpleDateFormat formatter = new SimpleDateFormat(dateUtility.getFormat(mRedeemInfo.getCreatedAt()));
        formatter.setTimeZone(tzUTC);
        try {
            Date date_ = formatter.parse(mRedeemInfo.getCreatedAt());
            Calendar calendarRedemption = Calendar.getInstance();
            calendarRedemption.setTime(date_);
            // The expiry is creation time plus getExpiryTime() / 60 whole hours; the result goes
            // negative once that moment has passed.
            calendarRedemption.add(Calendar.HOUR_OF_DAY, mRedeemInfo.getExpiryTime() / 60);
            Date currentDate = Calendar.getInstance().getTime();
            differenceInMantas = calendarRedemption.getTimeInMillis() - currentDate.getTime();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return differenceInMantas;
    }

    @SuppressLint("SimpleDateFormat")
    protected long findTimeDifferenceFromExpiryDate() {

        // Stays 0 when parsing fails, which gives the countdown no time to run.
        long differenceInMantas = 0;
        TimeZone tzUTC = TimeZone.getTimeZone(getString(R.string.timeZoneDefault));
        SimpleDateFormat formatter = new SimpleDateFormat(dateUtility.getFormat(mRedeemInfo.getExpiringOn()));
        formatter.setTimeZone(tzUTC);
        try {
            Date date_ = formatter.parse(mRedeemInfo.getExpiringOn());
            Date currentDate = Calendar.getInstance().getTime();
            // Parsed expiry in UTC-zone milliseconds minus now, for example 7,200,000 when expiry
            // is two hours away.
            differenceInMantas = date_.getTime() - currentDate.getTime();
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return differenceInMantas;

    }
}
