/*
 * Thank-you screen shown after a donation, with two buttons that both open Main2Activity: one adds
 * a "Donation" flag set to true and the other does not.
 */
package com.fenravo.fenravo.view.donate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.view.Main2Activity;

public class ThanksDonateActivity extends AppCompatActivity {

    ButtonCalibriBold btn_home, btn_my_donate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks_donate);
        btn_my_donate = findViewById(R.id.btn_my_donate);
        btn_home = findViewById(R.id.btn_home);
        btn_my_donate.setOnClickListener((view) -> {
            Intent intent = new Intent(this, Main2Activity.class);
            // Only this button adds the flag; the home button starts the same activity without it.
            intent.putExtra("Donation" , true);
            startActivity(intent);
        });
        btn_home.setOnClickListener((view) -> startActivity(new Intent(this, Main2Activity.class)));
    }

    /**
     * Static launcher: callers need only a Context, and the screen takes no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ThanksDonateActivity.class));
    }
}
