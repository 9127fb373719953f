package com.fenravo.common.SinchEx;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenravo.common.ViewModel.ConnectionStateMonitor;
import com.fenravo.common.base.BaseActivity;

/**
 * Base of the call screen. While the screen is started it reports the connection to
 * StatusChanged: 0 no connection, 1 mobile data (low), 2 other connections (good).
 */
public abstract class MainCallScreen extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ConnectionStateMonitor(this).observe(this, this::StatusChanged);
    }

    protected abstract void StatusChanged(int status);

    /**
     * Brings the running call screen back to the front.
     */
    public abstract void OpenBackground();
}
