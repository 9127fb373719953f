/*
 * Opens with no extras through start, then sets the plans layout and a white-titled toolbar with
 * an up arrow. The fragment in the layout does the rest.
 */
package com.fenravo.fenravo.view.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseActivity;
import com.fenravo.fenravo.R;

import java.util.Objects;

/**
 * Hosts StudentPlansFragment, the student's plans. It is a BaseActivity because the fragment
 * shows its progress dialog through it.
 */
public class StudentPlansActivity extends BaseActivity {

    /**
     * Any Context can be passed, as no extras are added.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, StudentPlansActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_plans);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.plan1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * The up arrow acts like back, which closes this screen; returning true marks the event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
