/*
 * Hosts NotifyTeachersFragment in its container under a toolbar titled for teacher notifications.
 * The up arrow, reported as the home menu item, is handled as a back press. start builds the
 * explicit intent that callers use to open this screen.
 */
package com.fenravo.fenravo.view.teacherNotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.fenravo.common.base.BaseActivity;
import com.fenravo.fenravo.R;

/**
 * The teachers the student gets notified about, shown by NotifyTeachersFragment.
 */
public class NotifyTeacherListActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, NotifyTeacherListActivity.class);
        // Adds no extras; the fragment loads its own data.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_teacher_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.teacher_notification));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new NotifyTeachersFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
