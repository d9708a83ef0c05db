package com.galberia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DeepLinkingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        String link = "";
        if(data != null && data.isHierarchical()) {
            if(getIntent().getDataString() != null) {
                // Everything after the business-name marker in the URI is the link. A URI without
                // the marker leaves one element, and the link stays empty.
                String[] strLink = getIntent().getDataString().split(getString(R.string.deeplink_business_name));
                if (strLink.length > 1) {
                    link = strLink[1];
                }
            }
        }

        // Always routes through the splash screen, with an empty link when no usable URI was
        // given.
        Intent intent = new Intent(getString(R.string.INTENT_SPLASH_SCREEN));
        intent.putExtra(getString(R.string.str_from_deep_linking), true);
        intent.putExtra(getString(R.string.link_str), link);
        startActivity(intent);
        finish();

    }
}
