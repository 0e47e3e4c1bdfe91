// Stand-in for the lesson cloud's video (RTC) engine event handler: in-process, no network, no media.
// Written from this app's callers; not the vendor's code.
package io.agora.rtc;

/**
 * Events of one RtcEngine. They arrive on the thread that caused them (the joining or leaving
 * member's thread), not necessarily the UI thread.
 */
public abstract class IRtcEngineEventHandler {
    /** Another member is in the channel: told on one's own join for each member already there. */
    public void onUserJoined(int uid) {
    }

    /** Another member left the channel. */
    public void onUserOffline(int uid) {
    }
}
