/*
 * Shows the intro layout, and its Start button opens HomeActivity with an animation and closes the
 * intro.
 */
package com.alnefen.animal_wastickers.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alnefen.animal_wastickers.R;

/**
 * First-run intro: one welcome screen whose Start button opens HomeActivity.
 */
public class SlideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SlideActivity.this, HomeActivity.class));
                // Set right after startActivity, so these animations apply to this switch.
                overridePendingTransition(R.anim.enter, R.anim.exit);
                // Finishing takes the intro off the back stack, so Back from HomeActivity does not
                // return here.
                finish();
            }
        });
    }
}
