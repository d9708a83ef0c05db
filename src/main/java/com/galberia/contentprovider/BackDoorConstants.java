package com.galberia.contentprovider;

import android.content.Context;

/**
 * Encapsulates the URI and column names for the content provider.
 * This is required as the content provider is a backdoor to the app to change the server url.
 * The same URI is built from the application's package name, so it stays consistent for every caller of the content provider.
 */
public class BackDoorConstants {

	public static final String PROVIDER_AUTHORITY_SUFIX = ".contentprovider";
	public static final String PROVIDER_AUTHORITY_SERVER_SUFIX = "/server";

	private final String SCHEME = "content://";
	/**
	 * Set once in the constructor, so it is non-null after construction.
	 */
	private String PROVIDER_SERVER = null;

	/**
	 * The server URI
	 */
	public String getProviderServer() {
		return PROVIDER_SERVER;
	}

	/**
	 * Column names of the URI
	 */
	private static final String COLS_APP_ID = "app_id";
	private static final String COLS_SERVER = "server";

	/**
	 * Column names as an array
	 */
	static final String[] columnNames = { COLS_APP_ID, COLS_SERVER };


	public BackDoorConstants(Context context) {
		final String AUTHORITY = context.getApplicationContext().getPackageName() + PROVIDER_AUTHORITY_SUFIX;
		PROVIDER_SERVER = SCHEME + AUTHORITY + PROVIDER_AUTHORITY_SERVER_SUFIX;
	}

	public static final String SP_CACHE_IS_SERVER_SAVED = "SP_CACHE_IS_SERVER_SAVED";

	public static final String SP_CACHE_SERVER = "SP_CACHE_SERVER";
	public static final String GALBERIA_ADMIN_URL = "GALBERIA_ADMIN_URL";
}
