// Stand-in for the lesson cloud's video (RTC) engine: in-process, no network, no media.
// Engines of one process that join the same channel name see each other's joins and leaves.
// Written from this app's callers; not the vendor's code.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();

    private final IRtcEngineEventHandler mHandler;
    private String mChannel;
    private int mUid;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static RtcEngine create(Context context, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /** A view to show a remote member's video in; it stays blank here (no media). */
    public static SurfaceView createRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** 0 on success, -1 when this engine is already in a channel. */
    public int joinChannel(String channel, int uid) {
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (mChannel != null) {
                return -1;
            }
            mChannel = channel;
            mUid = uid;
            List<RtcEngine> members = CHANNELS.get(channel);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channel, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        for (RtcEngine other : others) {
            mHandler.onUserJoined(other.mUid);
            other.mHandler.onUserJoined(uid);
        }
        return 0;
    }

    /** 0 on success, -1 when not in a channel. */
    public int leaveChannel() {
        List<RtcEngine> others;
        int uid = mUid;
        synchronized (CHANNELS) {
            if (mChannel == null) {
                return -1;
            }
            List<RtcEngine> members = CHANNELS.get(mChannel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(mChannel);
            }
            others = new ArrayList<>(members);
            mChannel = null;
        }
        for (RtcEngine other : others) {
            other.mHandler.onUserOffline(uid);
        }
        return 0;
    }

    /** Binds uid's video to view; 0 on success, -1 when not in a channel. */
    public int setupRemoteVideo(View view, int uid) {
        synchronized (CHANNELS) {
            return mChannel == null ? -1 : 0;
        }
    }
}
