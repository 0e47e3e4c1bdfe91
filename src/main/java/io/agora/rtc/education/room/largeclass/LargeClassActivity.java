/*
 * Runs one live lesson screen. initData creates the application's chat manager and video worker if
 * needed. initUI reads the intent extras, joins the video channel and the chat channel of the same
 * name, and adds a read-only whiteboard only when a room uuid is given. Once that fragment's view
 * exists, onCreatedView joins the board room with a cached or freshly fetched token. Video and
 * chat callbacks may arrive on other threads, so every view change goes through runOnUiThread.
 */
package io.agora.rtc.education.room.largeclass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.network.HttpUrls;
import com.evdatec.yjonlinecourse.network.NewOkhttpHelp;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.utils.MLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.education.AGApplication;
import io.agora.rtc.education.base.BaseActivity;
import io.agora.rtc.education.base.BaseFragment;
import io.agora.rtc.education.room.fragment.WhiteboardFragment;
import io.agora.rtc.lib.util.ToastUtil;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;

/**
 * The live lesson: the teacher's video (the first other member of the video channel), the
 * course's whiteboard (read-only, only when room_uuid is given) and the channel's chat. Every
 * chat message is JSON {"name": sender's name, "text": text}. Leaving the screen leaves all three.
 */
public class LargeClassActivity extends BaseActivity implements BaseFragment.FragmentStateListener {
    private static final String TAG = "LargeClassActivity";

    private FrameLayout videoLayout;
    private TextView noTeacherTv;
    private EditText chatEt;
    private ArrayAdapter<String> chatAdapter;
    private WhiteboardFragment whiteboardFragment;
    /**
     * channel names both the video and the chat channel; yourName goes into sent messages; uuid is
     * the board room.
     */
    private String channel, yourName, uuid;
    private SurfaceView teacherView;
    /**
     * Meaningful only while teacherView is non-null.
     */
    private int teacherUid;

    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(final int uid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first remote user to join takes the video slot. Later joins are ignored
                    // while it is filled, and nothing is touched once the activity is destroyed.
                    if (teacherView != null || isDestroyed()) {
                        return;
                    }
                    teacherUid = uid;
                    teacherView = worker().setupRemoteVideo(LargeClassActivity.this, uid);
                    // Index 0 places the video beneath the layout's other children.
                    videoLayout.addView(teacherView, 0);
                    noTeacherTv.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the shown user's departure frees the slot. A member who joined earlier
                    // is not moved into it, so the slot stays empty until another onUserJoined.
                    if (teacherView == null || uid != teacherUid || isDestroyed()) {
                        return;
                    }
                    videoLayout.removeView(teacherView);
                    teacherView = null;
                    noTeacherTv.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    private final RtmChannel.Listener chatListener = new RtmChannel.Listener() {
        @Override
        public void onMessageReceived(String text, String fromUserId) {
            // A body that is not our JSON is shown as it came, under the sender's user id.
            String name = fromUserId;
            try {
                JSONObject obj = new JSONObject(text);
                // {"name":"A","text":"hi"} shows as A and hi. JSON without name falls back to the
                // user id, and JSON without text shows an empty text.
                name = obj.optString("name", fromUserId);
                text = obj.optString("text");
            } catch (JSONException e) {
                MLog.e(TAG, "plain message from " + fromUserId);
            }
            addChatLine(getString(R.string.edu_chat_line, name, text));
        }

        @Override
        public void onMemberJoined(String userId) {
            // Join and leave notices show the raw user id.
            addChatLine(getString(R.string.edu_chat_joined, userId));
        }

        @Override
        public void onMemberLeft(String userId) {
            addChatLine(getString(R.string.edu_chat_left, userId));
        }
    };

    @Override
    protected void initData() {
        // Both init calls create only what is missing. They must run before initUI, where worker()
        // and rtmManager() would otherwise return null.
        super.initData();
        AGApplication app = AGApplication.the();
        app.initRtmManager();
        app.initWorkerThread();
    }

    @Override
    protected void initUI(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_large_class);
        Intent intent = getIntent();
        // room_name_real is the channel joined; room_name is only shown as the title.
        channel = intent.getStringExtra("room_name_real");
        yourName = intent.getStringExtra("your_name");
        uuid = intent.getStringExtra("room_uuid");
        TextView titleTv = findViewById(R.id.large_class_title_tv);
        titleTv.setText(intent.getStringExtra("room_name"));
        videoLayout = findViewById(R.id.large_class_video_fl);
        noTeacherTv = findViewById(R.id.large_class_noteacher_tv);
        chatEt = findViewById(R.id.large_class_chat_et);
        ListView chatLv = findViewById(R.id.large_class_chat_lv);
        chatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        chatLv.setAdapter(chatAdapter);
        findViewById(R.id.large_class_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.large_class_send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChat();
            }
        });

        // The handler is added before joining so no join event from the new channel is missed.
        worker().addEventHandler(rtcEventHandler);
        // A missing user_id extra is passed as 0.
        worker().joinChannel(channel, intent.getIntExtra("user_id", 0));
        // A failed chat join only shows a toast; video and whiteboard carry on.
        rtmManager().joinChannel(channel, chatListener, new RtmClient.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(int errorCode) {
                MLog.e(TAG, "chat join failure:" + errorCode);
                showToast(R.string.edu_chat_joinerror);
            }
        });

        View whiteboardLayout = findViewById(R.id.large_class_whiteboard_fl);
        // With no uuid there is no fragment and whiteboardFragment stays null, which onCreatedView
        // and onDestroy allow for.
        if (TextUtils.isEmpty(uuid)) {
            whiteboardLayout.setVisibility(View.GONE);
        } else {
            whiteboardFragment = WhiteboardFragment.newInstance(false, false);
            // The listener is set before commit so the fragment's onViewCreated reaches
            // onCreatedView.
            whiteboardFragment.setFragmentStateListener(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.large_class_whiteboard_fl, whiteboardFragment).commit();
        }
    }

    @Override
    public void onCreatedView(Fragment fragment) {
        if (fragment != whiteboardFragment) {
            return;
        }
        // A token already cached, from an earlier lesson for instance, is used as is with this
        // uuid, and no request is made.
        if (!TextUtils.isEmpty(Constant.WHITE_TOKEN)) {
            whiteboardFragment.joinRoom(uuid, Constant.WHITE_TOKEN);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        // Bound to the main looper, so both callbacks run on the UI thread. The request below is
        // type 1, a GET with uuid as a query parameter.
        new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    // Expects {"code":200,"token":...}. Another code, a missing field or bad JSON
                    // ends in onErrorData; e.g. {"code":500} shows the whiteboard error toast.
                    if (obj.getInt("code") == 200) {
                        Constant.WHITE_TOKEN = obj.getString("token");
                        // The reply can arrive after the screen has closed; the token is still
                        // cached, but no join is made.
                        if (!isDestroyed()) {
                            whiteboardFragment.joinRoom(uuid, Constant.WHITE_TOKEN);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onErrorData();
            }

            @Override
            public void onErrorData() {
                showToast(R.string.edu_whiteboard_error);
            }
        }.excuteAsync(1, HttpUrls.GET_WHITE_TOKEN, params);
    }

    private void sendChat() {
        // Blank input after trimming sends nothing.
        final String text = chatEt.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", yourName);
            obj.put("text", text);
        } catch (JSONException e) {
            return;
        }
        // The line is added locally only after the send succeeds.
        rtmManager().sendChannelMessage(obj.toString(), new RtmClient.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                addChatLine(getString(R.string.edu_chat_line, yourName, text));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the whole field, including anything typed after the send began.
                        chatEt.setText("");
                    }
                });
            }

            @Override
            public void onFailure(int errorCode) {
                MLog.e(TAG, "chat send failure:" + errorCode);
                showToast(R.string.edu_chat_senderror);
            }
        });
    }

    /**
     * Callable from any thread; the adapter changes only on the UI thread.
     */
    private void addChatLine(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.add(line);
            }
        });
    }

    private void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the toast once the screen is closing.
                if (!isFinishing() && !isDestroyed()) {
                    ToastUtil.showShort(resId);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The handler goes first so no video callback reaches this screen during teardown; then
        // the video, chat and board are left. The worker and chat manager stay alive in
        // AGApplication for the next lesson.
        worker().removeEventHandler(rtcEventHandler);
        worker().leaveChannel();
        rtmManager().leaveChannel();
        if (whiteboardFragment != null) {
            whiteboardFragment.leaveRoom();
        }
        super.onDestroy();
    }
}
