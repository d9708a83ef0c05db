/*
 * Sets up the app at startup. It fixes the API base URL, preferring an admin URL stored in shared
 * preferences over the production URL resource. It then picks the UAT or production HMAC client
 * and secret pair by whether that URL is production, and sets release mode. The URL lives in the
 * static BASE_API, so isProduction and getBaseApi work from any Context.
 */
package com.galberia.vinovolo.state;

import android.content.Context;
import android.text.TextUtils;

import com.galberia.application.GalberiaApplication;
import com.galberia.services.DeviceResourceHandler;
import com.galberia.vinovolo.R;

public class VinoVoloApplication extends GalberiaApplication {

    /**
     * Set in onStartup by setGalberiaAppUrl, before the HMAC keys are picked, since the pick depends
     * on it.
     */
    private static String BASE_API = "";

    private static final String UAT_HMAC_CLIENT_ID = "UAT_HMAC_CLIENT_ID_PLACEHOLDER";
    private static final String UAT_HMAC_SECRET_ID = "UAT_HMAC_SECRET_PLACEHOLDER";
    private static final String HMAC_CLIENT_ID = "HMAC_CLIENT_ID_PLACEHOLDER";
    private static final String HMAC_SECRET_ID = "HMAC_SECRET_PLACEHOLDER";

    public VinoVoloApplication() throws Throwable {
    }

    /**
     * Configures the API URL, the HMAC keys and the release mode.
     */
    @Override
    protected void onStartup() {

    	setGalberiaAppUrl(this);
    	
        setVariantKeys();
        
        // Release mode is true whichever URL and key pair were chosen.
        boolean isReleaseMode = true;
        setRelease(isReleaseMode);
    }
    
    private void setVariantKeys() {
        // UAT keys apply only off production and only when the UAT client id is non-empty;
        // otherwise the production pair is used.
        if (!isProduction(this) && !TextUtils.isEmpty(UAT_HMAC_CLIENT_ID)) {
            setHMacClientId(UAT_HMAC_CLIENT_ID);
            setHMacSecretId(UAT_HMAC_SECRET_ID);
        } else {
            setHMacClientId(HMAC_CLIENT_ID);
            setHMacSecretId(HMAC_SECRET_ID);
        }
    }
    
    public static boolean isProduction(Context p_Context) {
        // This is an exact, case-sensitive match, so an admin URL identical to the production
        // string still counts as production.
        return getBaseApi().equals(p_Context.getString(R.string.BASE_PRODUCTION_API));
    }
    
    public static String getBaseApi() {
        return BASE_API;
    }
    
    /**
     * Returns alpha unless it is empty, else the production URL. setGalberiaAppUrl passes the
     * production URL as alpha, so both branches yield it.
     */
    private static String getUrl(Context c,String alpha){

        if(!TextUtils.isEmpty(alpha))
            return alpha;

        return c.getString(R.string.BASE_PRODUCTION_API);
    }
    
    public static void setGalberiaAppUrl(Context p_Context){
        // An admin URL saved in shared preferences under GALBERIA_ADMIN_URL overrides the production
        // URL.
        BASE_API=!TextUtils.isEmpty(DeviceResourceHandler.getInstance(p_Context).getDataFromSharedPref("GALBERIA_ADMIN_URL"))?DeviceResourceHandler.
                getInstance(p_Context).getDataFromSharedPref("GALBERIA_ADMIN_URL")
                :getUrl(p_Context,p_Context.getString(R.string.BASE_PRODUCTION_API));
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
