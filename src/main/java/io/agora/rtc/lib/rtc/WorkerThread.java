/*
 * Runs the video engine's join and leave calls as posts to this HandlerThread's Handler. start()
 * must run before either call, since mHandler is only set there. The engine is created lazily on
 * the worker thread at the first join, with mEngineEventHandler as its listener. That listener
 * forwards user-joined and user-offline events to every handler in mEventHandlers.
 * setupRemoteVideo reads the engine from the calling thread instead, which is why the field is
 * volatile.
 */
package io.agora.rtc.lib.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import com.evdatec.yjonlinecourse.utils.MLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * Runs the video engine's channel calls off the UI thread. The engine is made on the first join;
 * its events go to every handler added, on the engine's thread.
 */
public class WorkerThread extends HandlerThread {
    private static final String TAG = "WorkerThread";

    private final Context mContext;
    /**
     * Copy-on-write, so handlers can be added or removed from any thread while a callback is
     * iterating, without ConcurrentModificationException.
     */
    private final List<IRtcEngineEventHandler> mEventHandlers = new CopyOnWriteArrayList<>();
    private Handler mHandler;
    private volatile RtcEngine mRtcEngine;

    /**
     * Only these two events are forwarded; other engine events are not passed on to the added
     * handlers.
     */
    private final IRtcEngineEventHandler mEngineEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(int uid) {
            MLog.d(TAG, "onUserJoined:" + uid);
            for (IRtcEngineEventHandler handler : mEventHandlers) {
                handler.onUserJoined(uid);
            }
        }

        @Override
        public void onUserOffline(int uid) {
            MLog.d(TAG, "onUserOffline:" + uid);
            for (IRtcEngineEventHandler handler : mEventHandlers) {
                handler.onUserOffline(uid);
            }
        }
    };

    public WorkerThread(Context context) {
        super(TAG);
        // The application context is kept, so the engine created from it holds no activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper() waits until the thread's looper exists.
        mHandler = new Handler(getLooper());
    }

    public void addEventHandler(IRtcEngineEventHandler handler) {
        mEventHandlers.add(handler);
    }

    public void removeEventHandler(IRtcEngineEventHandler handler) {
        mEventHandlers.remove(handler);
    }

    /**
     * Returns before the join happens; the result code is only logged, so a failed join shows up
     * only in the log.
     */
    public void joinChannel(final String channel, final int uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine == null) {
                    mRtcEngine = RtcEngine.create(mContext, mEngineEventHandler);
                }
                int ret = mRtcEngine.joinChannel(channel, uid);
                MLog.d(TAG, "joinChannel:" + channel + "," + uid + " ret:" + ret);
            }
        });
    }

    /**
     * A leave posted before any join finds no engine and does nothing.
     */
    public void leaveChannel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine != null) {
                    mRtcEngine.leaveChannel();
                }
            }
        });
    }

    /**
     * Call on the UI thread, after uid joined: gives the view that shows uid's video.
     */
    public SurfaceView setupRemoteVideo(Context context, int uid) {
        SurfaceView view = RtcEngine.createRendererView(context);
        // Without an engine the view is still returned, but it is not bound to uid.
        if (mRtcEngine != null) {
            mRtcEngine.setupRemoteVideo(view, uid);
        }
        return view;
    }
}
