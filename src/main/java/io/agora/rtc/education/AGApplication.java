/*
 * Application object kept as a static singleton in onCreate, which also sets up toasts and a
 * logger that prints every level in debug builds and nothing in release. The chat manager and
 * video worker start as null. Screens call the synchronized init methods, which create each at
 * most once and start the worker, then read them through the getters.
 */
package io.agora.rtc.education;

import android.app.Application;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.evdatec.yjonlinecourse.BuildConfig;

import io.agora.rtc.lib.rtc.WorkerThread;
import io.agora.rtc.lib.rtm.RtmManager;
import io.agora.rtc.lib.util.ToastUtil;

/**
 * Holds the lesson services: the chat manager and the video worker thread, each made once on
 * first use by initRtmManager / initWorkerThread.
 */
public class AGApplication extends Application {
    private static AGApplication instance;

    private RtmManager rtmManager;
    private WorkerThread workerThread;

    /**
     * Null until onCreate has run.
     */
    public static AGApplication the() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtil.init(this);
        XLog.init(new LogConfiguration.Builder()
                .logLevel(BuildConfig.DEBUG ? LogLevel.ALL : LogLevel.NONE)
                .tag("yjonlinecourse")
                .build());
    }

    public synchronized void initRtmManager() {
        if (rtmManager == null) {
            rtmManager = new RtmManager(this);
        }
    }

    public synchronized void initWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(this);
            workerThread.start();
        }
    }

    public RtmManager getRtmManager() {
        return rtmManager;
    }

    public WorkerThread getWorkerThread() {
        return workerThread;
    }
}
