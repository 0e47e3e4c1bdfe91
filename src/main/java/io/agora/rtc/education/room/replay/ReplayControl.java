/*
 * Overlay bar that drives an ExoPlayer Player through a play/pause button, a seek bar counted in
 * whole seconds, an elapsed/total time label and a swap button that tells a ControlVideoBoard
 * which screen is main. Showing the bar through setVisibility(VISIBLE) starts two timers: a 500 ms
 * tick that refreshes the bar, label and icon, and a 3 s hide timer that any click or finished
 * drag restarts. Hiding the bar cancels both timers. setPlayer must come first, since refreshes,
 * play toggles and seeks do nothing while the player is null. The tracking flag links dragging and
 * refreshing: during a drag the tick leaves the bar's progress alone and no hide is scheduled.
 */
package io.agora.rtc.education.room.replay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import io.agora.rtc.lib.util.TimeUtil;

/**
 * The replay's control bar: play/pause, seek bar, time and the video/whiteboard swap. Shown by
 * setVisibility(VISIBLE), it hides itself again after HIDE_DELAY of no use.
 */
public class ReplayControl extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface ControlVideoBoard {
        void showScreenAsmain(boolean boo);
    }

    /**
     * Idle time in ms before the hide runnable sets the bar GONE.
     */
    private static final long HIDE_DELAY = 3000;
    private static final long TICK = 500;
    private final ImageView ivPlay;
    private final SeekBar seekBar;
    private final TextView tvTime;
    private Player player;
    private long span;
    private ControlVideoBoard controlVideoBoard;
    private boolean videoMain = false;
    private boolean tracking = false;

    /**
     * Goes through the overridden setVisibility, so hiding also cancels the tick.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };
    /**
     * Reposts itself, so it keeps running every TICK ms until setVisibility or detach removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
            postDelayed(this, TICK);
        }
    };

    public ReplayControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.replay_control, this);
        ivPlay = findViewById(R.id.replay_play);
        seekBar = findViewById(R.id.replay_seek);
        tvTime = findViewById(R.id.replay_time);
        ivPlay.setOnClickListener(this);
        findViewById(R.id.replay_swap).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Calls the super version so the bar starts hidden without the override scheduling
        // anything.
        super.setVisibility(GONE);
    }

    /** player: the video; span: the replay's length in ms while the video's is unknown. */
    public void setPlayer(Player player, long span, ControlVideoBoard controlVideoBoard) {
        this.player = player;
        this.span = span;
        this.controlVideoBoard = controlVideoBoard;
        update();
    }

    /**
     * Both runnables are removed first, so repeated VISIBLE calls never stack ticks. Each VISIBLE
     * call restarts the hide countdown, and any other value leaves both cancelled.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        removeCallbacks(hide);
        removeCallbacks(tick);
        if (visibility == VISIBLE) {
            update();
            postDelayed(tick, TICK);
            // No hide is scheduled during a drag; onStopTrackingTouch schedules it once the finger
            // lifts.
            if (!tracking) postDelayed(hide, HIDE_DELAY);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.replay_swap) {
            videoMain = !videoMain;
            if (controlVideoBoard != null) controlVideoBoard.showScreenAsmain(videoMain);
        } else if (player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
        // Refreshes the icon at once and restarts the hide countdown, so tapping keeps the bar up.
        setVisibility(VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is in seconds, so a drag to 75 shows 75000 ms as the elapsed part while the
        // player has not moved yet.
        if (fromUser) tvTime.setText(time(progress * 1000L) + "/" + time(duration()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        removeCallbacks(hide);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // Progress is in seconds, so progress 90 seeks to 90000 ms.
        if (player != null) player.seekTo(seekBar.getProgress() * 1000L);
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hide);
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /**
     * Falls back to span while the player reports C.TIME_UNSET, so the bar has a range before the
     * media length is known; with no player it returns 0.
     */
    private long duration() {
        if (player == null) return 0;
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? span : duration;
    }

    private void update() {
        if (player == null) return;
        long duration = duration();
        // Clamped so the label and bar never pass the end: a duration of 125400 ms gives max 125,
        // and a position of 130000 ms shows as 125400 ms with progress 125.
        long position = Math.min(player.getCurrentPosition(), duration);
        seekBar.setMax((int) (duration / 1000));
        if (!tracking) seekBar.setProgress((int) (position / 1000));
        tvTime.setText(time(position) + "/" + time(duration));
        ivPlay.setImageResource(player.getPlayWhenReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Drops the milliseconds before formatting, so 59999 ms is passed as 59 seconds.
     */
    private static String time(long ms) {
        return TimeUtil.stringForTimeHMS(ms / 1000, "%02d:%02d:%02d");
    }
}
