/*
 * Upgrade screen that shows the version note from the launching intent's EXTRA_Version_Note,
 * blocks Back, and opens the app's store page when processUpdate is called.
 */
package com.galberia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ForceUpgradeActivity extends ConfigCheckActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_upgrade);
        TextView textView = findViewById(R.id.textview_version_note);

        String versionText = getIntent().getStringExtra("EXTRA_Version_Note");

        textView.setText(versionText);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected boolean finishOnAuthFail() {
        return false;
    }

    public void processUpdate(View view) {
        // The market URI names this app by its package, and this screen stays open underneath the
        // store page.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        startActivity(marketIntent);
    }
}
