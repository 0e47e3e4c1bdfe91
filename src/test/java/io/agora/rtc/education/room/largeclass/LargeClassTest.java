/*
 * Tests for the live centre and the large-class lesson screen, run under Robolectric against the
 * test platform that PlatformTest supplies. centre() logs the student in and opens the centre, and
 * tapRow() taps a row and waits for a toast or a started activity. The tests check which rooms and
 * lessons can be entered and what the entry intent carries. They then build the lesson from that
 * intent and, acting as the teacher through a second video engine and chat client in the same
 * process, check the video area, the chat and the whiteboard. They also check that leaving the
 * lesson and failed connections are handled.
 */
package io.agora.rtc.education.room.largeclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.activity.SkyLiveActivity;
import com.evdatec.yjonlinecourse.testutil.PlatformTest;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.herewhite.sdk.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.education.AGApplication;
import io.agora.rtc.lib.rtm.RtmManager;
import io.agora.rtc.lib.util.CryptoUtil;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;

public class LargeClassTest extends PlatformTest {
    /**
     * A success callback that does nothing, while any chat failure becomes an AssertionError
     * raised on whatever thread the client reports on.
     */
    private static final RtmClient.ResultCallback<Void> NONE = new RtmClient.ResultCallback<Void>() {
        public void onSuccess(Void r) {
        }

        public void onFailure(int code) {
            throw new AssertionError("chat call failed: " + code);
        }
    };

    /** Logs the student in and opens the live centre once its first list has loaded. */
    private SkyLiveActivity centre() {
        logIn(STUDENT, PASSWORD);
        // Granted before the activity is built, so it starts with camera, microphone and storage
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        SkyLiveActivity a = Robolectric.buildActivity(SkyLiveActivity.class).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) ;  // the log-in's
        waitFor(() -> a.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
        return a;
    }

    /** Taps view `button` of row `pos`, waits for the platform's answer. */
    private static void tapRow(SkyLiveActivity a, AdapterView<ListAdapter> list, int pos, int button) {
        // Cleared first, so a toast from an earlier tap cannot end the wait below.
        ShadowToast.reset();
        click(list.getAdapter().getView(pos, null, list).findViewById(button));
        // Peeks rather than takes the started intent, so the caller can still read it with
        // getNextStartedActivity.
        waitFor(() -> a.findViewById(R.id.loading_rl).getVisibility() == View.GONE
                && (ShadowToast.getLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null));
    }

    /**
     * The login state of the app's shared chat manager, used to check that chat logs in only when
     * a room is entered.
     */
    private static int rtmStatus() {
        return AGApplication.the().getRtmManager().getLoginStatus();
    }

    @Test
    public void entersLiveRoomFromTheGrid() {
        SkyLiveActivity a = centre();
        click(a.findViewById(R.id.skylive_reback_tv));
        AdapterView<ListAdapter> grid = a.findViewById(R.id.skylive_course_gv);
        // Row 2 is tapped below, so at least three rows must have loaded.
        waitFor(() -> grid.getAdapter().getCount() > 2);
        tapRow(a, grid, 2, R.id.adapter_liveenter_tv);  // room 116 is closed
        assertEquals("直播间未开放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A refused entry leaves the chat manager idle.
        assertEquals(RtmManager.LOGIN_STATUS_IDLE, rtmStatus());

        tapRow(a, grid, 0, R.id.adapter_liveenter_tv);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LargeClassActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("七年级数学直播间1", i.getStringExtra("room_name"));
        // The channel name is "1142" followed by the MD5 of the room's display name.
        assertEquals("1142" + CryptoUtil.md5("七年级数学直播间1"), i.getStringExtra("room_name_real"));
        assertEquals(10001, i.getIntExtra("user_id", 0));
        assertEquals(STUDENT, i.getStringExtra("your_name"));
        // Chat is already logged in by the time the lesson activity is started.
        assertEquals(RtmManager.LOGIN_STATUS_SUCCESS, rtmStatus());
    }

    @Test
    public void courseLessonShowsTeacherWhiteboardAndChatUntilLeft() {
        SkyLiveActivity a = centre();
        click(a.findViewById(R.id.mylive_sunll));
        AdapterView<ListAdapter> lessons = a.findViewById(R.id.mylive_lv);
        waitFor(() -> a.findViewById(R.id.loading_rl).getVisibility() == View.GONE);
        assertEquals(2, lessons.getAdapter().getCount());
        tapRow(a, lessons, 1, R.id.adapter_statetv);  // 524 has not started
        assertEquals("课程直播尚未开始", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Set to "old" so the test can see the tap clear the token to "" and the lesson later
        // fetch a new one starting with "WT".
        Constant.WHITE_TOKEN = "old";
        tapRow(a, lessons, 0, R.id.adapter_statetv);
        Intent i = shadowOf(a).getNextStartedActivity();
        // For a course lesson, "523" is appended after the MD5 of the room name.
        String channel = "1212" + CryptoUtil.md5("七年级数学直播间8") + "523";
        String uuid = "b92383133e804f894b007fd067312f8e";
        assertEquals(channel, i.getStringExtra("room_name_real"));
        assertEquals(uuid, i.getStringExtra("room_uuid"));
        assertEquals("", Constant.WHITE_TOKEN);

        // The lesson is built from the very intent the centre started.
        ActivityController<LargeClassActivity> c = Robolectric.buildActivity(LargeClassActivity.class, i).setup();
        LargeClassActivity lesson = c.get();
        assertEquals("七年级数学直播间8", ((TextView) lesson.findViewById(R.id.large_class_title_tv)).getText().toString());
        // One member in the whiteboard room shows that the lesson joined it, which happens only
        // after it has the new token.
        waitFor(() -> Room.members(uuid).size() == 1);
        assertTrue(Constant.WHITE_TOKEN.startsWith("WT"));

        // the teacher: a second member of the video and chat channels in this process
        List<Integer> offline = new CopyOnWriteArrayList<>();  // filled on the worker thread
        RtcEngine video = RtcEngine.create(lesson, new IRtcEngineEventHandler() {
            @Override
            public void onUserOffline(int uid) {
                offline.add(uid);
            }
        });
        FrameLayout videoFl = lesson.findViewById(R.id.large_class_video_fl);
        View noTeacher = lesson.findViewById(R.id.large_class_noteacher_tv);
        // When uid 20001 joins, the lesson puts a SurfaceView first in the video frame and hides
        // the no-teacher label.
        video.joinChannel(channel, 20001);
        waitFor(() -> videoFl.getChildAt(0) instanceof SurfaceView);
        assertEquals(View.GONE, noTeacher.getVisibility());
        video.leaveChannel();
        // After the teacher leaves, the label shows again and the frame holds a single child.
        waitFor(() -> noTeacher.getVisibility() == View.VISIBLE);
        assertEquals(1, videoFl.getChildCount());
        video.joinChannel(channel, 20001);
        waitFor(() -> videoFl.getChildCount() == 2);

        List<String> heard = new ArrayList<>();
        RtmClient chat = RtmClient.createInstance(lesson);
        // The teacher logs into chat as "20001" and joins the same channel name as the video.
        chat.login("20001", NONE);
        RtmChannel room = chat.createChannel(channel, new RtmChannel.Listener() {
            public void onMessageReceived(String text, String from) {
                heard.add(from + ">" + text);
            }

            public void onMemberJoined(String userId) {
            }

            public void onMemberLeft(String userId) {
                heard.add(userId + " left");
            }
        });
        room.join(NONE);
        // The teacher's message is JSON with name and text, and the lesson shows it as
        // "name：text".
        room.sendMessage("{\"name\":\"王老师\",\"text\":\"上课了\"}", NONE);
        ((EditText) lesson.findViewById(R.id.large_class_chat_et)).setText("收到");
        click(lesson.findViewById(R.id.large_class_send_tv));
        ListAdapter lines = ((AdapterView<ListAdapter>) lesson.findViewById(R.id.large_class_chat_lv)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int n = 0; n < lines.getCount(); n++) shown.add((String) lines.getItem(n));
        // The order is the join notice first, then the teacher's line, then the student's own
        // line.
        assertEquals(Arrays.asList("20001 进入了课堂", "王老师：上课了", "liming：收到"), shown);
        // The teacher hears only the student's message, sent from 10001 in the same JSON shape;
        // its own message is not heard back.
        assertEquals(Arrays.asList("10001>{\"name\":\"liming\",\"text\":\"收到\"}"), heard);

        // Destroying the lesson must leave video (the teacher sees 10001 go offline), leave chat
        // ("left" is the second entry) and disconnect the whiteboard (no members).
        c.pause().stop().destroy();
        waitFor(() -> offline.contains(10001));
        assertEquals("10001 left", heard.get(1));
        assertEquals(0, Room.members(uuid).size());
        // The teacher leaves as well, so no channel member is carried into the next test.
        video.leaveChannel();
        room.leave(null);
    }

    @Test
    public void chatAndWhiteboardFailuresAreShown() {
        // The manager is set up but never logged in, so the lesson's chat join fails during setup.
        AGApplication.the().initRtmManager();  // never logged in
        // Built by hand with the extras the centre would supply; the room uuid "none" must fail
        // the whiteboard load.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LargeClassActivity.class)
                .putExtra("room_name", "房间").putExtra("room_name_real", "c1").putExtra("user_id", 5)
                .putExtra("room_uuid", "none").putExtra("your_name", "我");
        ActivityController<LargeClassActivity> c = Robolectric.buildActivity(LargeClassActivity.class, i).setup();
        assertTrue(ShadowToast.showedToast("聊天室连接失败"));
        ((EditText) c.get().findViewById(R.id.large_class_chat_et)).setText("你好");
        click(c.get().findViewById(R.id.large_class_send_tv));
        assertTrue(ShadowToast.showedToast("消息发送失败"));
        // The whiteboard failure arrives later than setup, so it is waited for, and no token is
        // kept.
        waitFor(() -> ShadowToast.showedToast("白板加载失败"));
        assertEquals("", Constant.WHITE_TOKEN);
        c.pause().stop().destroy();
    }
}
