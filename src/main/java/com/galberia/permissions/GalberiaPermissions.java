package com.galberia.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers. The screens ask for permissions themselves and pass the result on
 * to onRequestPermissionsResult, which tells them what was granted and what was denied.
 */
public class GalberiaPermissions {

	/**
	 * Implemented by the screens that pass their permission results on.
	 */
	public interface PermissionCallbacks {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	/**
	 * True only when every permission given is already granted.
	 */
	public static boolean hasPermissions(Context context, String... perms) {
		// An empty list of permissions gives true.
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * True when at least one of the denied permissions will not be asked for again: the user chose
	 * "never ask again", so the system shows no rationale for it any more. Shows nothing itself.
	 */
	public static boolean checkDeniedPermissionsNeverAskAgain(Activity activity, List<String> deniedPerms) {
		// An empty list gives false. Call this only after a denial: before the first request the
		// rationale flag is also false, so every permission would read as "never ask again".
		for (String perm : deniedPerms) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm))
				return true;
		}
		return false;
	}

	/**
	 * Splits the result into granted and denied permissions and reports each non-empty list to the
	 * receiver, granted first. A receiver that is not a PermissionCallbacks hears nothing.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			Object receiver) {
		ArrayList<String> granted = new ArrayList<String>();
		ArrayList<String> denied = new ArrayList<String>();
		// Results are matched to permissions by index. An interrupted request arrives with empty
		// arrays, so neither callback runs.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
				granted.add(permissions[i]);
			else
				denied.add(permissions[i]);
		}
		if (!(receiver instanceof PermissionCallbacks))
			return;
		PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
		// Granted is reported before denied, so a screen that reacts to both sees its grants
		// first.
		if (!granted.isEmpty())
			callbacks.onPermissionsGranted(requestCode, granted);
		if (!denied.isEmpty())
			callbacks.onPermissionsDenied(requestCode, denied);
	}
}
