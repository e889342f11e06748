/*
 * Sets up the launcher screen. Start opens FrameActivity, and Back is replaced by a jump to
 * ExitActivity.
 */
package com.norronix.navyphotosuit.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norronix.navyphotosuit.R;

/**
 * The launcher: Start opens the frame catalogue, Back asks on the exit screen.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FrameActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes this screen by itself. ExitActivity is
        // started on top of it instead.
        startActivity(new Intent(this, ExitActivity.class));
    }
}
