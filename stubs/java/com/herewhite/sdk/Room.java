// Stands in for the whiteboard SDK's live room: the members of one room uuid in this process see each
// other; no network.
package com.herewhite.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Room {
    private static final Map<String, List<Room>> ROOMS = new HashMap<>();
    private final String uuid;
    private final boolean writable;

    Room(String uuid, boolean writable) {
        this.uuid = uuid;
        this.writable = writable;
        synchronized (ROOMS) {
            if (!ROOMS.containsKey(uuid)) ROOMS.put(uuid, new ArrayList<Room>());
            ROOMS.get(uuid).add(this);
        }
    }

    public String getUuid() {
        return uuid;
    }

    public boolean getWritable() {
        return writable;
    }

    public void disconnect() {
        synchronized (ROOMS) {
            List<Room> members = ROOMS.get(uuid);
            if (members != null) members.remove(this);
        }
    }

    /** The members now connected to room uuid. */
    public static List<Room> members(String uuid) {
        synchronized (ROOMS) {
            List<Room> members = ROOMS.get(uuid);
            return members == null ? new ArrayList<Room>() : new ArrayList<>(members);
        }
    }
}
