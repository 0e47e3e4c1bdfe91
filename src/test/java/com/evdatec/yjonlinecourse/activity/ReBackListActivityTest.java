/*
 * Tests the replay list screen, which is reached either from the live centre or built directly
 * with the roomid, realroomid and course extras after a log-in, against the server PlatformTest
 * starts for each test. Both helpers, list and open, wait through settle for the loading view to
 * hide, so every assertion sees the first answered page. The tests check row contents, the
 * ReplayActivity intent built from a row, paging and refresh, the empty and network-error views,
 * and retry.
 */
package com.evdatec.yjonlinecourse.activity;

import static com.evdatec.yjonlinecourse.activity.SkyLiveActivityTest.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.network.HttpUrls;
import com.evdatec.yjonlinecourse.testutil.PlatformTest;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.utils.WUtils;

import io.agora.rtc.education.room.replay.ReplayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The room and course replay lists, and a row starting the replay. */
public class ReBackListActivityTest extends PlatformTest {

    /** Opens the list as `from` asked for it. */
    static ReBackListActivity list(SkyLiveActivity from) {
        // next waits until c has started a ReBackListActivity, skipping permission requests, and
        // builds it from that intent; settle then waits for the first page.
        ReBackListActivity r = next(from, ReBackListActivity.class);
        settle(r);
        return r;
    }

    /** Opens the list (after a log-in): room replays of `room`, or course replays of rtid `room`. */
    static ReBackListActivity open(int room, boolean course) {
        // Both ids get the same value here, as with the room grid (114 and 114); course replays
        // opened from the centre carry different ones (501 and 123).
        Intent i = new Intent().putExtra("roomid", room).putExtra("realroomid", room);
        // The course extra "1" switches to course replays; without it the room list is requested,
        // as pagingRefreshAndNoMore does with 114.
        if (course) i.putExtra("course", "1");
        // setup runs create, start and resume, so the list request starts here; callers must log
        // in first so the token is set.
        ReBackListActivity r = Robolectric.buildActivity(ReBackListActivity.class, i).setup().get();
        settle(r);
        return r;
    }

    @Test
    public void roomReplaysRowStartsReplay() {
        // Tap the live-rooms tab, then the enter button of the first room, which opens the list
        // for room 114.
        SkyLiveActivity c = centre(STUDENT);
        tap(c, R.id.skylive_reback_tv);
        tapRow(c, R.id.skylive_course_gv, 0, R.id.adapter_rebackenter_tv);
        ReBackListActivity r = list(c);
        assertEquals("回放列表", ((TextView) r.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(10, rows(r, R.id.skylive_course_gv));
        assertEquals("七年级数学直播第1讲", rowText(r, R.id.skylive_course_gv, 0, R.id.adapter_rebackname_tv));
        // The expected text goes through WUtils.formatDate from the millisecond value instead of
        // being written out.
        assertEquals(WUtils.formatDate(1709448360000L), rowText(r, R.id.skylive_course_gv, 0, R.id.adapter_rebacktime_tv));
        tapRow(r, R.id.skylive_course_gv, 0, R.id.adapter_rebackenter_tv);
        // opened skips intents without a component and asserts the next real one targets
        // ReplayActivity.
        Intent i = opened(r, ReplayActivity.class);
        assertEquals("415291799254595519bf6c4328eaf21e", i.getStringExtra("white_board_uid"));
        assertEquals(1709445600000L, i.getLongExtra("white_board_start_time", 0));
        assertEquals(1709448300000L, i.getLongExtra("white_board_end_time", 0));
        // A room replay's URL is Constant.OosUrl plus a file name, while the course test below
        // expects a full URL taken as is.
        assertEquals(Constant.OosUrl + "r114_1.mp4", i.getStringExtra("white_board_url"));
        assertEquals("1", i.getStringExtra("white_playback_ffid"));
        assertEquals("114", i.getStringExtra("room_id"));
        assertEquals("7", i.getStringExtra("room_gradeid"));
        // "2" is the room replay type; the course replay below expects "3".
        assertEquals("2", i.getStringExtra("room_reback_type"));
    }

    @Test
    public void courseReplaysRowStartsReplay() {
        SkyLiveActivity c = centre(STUDENT);
        tap(c, R.id.mylive_myreback_tv);
        // The first my-replays row opens course replays for rtid 501 in room 123.
        tapRow(c, R.id.mylive_lv, 0, R.id.adapter_statetv);
        ReBackListActivity r = list(c);
        assertEquals(10, rows(r, R.id.skylive_course_gv));
        tapRow(r, R.id.skylive_course_gv, 1, R.id.adapter_rebackenter_tv);
        Intent i = opened(r, ReplayActivity.class);
        // The path carries the whiteboard uid and the start time that the intent also carries as
        // separate extras.
        String path = "https://oss.media.example/record/c0070b41cf2eff016c4bf4e950f12a28/1709510460000/1709511900000/c501_2.mp4";
        assertEquals(path, i.getStringExtra("white_board_url"));
        assertEquals("c0070b41cf2eff016c4bf4e950f12a28", i.getStringExtra("white_board_uid"));
        assertEquals(1709510460000L, i.getLongExtra("white_board_start_time", 0));
        assertEquals("15", i.getStringExtra("white_playback_ffid"));
        assertEquals("501", i.getStringExtra("room_rtid"));
        assertEquals("123", i.getStringExtra("room_id"));
        assertEquals("3", i.getStringExtra("room_reback_type"));
        tapRow(r, R.id.skylive_course_gv, 2, R.id.adapter_rebackenter_tv); // path "c501_3.mp4"
        // That row's path is refused with this toast, and opened with null then checks that no
        // activity was started.
        assertEquals("回放地址无效，无法播放", toast());
        opened(r, null);
    }

    @Test
    public void pagingRefreshAndNoMore() {
        logIn(STUDENT, PASSWORD);
        // The same paging sequence runs for the room list of 114 and the course list of rtid 501.
        for (boolean course : new boolean[]{false, true}) {
            ReBackListActivity r = open(course ? 501 : 114, course);
            // A first page of 10 plus a second of 2 gives 12.
            pull(r, R.id.skylive_course_srl, true);
            assertEquals(12, rows(r, R.id.skylive_course_gv));
            // A third page brings nothing: the no-more toast appears and the count stays 12.
            pull(r, R.id.skylive_course_srl, true);
            assertEquals("没有更多回放了", toast());
            assertEquals(12, rows(r, R.id.skylive_course_gv));
            // Refresh reloads only page one, so the count drops back to 10 instead of growing.
            pull(r, R.id.skylive_course_srl, false);
            assertEquals(10, rows(r, R.id.skylive_course_gv));
            assertEquals(View.VISIBLE, r.findViewById(R.id.skylive_course_srl).getVisibility());
        }
    }

    @Test
    public void emptyAndErrorWithRetry() {
        logIn(STUDENT, PASSWORD);
        // Room 116 has no replays, so the warning view shows while the network-error view stays
        // hidden.
        ReBackListActivity r = open(116, false);
        assertEquals(View.VISIBLE, r.findViewById(R.id.notice_warning_ll).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.notice_errornet_ll).getVisibility());
        // Points requests at an address they cannot reach, so the next list opens into the
        // network-error view with the list hidden.
        HttpUrls.initUrls("http://127.0.0.1:1/");
        r = open(114, false);
        assertEquals(View.VISIBLE, r.findViewById(R.id.notice_errornet_ll).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.skylive_course_srl).getVisibility());
        // Restored before the retry tap, so the retry asks the test server again.
        HttpUrls.initUrls(Constant.platformUrl);
        click(r.findViewById(R.id.notice_again_tv));
        // r is reassigned above, so the lambda needs this effectively final copy.
        ReBackListActivity list = r;
        // The retry has succeeded once the whole notice layout hides.
        waitFor(() -> list.findViewById(R.id.notice_rl).getVisibility() == View.GONE);
        assertEquals(10, rows(r, R.id.skylive_course_gv));
    }
}
