/*
 * Turns Serializable objects into strings and back. serialize writes the object with Java
 * serialization, and encodeBytes maps each byte to two lowercase letters. deserialize reverses
 * this through decodeBytes and readObject. Failures are logged and yield null.
 */
package com.galberia.services;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serializer {


    public Serializer() {

    }


    /*
     * Translate and encode into string
     */

    public static String encodeBytes(byte[] bytes) {
        // Each byte becomes two letters from 'a' to 'p', high nibble first. For example, 0x3C
        // gives 'd' (3) then 'm' (12), so "dm".
        StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends negative bytes, but & 0xF keeps four bits, so -1 encodes as
            // "pp".
            strBuf.append((char) ((bytes[i] >> 4 & 0xF) + ((int) 'a')));
            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
        }

        return strBuf.toString();
    }




    /** Decodes the passed String into a Object **/
    public static Object deserialize(String jsonData) {
        // Null or empty input returns null without touching the streams; read failures also end in
        // null.
        if (jsonData==null||jsonData.length()==0){
            return null;
        }
        Object obj = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(decodeBytes(jsonData));
            ObjectInputStream ois = new ObjectInputStream(bis);
            obj = ois.readObject();

        } catch (Exception exp) {
            Log.i("Serilization Error", String.valueOf(exp.getMessage()), exp);
        }

        return obj;
    }


    public static byte[] decodeBytes(String str) {
        // Expects an even-length string of the letters encodeBytes produces, each letter pair
        // giving one byte.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2)
        {
            char c = str.charAt(i);
            bytes[i / 2] = (byte) ((c - 'a') << 4);
            c = str.charAt(i + 1);
            // "dm" gives (3 << 4) + 12 = 60, which is 0x3C. "pp" gives (byte) 240 = -16, plus 15,
            // which is -1.
            bytes[i / 2] += (c - 'a');
        }
        return bytes;
    }

    /** Returns the encoded string representation of a Object **/
    public static String serialize(Serializable obj) {
        // Null becomes "", which deserialize turns back into null.
        if (obj == null)
            return "";
        String result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(obj);
            // Closing flushes the object stream so toByteArray holds the complete data.
            oos.close();
            result = encodeBytes(out.toByteArray());
        } catch (Exception exp) {
            Log.i("Serilization Error", String.valueOf(exp.getMessage()), exp);
        }
        return result;
    }



}
