/*
 * Builds a filtered share target list by asking the package manager which activities can handle a
 * given share intent and keeping those whose package name contains one of a fixed set of
 * substrings, without duplicates.
 */
package com.galberia.vinovolo.Utilites;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.galberia.BaseAuthenticationActivity;

import java.util.ArrayList;
import java.util.List;

public class Constant {

    /**
     * Intent method of sharing(intent) like Whats in, facebook etc.
     */
   public static List<ResolveInfo> ShareContentList(Context mContext, Intent share)
    {
        PackageManager pm = mContext.getPackageManager();

        // Flags 0 requests no extra match filtering, and the filtered list keeps the order the
        // package manager returns.
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);

        List<ResolveInfo> filteredApps=new ArrayList<ResolveInfo>();
        for(int i=0;i<activityList.size();i++)
        {
            String package_name=activityList.get(i).activityInfo.applicationInfo.packageName;
            System.out.println("package_name" + package_name);

            //to show only the share items which you needed.
            if((package_name.contains("android.email")||package_name.contains("mms")||package_name.contains("android.gm")||package_name.contains("whatsapp")||package_name.contains("hike")||package_name.contains("com.facebook.orca")||package_name.contains("com.twitter.android")||package_name.contains("com.facebook.katana"))&&(!BaseAuthenticationActivity.isAlreadyExist(filteredApps, activityList.get(i))))
            {
                filteredApps.add(activityList.get(i));
            }
        }
        return filteredApps;
    }

}
