/*
 * Produces a device id string, cached in shared preferences and also saved to a file in the app's
 * files directory. getId tries the preference first, then the file. Only when both are absent does
 * it derive a new UUID from a telephony, platform or serial id mixed with the package name.
 */
package com.galberia.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galberia.application.GalberiaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.UUID;

public class DeviceId {

	/**
	 * An ANDROID_ID equal to this constant is not used; the build serial or a random number
	 * replaces it.
	 */
	public static final String FIXED_ANDROID_ID 	= "9774d56d682e549c";
	
	private static final String INSTALLATION = "CONSTANT_INSTALLATION_APP_GENERATED_ID";
    
	private static String getAndroidId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if(androidId.equalsIgnoreCase(FIXED_ANDROID_ID)){
			androidId = getSerialBuildId();
		}
		return androidId;
	}
    
    private static String getDeviceUniqueId(Context context) {
    	String deviceUuid = null;
    	TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
    	// The telephony id is read only when READ_PHONE_STATE is granted. Otherwise, or when it
    	// comes back empty, the Android id is used.
    	if (ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			deviceUuid = tm.getDeviceId();
		}
    	if (deviceUuid == null || deviceUuid.equals("")) {
			deviceUuid = getAndroidId(context);
		}
        return deviceUuid;
    }
    
    public synchronized static String getId(Context context) {
	    String sID = DeviceResourceHandler.getInstance(context).getDataFromSharedPref("DEVICE_ID");
		// An empty preference falls back to the installation file before anything new is
		// generated, so an existing file is reused and copied back into preferences.
		if (TextUtils.isEmpty(sID)) {
		    File installation = new File(context.getFilesDir(), INSTALLATION);
		    try {
			    if (!installation.exists()){
					String uUID = getDeviceUniqueId(context);  
					// The high 64 bits come from the id's hashCode and the low 64 from the package
					// name's, with negative hashes sign-extended; e.g. hashes 5 and 7 give
					// 00000000-0000-0005-0000-000000000007.
					UUID deviceUid = new UUID(uUID.hashCode(), ((long) context.getApplicationContext().getPackageName().hashCode()));
					sID = deviceUid.toString();
			        writeInstallationFile(installation, sID);
			        DeviceResourceHandler.getInstance(context).addToSharedPref("DEVICE_ID", sID);
			    } else {
					sID = readInstallationFile(installation);
			    	DeviceResourceHandler.getInstance(context).addToSharedPref("DEVICE_ID", sID);
			    }
			} catch (Exception e) {
				if(!GalberiaApplication.getAppliation().isRelease()){
					e.printStackTrace();
				}
			}
		}
	    // May be null if generating the id or reading the file throws.
	    return sID;
	}
    
    private static String getRandomId(){
    	return String.valueOf(new Random().nextLong());
    }
    
    private static String getSerialBuildId(){
    	// A random fallback differs on each generation, but getId persists the result, so later
    	// calls return the stored value.
    	return !TextUtils.isEmpty(Build.SERIAL) ? Build.SERIAL : getRandomId();
    }
    
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file and decodes it with the platform default charset, the same charset
        // getBytes uses in writeInstallationFile.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }
    
    private static void writeInstallationFile(File installation, String id) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(id.getBytes());
        out.close();
    }

}
