/*
 * Tests the live centre and holds static helpers that ReBackListActivityTest and
 * SkyMainActivityTest reuse. centre logs in through PlatformTest, taps the live tile on the home
 * screen and settles. The helpers share one pattern: click through ClickGap, then wait on the main
 * looper until a loading view hides, a refresh layout goes idle or a real intent appears. rows and
 * rowText read the adapter by building row views, and toast clears what it reads. The tests cover
 * weekday tabs, the my-replays list, the live-rooms grid, paging, empty and error views, taps
 * ignored while loading, and an expired token.
 */
package com.evdatec.yjonlinecourse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.adapter.OnliveAdapter;
import com.evdatec.yjonlinecourse.bean.LiveBean;
import com.evdatec.yjonlinecourse.data.SPUser;
import com.evdatec.yjonlinecourse.network.HttpUrls;
import com.evdatec.yjonlinecourse.testutil.PlatformTest;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.view.ClickGap;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live centre, reached from the home tile after a real log-in. */
public class SkyLiveActivityTest extends PlatformTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1: Sunday is 0, Saturday 6.
     */
    static final int[] LINES = {R.id.mylive_sunlineTv, R.id.mylive_monlineTv, R.id.mylive_tuelineTv,
            R.id.mylive_wedlineTv, R.id.mylive_thurlineTv, R.id.mylive_frilineTv, R.id.mylive_satlineTv};

    static SkyLiveActivity centre(String user) {
        // next waits for LoginActivity to start SkyMainActivity and builds it from that intent.
        SkyMainActivity home = next(logIn(user, PASSWORD), SkyMainActivity.class);
        click(home.findViewById(R.id.skymain_zbkt_ll));
        SkyLiveActivity c = next(home, SkyLiveActivity.class);
        settle(c);
        return c;
    }

    /** The next activity the app started (permission requests skipped), checked to be cls (null: none). */
    static Intent opened(Activity from, Class<?> cls) {
        Intent i;
        do {
            // Intents with no component, such as permission requests, are drained; a null ends the
            // loop.
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && i.getComponent() == null);
        // Compares class names, so a null cls passes only when nothing was started.
        assertEquals(cls == null ? null : cls.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** Waits until the screen's request is answered (its loading view hides). */
    static void settle(Activity a) {
        // Needs loading_rl in the layout; waitFor fails after 5 s if it never hides.
        waitFor(() -> a.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
    }

    static void tap(Activity a, int id) {
        click(a.findViewById(id));
        // Settling after the tap makes the next check see the answered request.
        settle(a);
    }

    static int rows(Activity a, int list) {
        return ((AdapterView<?>) a.findViewById(list)).getAdapter().getCount();
    }

    static String rowText(Activity a, int list, int row, int id) {
        AdapterView<?> v = a.findViewById(list);
        // Builds a fresh row with no convertView, so the text comes from the adapter's data at
        // that position, whether or not the row is on screen.
        return ((TextView) v.getAdapter().getView(row, null, v).findViewById(id)).getText().toString();
    }

    /** Taps the button `id` of a row, as the user does. */
    static void tapRow(Activity a, int list, int row, int id) {
        AdapterView<?> v = a.findViewById(list);
        // The click reaches whatever listener the adapter set on that fresh view.
        click(v.getAdapter().getView(row, null, v).findViewById(id));
    }

    /** Pulls up (more = true) or down on a refresh layout and waits for the answer. */
    static void pull(Activity a, int srlId, boolean more) {
        SmartRefreshLayout srl = a.findViewById(srlId);
        // Both return false when the layout cannot start, which fails the test here.
        assertTrue(more ? srl.autoLoadMore() : srl.autoRefresh());
        waitFor(() -> {
            // Each check moves the looper 100 ms so the layout's animation and finish delay can
            // end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return srl.getState() == RefreshState.None;
        });
    }

    /** The latest toast's text; forgets it, so the next check needs a new toast. */
    static String toast() {
        String t = ShadowToast.getTextOfLatestToast();
        // After the reset, a repeated text can only come from a new toast.
        ShadowToast.reset();
        return t;
    }

    @Test
    public void opensOnTodaysLessons() {
        SkyLiveActivity c = centre(STUDENT);
        // On a Tuesday DAY_OF_WEEK is 3, so day is 2: Tuesday's underline, 2 rows, and the third
        // subject as first row.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(View.VISIBLE, c.findViewById(LINES[day]).getVisibility());
        // Counts from Sunday: Monday fills a first page of 20, Saturday has none.
        assertEquals(new int[]{2, 20, 2, 2, 2, 2, 0}[day], rows(c, R.id.mylive_lv));
        // Saturday has no rows, so there is no subject to read.
        if (day < 6) assertEquals(new String[]{"历史", "生物", "数学", "英语", "生物", "地理"}[day],
                rowText(c, R.id.mylive_lv, 0, R.id.adapter_subjecttv));
    }

    @Test
    public void dayButtonsSwitchDays() {
        SkyLiveActivity c = centre(STUDENT);
        tap(c, R.id.mylive_tuell);
        assertEquals(View.VISIBLE, c.findViewById(R.id.mylive_tuelineTv).getVisibility());
        assertEquals(2, rows(c, R.id.mylive_lv));
        assertEquals("数学", rowText(c, R.id.mylive_lv, 0, R.id.adapter_subjecttv));
        assertEquals("进入直播", rowText(c, R.id.mylive_lv, 0, R.id.adapter_statetv));
        tap(c, R.id.mylive_sunll);
        // The old day's underline goes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, c.findViewById(R.id.mylive_tuelineTv).getVisibility());
        assertEquals("历史", rowText(c, R.id.mylive_lv, 0, R.id.adapter_subjecttv));
    }

    @Test
    public void tabTapWhileDayLoadsIsIgnored() {
        SkyLiveActivity c = centre(STUDENT);
        // performClick below bypasses click, so the reset here lets that tap through ClickGap.
        ClickGap.resetClickTime();
        c.findViewById(R.id.mylive_tuell).performClick();
        // The tab tap comes while Tuesday's request is pending; the checks below show it was
        // ignored, with the weekday bar and Tuesday's lesson still shown.
        click(c.findViewById(R.id.mylive_myreback_tv));
        settle(c);
        assertEquals(View.VISIBLE, c.findViewById(R.id.mylive_weeks_ll).getVisibility());
        assertEquals("数学", rowText(c, R.id.mylive_lv, 0, R.id.adapter_subjecttv));
    }

    @Test
    public void recycledRoomRowClearsEmptyNameAndDescription() {
        Gson g = new Gson();
        OnliveAdapter rooms = new OnliveAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                g.fromJson("{\"roomName\":\"七年级数学直播间1\",\"roomDesc\":\"数学同步辅导\"}", LiveBean.class),
                g.fromJson("{\"roomName\":\"\"}", LiveBean.class)), null);
        // Row 0's view is passed as convertView for row 1, so the recycled view must clear the
        // name and description that row 1 lacks.
        View row = rooms.getView(1, rooms.getView(0, null, null), null);
        assertEquals("", ((TextView) row.findViewById(R.id.adapter_livename_tv)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.adapter_livecontent_tv)).getText().toString());
    }

    @Test
    public void myReplaysRowOpensCourseReplays() {
        SkyLiveActivity c = centre(STUDENT);
        tap(c, R.id.mylive_myreback_tv);
        // In replay mode the weekday bar hides.
        assertEquals(View.GONE, c.findViewById(R.id.mylive_weeks_ll).getVisibility());
        assertEquals(10, rows(c, R.id.mylive_lv));
        assertEquals("观看回放", rowText(c, R.id.mylive_lv, 0, R.id.adapter_statetv));
        assertEquals("七年级:1班2班", rowText(c, R.id.mylive_lv, 0, R.id.adapter_classtv));
        tapRow(c, R.id.mylive_lv, 0, R.id.adapter_statetv);
        Intent i = opened(c, ReBackListActivity.class);
        // roomid carries the rtid 501 and realroomid the room 123, unlike the room grid where both
        // are 114.
        assertEquals(501, i.getIntExtra("roomid", 0));
        assertEquals(123, i.getIntExtra("realroomid", 0));
        assertEquals("1", i.getStringExtra("course"));
    }

    @Test
    public void liveRoomsGridRowOpensRoomReplays() {
        SkyLiveActivity c = centre(STUDENT);
        tap(c, R.id.skylive_reback_tv);
        // The grid replaces the my-live section.
        assertEquals(View.GONE, c.findViewById(R.id.skylive_mylive_ll).getVisibility());
        assertEquals(10, rows(c, R.id.skylive_course_gv));
        assertEquals("七年级数学直播间1", rowText(c, R.id.skylive_course_gv, 0, R.id.adapter_livename_tv));
        assertEquals("主讲老师： 王老师", rowText(c, R.id.skylive_course_gv, 0, R.id.adapter_teachername));
        tapRow(c, R.id.skylive_course_gv, 0, R.id.adapter_rebackenter_tv);
        Intent i = opened(c, ReBackListActivity.class);
        assertEquals(114, i.getIntExtra("roomid", 0));
        assertEquals(114, i.getIntExtra("realroomid", 0));
        // The room name becomes the list's title.
        assertEquals("七年级数学直播间1", i.getStringExtra("title"));
    }

    @Test
    public void pagingAndNoMore() {
        SkyLiveActivity c = centre(STUDENT);
        tap(c, R.id.mylive_monll);
        // Monday's first page holds 20; loading more adds 2.
        assertEquals(20, rows(c, R.id.mylive_lv));
        pull(c, R.id.mylive_course_srl, true);
        assertEquals(22, rows(c, R.id.mylive_lv));
        pull(c, R.id.mylive_course_srl, true);
        assertEquals("没有更多课程了", toast());
        // Refresh keeps only the first page.
        pull(c, R.id.mylive_course_srl, false);
        assertEquals(20, rows(c, R.id.mylive_lv));
        tap(c, R.id.mylive_satll);
        // Saturday is empty, and that empty answer shows the same toast.
        assertEquals(0, rows(c, R.id.mylive_lv));
        assertEquals("没有更多课程了", toast());
        tap(c, R.id.skylive_reback_tv);
        // The grid's first page of 10 plus 2 more gives 12.
        pull(c, R.id.skylive_course_srl, true);
        assertEquals(12, rows(c, R.id.skylive_course_gv));
        pull(c, R.id.skylive_course_srl, true);
        assertEquals("没有更多课程了", toast());
        assertEquals(12, rows(c, R.id.skylive_course_gv));
        pull(c, R.id.skylive_course_srl, false);
        assertEquals(10, rows(c, R.id.skylive_course_gv));
    }

    @Test
    public void gridEmptyAndErrorWithRetry() {
        // A second seed account with no rooms, so its grid shows the warning view.
        SkyLiveActivity z = centre("zhouyu");
        tap(z, R.id.skylive_reback_tv);
        assertEquals(View.VISIBLE, z.findViewById(R.id.notice_warning_ll).getVisibility());
        SPUser.clearSpPwd(z); // else the next LoginActivity logs zhouyu in by itself
        SkyLiveActivity c = centre(STUDENT);
        // Unreachable address before the tab tap, so the grid opens into the network-error view.
        HttpUrls.initUrls("http://127.0.0.1:1/");
        tap(c, R.id.skylive_reback_tv);
        assertEquals(View.VISIBLE, c.findViewById(R.id.notice_errornet_ll).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.skylive_course_srl).getVisibility());
        // Restored before the retry, which then loads the first page of 10.
        HttpUrls.initUrls(Constant.platformUrl);
        click(c.findViewById(R.id.notice_again_tv));
        waitFor(() -> c.findViewById(R.id.notice_rl).getVisibility() == View.GONE);
        assertEquals(10, rows(c, R.id.skylive_course_gv));
    }

    @Test
    public void expiredTokenReturnsToLogin() {
        SkyLiveActivity c = centre(STUDENT);
        // Revokes tokens on the server, so the next request is refused.
        server.revokeTokens();
        click(c.findViewById(R.id.mylive_tuell));
        // Clearing the saved password marks the handling of the refusal.
        waitFor(() -> SPUser.getSpUserPwd(c).isEmpty());
        Intent i = opened(c, LoginActivity.class);
        // LoginActivity opens with exit true; the account stays saved while the password is empty.
        assertTrue(i.getBooleanExtra("exit", false));
        assertEquals("", SPUser.getSpUserPwd(c));
        assertEquals(STUDENT, SPUser.getSpUserAccount(c));
    }
}
