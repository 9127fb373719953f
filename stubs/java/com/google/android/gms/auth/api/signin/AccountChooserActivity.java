// Stand-in for Google Sign-In (play-services-auth): the provider's own account chooser cannot be had, so
// the user types a name and an e-mail; Back cancels.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AccountChooserActivity extends Activity {

    static final String NAME = "name";
    static final String EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(this);
        name.setHint("Name");
        EditText email = new EditText(this);
        email.setHint("E-mail");
        Button next = new Button(this);
        next.setText("Continue");
        // Nothing checks the fields: an empty e-mail still returns RESULT_OK, while Google's
        // chooser only offers accounts on the device.
        next.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(NAME, name.getText().toString())
                    .putExtra(EMAIL, email.getText().toString()));
            finish();
        });
        layout.addView(name);
        layout.addView(email);
        layout.addView(next);
        setContentView(layout);
    }
}
