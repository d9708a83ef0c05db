/*
 * Thin persistence layer over DeviceResourceHandler's shared preferences, plus a small file cache
 * for strings. Values go in through the cache overloads and come back through the matching fetch
 * method. File-cached strings are written with Java serialization by cacheInFile and read back by
 * fetchFromFIle. The check-in time is kept per user under a key built from the current user's id.
 */
package com.galberia.services;

import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheOnApp {

    /**
     * Created on the first getInstance call and then reused.
     */
    private static CacheOnApp mCacheServerResponse=null;

    public static CacheOnApp getInstance() {
        if (mCacheServerResponse == null) {
            mCacheServerResponse = new CacheOnApp();
        }
        return mCacheServerResponse;
    }

    public synchronized void cache(String value, String key){

        GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(key, value);
    }

    public void cache(int value, String key){

        // Boxed explicitly to match the handler's Integer overload.
        GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(key, Integer.valueOf(value));
    }

    public synchronized void cache(boolean bool, String key) {
        GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref(key, bool);
    }

    /**
     * Stores the current time as the last check-in time of the current user
     */
    public synchronized void cacheCheckinTime() {
        // The key ends with the user id, so each user on the device has their own last check-in
        // time; e.g. user 42 uses "SP_CHECK_MULTIPLECHECKINS42". A current user must exist.
        GalberiaApplication.getAppliation().getDeviceResourceHandler().addToSharedPref("SP_CHECK_MULTIPLECHECKINS"+GalberiaApplication.getAppliation().getCurrentUser().getUserId() , Long.valueOf(System.currentTimeMillis()));
    }

    public synchronized boolean cacheInFile(String value, String fileName){

        // The file lives in the server cache directory under the given name. A later call with the
        // same name overwrites the previous content.
        File cachedFile=new File(AppSpecificConstatnts.SERVER_CACHE_DIRECTORY, fileName);
        if(!cachedFile.exists()){
            try {
                cachedFile.createNewFile();
            }catch (IOException e) {
                if(!GalberiaApplication.getAppliation().isRelease()){
                    e.printStackTrace();
                }
            }
        }
        //CACHE THE RESPONSE USING JAVA SERIALIZABLE
        FileOutputStream outPut;
        try {
            // Write the object
            outPut = new FileOutputStream(cachedFile);
            // The string is stored as a serialized object, not plain text, so only an
            // ObjectInputStream can read it back.
            ObjectOutputStream oos=new ObjectOutputStream(outPut);
            try {
                oos.writeObject(value);
            } catch (Exception e) {
                if(!GalberiaApplication.getAppliation().isRelease()){
                    e.printStackTrace();
                }
            }
            oos.close();
            return true;
        } catch (Exception e1) {
            if(!GalberiaApplication.getAppliation().isRelease()){
                e1.printStackTrace();
            }
            // Returns false when the file or object stream cannot be opened or closed.
            return false;
        }
    }

    public synchronized String fetch(String key){

        // Null when nothing is stored under the key.
        return GalberiaApplication.getAppliation().getDeviceResourceHandler().getDataFromSharedPref(key);
    }

    public synchronized int fetchInteger(String key){
        // Defaults to 0 when the key is absent.
        return GalberiaApplication.getAppliation().getDeviceResourceHandler().getIntegerFromSharedPref(key, 0);
    }

    public synchronized Boolean fetchBoolean(String key){
        // Defaults to false when the key is absent.
        return GalberiaApplication.getAppliation().getDeviceResourceHandler().getBooleanFromSharedPref(key, false);
    }

    /**
     * Returns the last cached check-in time of the current user, or -1
     */
    public synchronized long fetchCheckinTime(){
        try {
            // Any exception, such as there being no current user, also yields -1.
            return GalberiaApplication.getAppliation().getDeviceResourceHandler().getLongFromSharedPref("SP_CHECK_MULTIPLECHECKINS"+GalberiaApplication.getAppliation().getCurrentUser().getUserId() , (long) -1);
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease()){
                e.printStackTrace();
            }
            return -1;
        }
    }

    public synchronized String fetchFromFIle(String key) {

        // Stays null when the file is missing, empty, or cannot be deserialized as a String.
        String value = null;
        File file=new File(AppSpecificConstatnts.SERVER_CACHE_DIRECTORY, key);
        try {
            if(file.exists()){
                ObjectInputStream ois;
                try {
                    ois = new ObjectInputStream(new FileInputStream(file));
                    try {
                        value = (String) ois.readObject();
                    } catch (Exception e) {
                        if(!GalberiaApplication.getAppliation().isRelease()){
                            e.printStackTrace();
                        }
                    }
                    ois.close();
                } catch (EOFException e){
                    if(!GalberiaApplication.getAppliation().isRelease()){
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            if(!GalberiaApplication.getAppliation().isRelease()){
                e.printStackTrace();
            }
        }
        return value;
    }

}
