// Stand-in for the lesson cloud's chat (RTM) channel: in-process, no network.
// Channels of one process with the same id see each other's joins, leaves and messages.
// Written from this app's callers; not the vendor's code.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callbacks and other members' listeners run on the caller's thread before the call returns.
 * A member does not receive its own messages.
 */
public class RtmChannel {
    public interface Listener {
        void onMessageReceived(String text, String fromUserId);

        void onMemberJoined(String userId);

        void onMemberLeft(String userId);
    }

    private static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();

    private final RtmClient mClient;
    private final String mId;
    private final Listener mListener;
    private boolean mJoined;

    RtmChannel(RtmClient client, String id, Listener listener) {
        mClient = client;
        mId = id;
        mListener = listener;
    }

    public String getId() {
        return mId;
    }

    /** Refused when the client is not logged in; joining twice is a success. */
    public void join(RtmClient.ResultCallback<Void> callback) {
        String userId = mClient.getUserId();
        if (userId == null) {
            callback.onFailure(RtmClient.ERR_NOT_LOGGED_IN);
            return;
        }
        List<RtmChannel> others;
        synchronized (CHANNELS) {
            if (mJoined) {
                others = new ArrayList<>();
            } else {
                mJoined = true;
                List<RtmChannel> members = CHANNELS.get(mId);
                if (members == null) {
                    members = new ArrayList<>();
                    CHANNELS.put(mId, members);
                }
                others = new ArrayList<>(members);
                members.add(this);
            }
        }
        callback.onSuccess(null);
        for (RtmChannel other : others) {
            other.mListener.onMemberJoined(userId);
        }
    }

    /** Callback may be null. */
    public void leave(RtmClient.ResultCallback<Void> callback) {
        List<RtmChannel> others = null;
        synchronized (CHANNELS) {
            if (mJoined) {
                mJoined = false;
                List<RtmChannel> members = CHANNELS.get(mId);
                members.remove(this);
                if (members.isEmpty()) {
                    CHANNELS.remove(mId);
                }
                others = new ArrayList<>(members);
            }
        }
        if (others == null) {
            if (callback != null) callback.onFailure(RtmClient.ERR_NOT_IN_CHANNEL);
            return;
        }
        if (callback != null) callback.onSuccess(null);
        for (RtmChannel other : others) {
            other.mListener.onMemberLeft(mClient.getUserId());
        }
    }

    public void sendMessage(String text, RtmClient.ResultCallback<Void> callback) {
        List<RtmChannel> others;
        synchronized (CHANNELS) {
            if (!mJoined) {
                others = null;
            } else {
                others = new ArrayList<>(CHANNELS.get(mId));
                others.remove(this);
            }
        }
        if (others == null) {
            callback.onFailure(RtmClient.ERR_NOT_IN_CHANNEL);
            return;
        }
        for (RtmChannel other : others) {
            other.mListener.onMessageReceived(text, mClient.getUserId());
        }
        callback.onSuccess(null);
    }
}
