/*
 * Receives a deep link and forwards it to the splash screen with a from-deep-linking flag and the
 * link suffix.
 */
package com.galberia.vinovolo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DeepLinkingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		String linkStr = "";
		if (data != null && data.isHierarchical()) {
			if (getIntent().getDataString() != null) {
				String[] parts = getIntent()
						.getDataString()
						.split(getString(R.string.deeplink_business_name));
				if (parts.length > 1) {
					linkStr = parts[1];
				}
			}
		}
		Intent intent = new Intent(getString(R.string.INTENT_SPLASH_SCREEN));
		intent.putExtra(getString(R.string.str_from_deep_linking), true);
		intent.putExtra(getString(R.string.link_str), linkStr);
		startActivity(intent);
		finish();
	}
}
