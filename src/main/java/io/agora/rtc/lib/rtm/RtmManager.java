package io.agora.rtc.lib.rtm;

import android.content.Context;

import com.evdatec.yjonlinecourse.utils.MLog;

import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;

/**
 * The chat service of the lessons: one login per app run and at most one channel at a time.
 * Callbacks come on the chat client's thread.
 */
public class RtmManager {
    private static final String TAG = "RtmManager";

    public static final int LOGIN_STATUS_IDLE = 0;
    public static final int LOGIN_STATUS_LOGGING = 1;
    public static final int LOGIN_STATUS_SUCCESS = 2;
    public static final int LOGIN_STATUS_FAILURE = 3;

    private final RtmClient mRtmClient;
    private volatile int mLoginStatus = LOGIN_STATUS_IDLE;
    private RtmChannel mChannel;
    /**
     * A join asked for while the login is still running; it is made when the login ends.
     */
    private RtmChannel mPendingChannel;
    private RtmClient.ResultCallback<Void> mPendingCallback;

    public RtmManager(Context context) {
        mRtmClient = RtmClient.createInstance(context);
    }

    public int getLoginStatus() {
        return mLoginStatus;
    }

    public void login(String userId) {
        mLoginStatus = LOGIN_STATUS_LOGGING;
        mRtmClient.login(userId, new RtmClient.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MLog.d(TAG, "login success:" + userId);
                mLoginStatus = LOGIN_STATUS_SUCCESS;
                joinPending();
            }

            @Override
            public void onFailure(int errorCode) {
                MLog.e(TAG, "login failure:" + errorCode);
                mLoginStatus = LOGIN_STATUS_FAILURE;
                joinPending();
            }
        });
    }

    /**
     * Leaves the channel joined before, if any. The listener hears the channel's other members:
     * their joins, leaves and messages.
     */
    public synchronized void joinChannel(String channelId, RtmChannel.Listener listener,
                                         RtmClient.ResultCallback<Void> callback) {
        leaveChannel();
        mChannel = mRtmClient.createChannel(channelId, listener);
        if (mLoginStatus == LOGIN_STATUS_LOGGING) {
            mPendingChannel = mChannel;
            mPendingCallback = callback;
        } else {
            mChannel.join(callback);
        }
    }

    private void joinPending() {
        RtmChannel channel;
        RtmClient.ResultCallback<Void> callback;
        synchronized (this) {
            channel = mPendingChannel;
            callback = mPendingCallback;
            mPendingChannel = null;
            mPendingCallback = null;
        }
        if (channel != null) {
            channel.join(callback);
        }
    }

    public synchronized void leaveChannel() {
        if (mChannel != null) {
            if (mChannel != mPendingChannel) {
                mChannel.leave(null);
            }
            mChannel = null;
            mPendingChannel = null;
            mPendingCallback = null;
        }
    }

    public synchronized void sendChannelMessage(String text, RtmClient.ResultCallback<Void> callback) {
        if (mChannel == null) {
            callback.onFailure(RtmClient.ERR_NOT_IN_CHANNEL);
            return;
        }
        mChannel.sendMessage(text, callback);
    }
}
