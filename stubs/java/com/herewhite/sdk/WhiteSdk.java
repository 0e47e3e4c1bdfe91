// Stands in for the whiteboard SDK's entry object: joins live rooms and opens room replays in this
// process, no network.
package com.herewhite.sdk;

import android.text.TextUtils;

public class WhiteSdk {
    private final WhiteboardView view;

    public WhiteSdk(WhiteboardView view) {
        this.view = view;
    }

    /** Null when the uuid or the room token is missing (the room refuses the join). */
    public Room joinRoom(String uuid, String roomToken, boolean writable) {
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(roomToken)) return null;
        return view.room = new Room(uuid, writable);
    }

    /** Replays room uuid over beginTimestamp..endTimestamp (ms). */
    public Player replayRoom(String uuid, long beginTimestamp, long endTimestamp) {
        return view.player = new Player(uuid, beginTimestamp, endTimestamp);
    }
}
