/*
 * Answers true for every beacon passed in, null included, without inspecting it.
 */
package com.fentenia.sdk.utils;

import com.fentenia.sdk.Beacon;

public class FenteniaBeacons {

    public static boolean isFenteniaBeacon(Beacon beacon) {
        return true;
    }

}
