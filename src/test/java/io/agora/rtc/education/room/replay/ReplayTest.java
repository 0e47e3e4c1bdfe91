/*
 * Tests for replay: opening a recording from the replay list, the play/seek control that drives
 * the video player and the whiteboard replay together, swapping the two areas, and recording that
 * a replay was watched. openRow() logs in, finds a row whose path is or is not an http link, taps
 * it and returns the ReplayActivity started. checkPlays() then compares the URL playing and the
 * whiteboard span with the parts of that path, and waits for the single watch record. direct()
 * starts ReplayActivity from a hand-built intent without the list.
 */
package io.agora.rtc.education.room.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.activity.ReBackListActivity;
import com.evdatec.yjonlinecourse.bean.RebackBean;
import com.evdatec.yjonlinecourse.testutil.PlatformTest;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.herewhite.sdk.WhiteboardView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ReplayTest extends PlatformTest {

    /**
     * The ExoPlayer behind the activity's PlayerView.
     */
    private static Player video(ReplayActivity a) {
        return ((PlayerView) a.findViewById(R.id.frag_video_view)).getPlayer();
    }

    /**
     * The whiteboard replay player, kept by the WhiteboardView once a replay is opened.
     */
    private static com.herewhite.sdk.Player board(ReplayActivity a) {
        return ((WhiteboardView) a.findViewById(R.id.white_board_view)).getPlayer();
    }

    /**
     * Counts every POST to the watch endpoint, refused ones included; server.watched() holds only
     * the records kept.
     */
    private long watchPosts() {
        return server.requests().stream().filter("POST /api/replay/watched"::equals).count();
    }

    /** Logs in, opens the list (room 114 or course 501), taps the first row whose path has "http" or not. */
    private ReplayActivity openRow(boolean course, boolean http, String[] path) {
        logIn(STUDENT, PASSWORD);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReBackListActivity.class)
                .putExtra("roomid", course ? 501 : 114).putExtra("realroomid", course ? 123 : 114);
        if (course) i.putExtra("course", "1");
        ReBackListActivity list = Robolectric.buildActivity(ReBackListActivity.class, i).setup().get();
        GridView gv = list.findViewById(R.id.skylive_course_gv);
        waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() > 0);
        int pos = 0;
        while (((RebackBean) gv.getAdapter().getItem(pos)).getPath().contains("http") != http) pos++;
        RebackBean row = (RebackBean) gv.getAdapter().getItem(pos);
        path[0] = row.getPath();
        path[1] = "" + row.getFfid();
        click(gv.getAdapter().getView(pos, null, gv).findViewById(R.id.adapter_rebackenter_tv));
        return next(list, ReplayActivity.class);
    }

    private void checkPlays(ReplayActivity a, String url, String[] path) {
        // The last four path parts are the uuid, begin, end and file name, e.g.
        // ".../u9/100/200/a.mp4" gives uuid u9, begin 100, end 200 and file a.mp4.
        String[] s = path[0].split("/");
        assertEquals(url, video(a).getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(video(a).getPlayWhenReady());
        com.herewhite.sdk.Player board = board(a);
        int n = s.length;
        assertEquals(s[n - 4], board.getUuid());
        assertEquals(Long.parseLong(s[n - 3]), board.getBeginTimestamp());
        assertEquals(Long.parseLong(s[n - 2]), board.getEndTimestamp());
        assertEquals(com.herewhite.sdk.Player.Phase.playing, board.getPhase());
        // Exactly one record is kept and one POST is made, and the record ends with ":" and the
        // row's ffid.
        waitFor(() -> server.watched().size() == 1);
        assertTrue(server.watched().get(0).endsWith(":" + path[1]));
        assertEquals(1, watchPosts());
    }

    @Test
    public void roomReplayRowPlaysOosFileAndRecordsWatch() {
        String[] path = new String[2];
        ReplayActivity a = openRow(false, false, path);
        String[] s = path[0].split("/");
        // A path without "http" plays Constant.OosUrl followed by the file name only.
        checkPlays(a, Constant.OosUrl + s[s.length - 1], path);
    }

    @Test
    public void courseReplayRowPlaysWholeHttpPath() {
        String[] path = new String[2];
        ReplayActivity a = openRow(true, true, path);
        // An http path is played as it stands.
        checkPlays(a, path[0], path);
    }

    private static ActivityController<ReplayActivity> direct(String ffid) {
        // The replay this yields is 2700000 ms (45 minutes) long, as the duration check below
        // shows.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ReplayActivity.class)
                .putExtra("white_board_uid", "u1").putExtra("white_board_url", "https://m.example/a.mp4")
                .putExtra("white_board_start_time", 2700000L).putExtra("white_board_end_time", 0L)
                .putExtra("white_playback_ffid", ffid);
        return Robolectric.buildActivity(ReplayActivity.class, i).setup();
    }

    @Test
    public void controlShowsOnTouchAndDrivesBothPlayers() {
        ActivityController<ReplayActivity> c = direct(null);
        ReplayActivity a = c.get();
        Player video = video(a);
        com.herewhite.sdk.Player board = board(a);
        // 2700000 ms is 45:00, the total shown in the time label.
        assertEquals(2700000L, board.getDuration());
        ReplayControl control = a.findViewById(R.id.layout_replay_control);
        assertEquals(View.GONE, control.getVisibility());
        // A touch on the main area brings up the hidden control.
        a.findViewById(R.id.layout_whiteboard).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, control.getVisibility());

        click(control.findViewById(R.id.replay_play));
        assertFalse(video.getPlayWhenReady());
        assertEquals(com.herewhite.sdk.Player.Phase.pause, board.getPhase());

        SeekBar seek = control.findViewById(R.id.replay_seek);
        // Progress 600 seeks both players to 600000 ms, so the bar counts seconds; the label reads
        // 00:10:00 of 00:45:00.
        seek.setProgress(600);
        // setProgress alone does not seek; the seek is made when tracking stops, which is called
        // by hand since no drag took place.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(600000L, video.getCurrentPosition());
        assertEquals(600000L, board.getPosition());
        assertEquals("00:10:00/00:45:00", ((TextView) control.findViewById(R.id.replay_time)).getText().toString());

        click(control.findViewById(R.id.replay_play));
        assertTrue(video.getPlayWhenReady());
        assertEquals(com.herewhite.sdk.Player.Phase.playing, board.getPhase());
        // Only the video is moved, yet the board follows, because while playing the board reads
        // its position from the video.
        video.seekTo(900000L);
        assertEquals(900000L, board.getPosition());

        // The control hides by itself within four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, control.getVisibility());

        c.destroy();
        assertEquals(com.herewhite.sdk.Player.Phase.stopped, board.getPhase());
    }

    @Test
    public void swapTradesMainAndSmallAreas() {
        ReplayActivity a = direct(null).get();
        View videoArea = a.findViewById(R.id.layout_video), mainArea = a.findViewById(R.id.layout_whiteboard);
        // The parents of the two player views; a swap moves them between the main and small areas,
        // and a second swap restores them.
        View playView = (View) a.findViewById(R.id.frag_video_view).getParent();
        View boardView = (View) a.findViewById(R.id.frag_layout_whiteboard).getParent();
        ReplayControl control = a.findViewById(R.id.layout_replay_control);
        control.setVisibility(View.VISIBLE);
        click(control.findViewById(R.id.replay_swap));
        assertSame(mainArea, playView.getParent());
        assertSame(videoArea, boardView.getParent());
        click(control.findViewById(R.id.replay_swap));
        assertSame(mainArea, boardView.getParent());
        assertSame(videoArea, playView.getParent());
    }

    @Test
    public void refusedWatchRecordIsRetriedOnce() throws Exception {
        logIn(STUDENT, PASSWORD);
        // The server refuses ffid 999, and exactly one retry is expected, making two POSTs.
        direct("999");
        waitFor(() -> watchPosts() == 2);
        // The pause and the idle give any third POST time to appear, so the count proves the retry
        // happens once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, watchPosts());
        // Nothing is kept for the refused record.
        assertTrue(server.watched().isEmpty());
    }
}
