/*
 * Base screen for lesson activities, giving a two-step setup hook and shortcuts to the services
 * held by AGApplication.
 */
package io.agora.rtc.education.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import io.agora.rtc.education.AGApplication;
import io.agora.rtc.lib.rtc.WorkerThread;
import io.agora.rtc.lib.rtm.RtmManager;

/**
 * onCreate runs initData, then initUI.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData comes first so a subclass can create those services before initUI uses them, as
        // LargeClassActivity does.
        initData();
        initUI(savedInstanceState);
    }

    protected void initData() {
    }

    protected abstract void initUI(@Nullable Bundle savedInstanceState);

    /**
     * Null until AGApplication.initRtmManager has run.
     */
    protected RtmManager rtmManager() {
        return AGApplication.the().getRtmManager();
    }

    /**
     * Null until AGApplication.initWorkerThread has run.
     */
    protected WorkerThread worker() {
        return AGApplication.the().getWorkerThread();
    }
}
