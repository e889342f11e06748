/*
 * Exit screen shown with a native ad: "yes" closes every activity in this task's affinity, "no"
 * goes back, and the rate row opens this app's Play Store page.
 */
package com.norronix.navyphotosuit.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.norronix.navyphotosuit.R;
import com.norronix.navyphotosuit.Adss.AdController;

public class ExitActivity extends AppCompatActivity {
    Button yesButton, noButton;

    LinearLayout rateLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        RelativeLayout adtext = findViewById(R.id.adtext);
        // The native ad is loaded into the fl_adplaceholder frame, with the adtext layout passed
        // along with it.
        AdController.getInstance().loadNativeAd(this, (FrameLayout) findViewById(R.id.fl_adplaceholder),adtext);




        rateLayout = (LinearLayout)findViewById(R.id.rat);

        ImageView banner_image = findViewById(R.id.banner_image);
        noButton = (Button)findViewById(R.id.btn_no);
        yesButton = (Button)findViewById(R.id.btn_yes);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity ends this activity and those below it in the task that share its
                // affinity, which leaves the app.
                finishAffinity();

            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store URL is built from getPackageName(), so it follows the id of whatever
                // package is running.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
