// Stand-in for the lesson cloud's chat (RTM) client: in-process, no network.
// Written from this app's callers; not the vendor's code.
package io.agora.rtm;

import android.content.Context;
import android.text.TextUtils;

/**
 * One logged-in chat user. Callbacks run on the caller's thread before the call returns.
 */
public class RtmClient {
    public static final int ERR_INVALID_USER_ID = 1;
    public static final int ERR_NOT_LOGGED_IN = 2;
    public static final int ERR_NOT_IN_CHANNEL = 3;

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(int errorCode);
    }

    private volatile String mUserId;

    public static RtmClient createInstance(Context context) {
        return new RtmClient();
    }

    /** An empty user id is refused. */
    public void login(String userId, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(userId)) {
            callback.onFailure(ERR_INVALID_USER_ID);
            return;
        }
        mUserId = userId;
        callback.onSuccess(null);
    }

    /** Null when not logged in. */
    public String getUserId() {
        return mUserId;
    }

    public RtmChannel createChannel(String channelId, RtmChannel.Listener listener) {
        return new RtmChannel(this, channelId, listener);
    }
}
