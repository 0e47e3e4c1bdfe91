// Stands in for the whiteboard SDK's replay player: replays a room over a time span; while playing its
// position follows an outside clock (the video). No network, nothing drawn.
package com.herewhite.sdk;

public class Player {
    public enum Phase { waitingFirstFrame, playing, pause, stopped }

    public interface Clock {
        long position();
    }

    private final String uuid;
    private final long beginTimestamp, endTimestamp;
    private Phase phase = Phase.waitingFirstFrame;
    private long position;
    private Clock clock;

    Player(String uuid, long beginTimestamp, long endTimestamp) {
        this.uuid = uuid;
        this.beginTimestamp = beginTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    public void play() {
        if (phase != Phase.stopped) phase = Phase.playing;
    }

    public void pause() {
        if (phase != Phase.stopped) phase = Phase.pause;
    }

    public void stop() {
        phase = Phase.stopped;
        clock = null;
    }

    /** Moves to ms after the span's start. */
    public void seekToScheduleTime(long ms) {
        position = Math.max(0, Math.min(ms, getDuration()));
    }

    public long getPosition() {
        if (phase == Phase.playing && clock != null) seekToScheduleTime(clock.position());
        return position;
    }

    public long getDuration() {
        return endTimestamp - beginTimestamp;
    }

    public Phase getPhase() {
        return phase;
    }

    public String getUuid() {
        return uuid;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }
}
