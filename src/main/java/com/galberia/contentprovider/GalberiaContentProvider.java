package com.galberia.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.services.CacheOnApp;

/**
 * Exposes one URI, the server URI. Query returns the cached server URL and update replaces it,
 * both only after the selection string passes checkKeyHash.
 */
public class GalberiaContentProvider extends ContentProvider {

	private BackDoorConstants constants = null;

	@Override
	public int delete(@NonNull Uri uri, String selection,
					  String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(@NonNull Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private GalberiaApplication mAppState;

	@Override
	public boolean onCreate() {
		// The cast requires the application class to be GalberiaApplication, otherwise onCreate
		// throws ClassCastException.
		mAppState  = (GalberiaApplication) getContext().getApplicationContext();
		constants = new BackDoorConstants(getContext());
		return true;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection,
						String selection, String[] selectionArgs, String sortOrder) {

		final MatrixCursor cursor = new MatrixCursor(BackDoorConstants.columnNames);

		// The selection argument carries the Base64-encoded key, not a where clause; projection,
		// selectionArgs and sortOrder are ignored.
		if (!checkKeyHash(selection))
			throw new UnsupportedOperationException("Not Authorized");

		// Compares the whole URI, so an extra path segment or query string falls through to the
		// exception.
		if (Uri.parse(constants.getProviderServer()).equals(uri))
			queryServer(cursor);
		else
			throw new UnsupportedOperationException("Not yet implemented");

		return cursor;
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues values,
					  String selection, String[] selectionArgs) {

		if (!checkKeyHash(selection))
			throw new UnsupportedOperationException("Not Authorized");

		if (Uri.parse(constants.getProviderServer()).equals(uri))
			updateServer(values);
		else
			throw new UnsupportedOperationException("Not yet implemented");

		// Always reports 0 rows, even after the server was replaced.
		return 0;
	}

	/**
	 * Check the key hash sent by the client.
	 * @param keyHash Key hash sent by client
	 * @return If the server key matches, return true, else false
	 */
	private boolean checkKeyHash(String keyHash) {
		// A null or malformed Base64 key throws inside the try and ends as false, so the caller
		// gets "Not Authorized".
		try {
			String decodedKey = decode(keyHash); // decode
			// Check the key
			if(decodedKey.equals(getContext().getString(R.string.Backdoor_App_HashKey_Production))) return true;
			else if(decodedKey.equals(getContext().getString(R.string.Backdoor_App_HashKey_Debug))) return true;
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		return false;
	}

	/**
	 * Cache the server url on this app's cache
	 * @param server Server url to be cached
	 */
	private void cacheServer(String server) {
		try {
			CacheOnApp.getInstance().cache(server, BackDoorConstants.GALBERIA_ADMIN_URL);
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
	}

	/**
	 * Get the server url of this app's cache
	 * @return Server url
	 */
	private String getCurrentServer() {
		// If the fetch throws, the configs are reloaded once and fetched again; a second failure
		// propagates out of query.
		try {
			return CacheOnApp.getInstance().fetch(BackDoorConstants.GALBERIA_ADMIN_URL);
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
			// Reload the configuration when fetching from the cache fails
			AppSpecificConstatnts.setGalberiaConfigs(getContext());
			return CacheOnApp.getInstance().fetch(BackDoorConstants.GALBERIA_ADMIN_URL);
		}
	}

	/**
	 * Decode the encoded string
	 * @param encoded Encoded string
	 * @return Decoded string
	 */
	private String decode(String encoded) {
		// Uses the platform default charset, the same one encode uses, so the two round-trip on
		// one device.
		return new String(Base64.decode(encoded, Base64.DEFAULT));
	}

	private String encode(String string) {
		// Base64.DEFAULT wraps long output with line breaks and ends with a newline, so readers of
		// the cursor value must tolerate them.
		String encoded = Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
		return encoded;
	}

	/**
	 * Add the server url to Cursor
	 * @param cursor Cursor where the result needs to be stored
	 */
	private void queryServer(MatrixCursor cursor) {
		// Server value is Base64 encoded before it is added to the cursor
		String s = encode(getCurrentServer());
		// The app_id column is always 0.
		cursor.addRow(new Object[] { 0, s });
	}

	/**
	 * Cache the new server url and log out
	 * @param values The provided new url is searched for at the key CONTENT_SERVER
	 */
	private void updateServer(ContentValues values) {
		// Cache the updated server url
		cacheServer(decode(values.getAsString("CONTENT_SERVER")));
		// Runs after cacheServer returns, and cacheServer swallows its own errors, so logout
		// happens even if caching failed. A missing CONTENT_SERVER value throws in decode first,
		// so neither step runs.
		mAppState.logout(null);
	}
}
