/*
 * Wraps a context to store and read values in shared preferences, report screen metrics, and
 * launch dial and email intents. Each value lives in its own preferences file, named after its
 * key, and every write commits synchronously. Screen density and the default display are looked up
 * once and then cached on the single instance.
 */
package com.galberia.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import com.galberia.application.GalberiaApplication;

/**
 * This handle all device resource related operation
 */
public class DeviceResourceHandler {

    /**
     * Built once with the context of the first caller; the contexts of later callers are ignored.
     */
    private static DeviceResourceHandler INSTANCE;
    /**
     * Zero means the density has not been read yet; getScreenDensity fills it.
     */
    private float mScreenDinsity = 0;
    private Context mContext = null;
    /**
     * Looked up on the first width or height request and reused afterward.
     */
    private Display display = null;

    /**
     * Hold the most recently used preferences and editor; each method reopens them for its own
     * key.
     */
    private SharedPreferences mPref=null;
    private SharedPreferences.Editor mEditor=null;

    private DeviceResourceHandler(Context ctx) {
        this.mContext = ctx;
    }

    public static DeviceResourceHandler getInstance(Context ctx) {

        if (INSTANCE == null){
            synchronized (DeviceResourceHandler.class){
                if (INSTANCE == null)
                    INSTANCE = new DeviceResourceHandler(ctx);
            }
        }
        return INSTANCE;
    }

    public void addToSharedPref(String key, String value){

        // The key serves as both the preferences file name and the entry name, so reads and clears
        // must pass the same key.
        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        mEditor = mPref.edit();
        mEditor.putString(key, value); // Storing string
        // commit writes synchronously, so the value is stored by the time the call returns.
        mEditor.commit();
    }

    public void addToSharedPref(String key, Long value){

        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        mEditor = mPref.edit();
        mEditor.putLong(key, value); // Storing long
        mEditor.commit();
    }

    public void addToSharedPref(String key, Integer value){

        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        mEditor = mPref.edit();
        mEditor.putInt(key, value); // Storing integer
        mEditor.commit();
    }

    public void addToSharedPref(String key, Boolean value){

        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        mEditor = mPref.edit();
        mEditor.putBoolean(key, value); // Storing boolean
        mEditor.commit();
    }

    /**
     * Primitive overload, chosen when callers pass a plain boolean; it stores the value the same
     * way as the Boolean overload.
     */
    public void addToSharedPref(String key, boolean value){

        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        mEditor = mPref.edit();
        mEditor.putBoolean(key, value); // Storing boolean
        mEditor.commit();
    }




    /**
     * get data from shared preferences
     */
    public Boolean getBooleanFromSharedPref(String key, Boolean value){
        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        // Returns the given default when no value is stored.
        return mPref.getBoolean(key, value);
    }


    /**
     * get data from shared preferences
     */
    public String getDataFromSharedPref(String key){
        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        // Null when the key was never stored or has been cleared.
        return mPref.getString(key, null);
    }

    /**
     * get data from shared preferences
     */
    public Integer getIntegerFromSharedPref(String key, Integer value){
        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        return mPref.getInt(key, value);
    }

    /**
     * get data from shared preferences
     */
    public Long getLongFromSharedPref(String key, Long value){
        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        // Returns the given default when the key is absent; e.g. fetchCheckinTime passes -1.
        return mPref.getLong(key, value);
    }



    /**
     * clear data from shared preferences
     */
    public void clearSharedPref(String key){
        mPref = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        mEditor = mPref.edit();
        // Removes only this key's entry.
        mEditor.remove(key);
        mEditor.commit();
    }

    public float getScreenDensity() {

        // Density is read only once; 0 serves as the marker that it has not been read yet.
        if (mScreenDinsity == 0){

            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            mScreenDinsity = displayMetrics.density;
        }
        return mScreenDinsity;
    }

    /**
     * This method indicate minimum swipe distance
     */
    public int getSwipeMinDistance() {
        ViewConfiguration vc = ViewConfiguration.get(mContext);
        // Returns the touch slop, already scaled to the screen, in pixels.
        return vc.getScaledTouchSlop();
    }

    public int getScreenWidth(){

        if (display == null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
        }
        return display.getWidth();
    }


    public int getScreenHeight(){

        if (display == null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            display = wm.getDefaultDisplay();
        }
        return display.getHeight();
    }

    public void call(String contactNumber) {

        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // Any launch failure shows a short toast.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:"+contactNumber));
            mContext.startActivity(callIntent);

        } catch (Exception exception) {
            if(!GalberiaApplication.getAppliation().isRelease()){
                exception.printStackTrace();
            }
            Toast.makeText(mContext, "Unable to call.Please try later.", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendEmail(String contactNumber) {

        // The argument is used as the mailto address.
        mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contactNumber)));
    }

    public void sendEmail(String subject, String body) {

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks for mail-capable apps in the chooser; the recipient is
        // fixed.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"android.errors@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT   , body);
        mContext.startActivity(Intent.createChooser(i, "Send mail..."));
    }

    public int convertDIPToPX(int dip) {

        // Multiplies by the density and rounds; e.g. 15 dip at density 1.5 gives 22.5, which
        // rounds to 23 px.
        return Math.round(dip * getScreenDensity());
    }

}
