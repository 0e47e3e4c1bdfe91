/*
 * Plays back a recorded class session, with a video player view and a whiteboard fragment placed
 * in two containers and a replay control bar that appears on touch. Once the whiteboard fragment
 * reports that its view exists, the launching intent's extras are gathered into a RePlayPostBean
 * and handed to the fragment's replay along with the video view and control. When an ffid extra is
 * present, a playback request is posted, with at most one retry. The fragment calls back through
 * showScreenAsmain to swap which container holds the video and which holds the whiteboard.
 */
package io.agora.rtc.education.room.replay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.RePlayPostBean;
import com.evdatec.yjonlinecourse.network.HttpUrls;
import com.evdatec.yjonlinecourse.network.NewOkhttpHelp;
import com.evdatec.yjonlinecourse.utils.MLog;
import com.google.android.exoplayer2.ui.PlayerView;

import io.agora.rtc.education.base.BaseActivity;
import io.agora.rtc.education.base.BaseFragment;
import io.agora.rtc.education.room.fragment.WhiteboardFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayActivity extends BaseActivity implements BaseFragment.FragmentStateListener, ReplayControl.ControlVideoBoard {
    String TAG = ReplayActivity.class.getSimpleName();
    private PlayerView mVideoView;
    private WhiteboardFragment mWhiteboardFragment;
    private String ffid,rtid,rebackType,gradeId,roomId;

    /**
     * layout_video and layout_whiteboard are the fixed containers; playView and whiteboardView are
     * the movable contents swapped between them.
     */
    FrameLayout whiteboard, layout_whiteboard,layout_video,fl_chat_room;

    ReplayControl control;
    View playView, whiteboardView;
    /**
     * Permits a single retry of postPlayback per activity instance; it is cleared after the first
     * retry and never set back.
     */
    boolean POST_RETRY = true;
    /**
     * Last arrangement applied by showScreenAsmain; false matches the layout built in initUI, with
     * the video in layout_video.
     */
    boolean lastState = false;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        setContentView(R.layout.activity_replay);
        layout_video = findViewById(R.id.layout_video);
        layout_whiteboard = findViewById(R.id.layout_whiteboard);
        fl_chat_room = findViewById(R.id.fl_chat_room);
        control=findViewById(R.id.layout_replay_control);
        LayoutInflater li = LayoutInflater.from(this);
        // Inflated without a parent so each view can later be attached to either container.
        playView = li.inflate(R.layout.reback_playview,null);
        whiteboardView = li.inflate(R.layout.reback_whitefrag,null);
        mVideoView = playView.findViewById(R.id.frag_video_view);
        whiteboard = whiteboardView.findViewById(R.id.frag_layout_whiteboard);

        String whiteboardUrl = getIntent().getStringExtra("white_board_url");


        // The video view is shown only when a whiteboard URL extra is non-empty; otherwise the
        // iv_temp placeholder is shown instead.
        mVideoView.setVisibility(!TextUtils.isEmpty(whiteboardUrl) ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_temp).setVisibility(TextUtils.isEmpty(whiteboardUrl) ? View.VISIBLE : View.GONE);

        mWhiteboardFragment = WhiteboardFragment.newInstance(false, true);
        mWhiteboardFragment.setFragmentStateListener(this);
        mWhiteboardFragment.setControlVideoBoardListener(this);
        // The commit is not immediate; replay setup waits for onCreatedView, which runs once the
        // fragment's view exists.
        getSupportFragmentManager().beginTransaction()
                .add(whiteboard.getId(), mWhiteboardFragment).commit();



        layout_video.addView(playView);
        layout_whiteboard.addView(whiteboardView);

        // Returning false lets the touch still reach the whiteboard; only ACTION_DOWN reveals the
        // control bar.
        layout_whiteboard.setOnTouchListener((v, event) -> {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                control.setVisibility(View.VISIBLE);
            }
            return false;
        });

    }


    @Override
    public void onCreatedView(Fragment fragment) {
        // Only the whiteboard fragment's callback starts the replay.
        if (fragment == mWhiteboardFragment) {
            Intent data = getIntent();
            String uuid = data.getStringExtra("white_board_uid");
            // Missing time extras default to 0.
            long startTime = data.getLongExtra("white_board_start_time", 0);
            long endTime = data.getLongExtra("white_board_end_time", 0);
            String url = data
                    .getStringExtra("white_board_url");
            ffid = getIntent().getStringExtra("white_playback_ffid");
            rtid = getIntent().getStringExtra("room_rtid");
            rebackType = getIntent().getStringExtra("room_reback_type");
            gradeId = getIntent().getStringExtra("room_gradeid");
            roomId = getIntent().getStringExtra("room_id");


            MLog.e("replay","url:"+url+",uuid:"+uuid+",startTime:"+startTime+",endTime:"+endTime+","+ffid);

            // Orders the range so start is not after end, e.g. start 500 and end 200 become start
            // 200 and end 500.
            if (startTime > endTime) {
                long temp = startTime;
                startTime = endTime;
                endTime = temp;
            }
            RePlayPostBean bean = new RePlayPostBean();
            bean.setEndTime(endTime);
            bean.setStartTime(startTime);
            bean.setUrl(url);
            bean.setUuid(uuid);
            bean.setFfid(ffid);
            bean.setRtid(rtid);
            bean.setRebackType(rebackType);
            bean.setGradeid(gradeId);
            bean.setRoomId(roomId);
            mWhiteboardFragment.replay(mVideoView, bean,control);

            // The playback request is sent only after replay has been started and only with a
            // non-empty ffid.
            if (!TextUtils.isEmpty(ffid)) {
                postPlayback();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Any failure in finishReplayPage is swallowed so that super.onDestroy still runs.
        try {
            mWhiteboardFragment.finishReplayPage();
        }catch (Exception e){

        }
        MLog.e("replay","onbackpressed");
        super.onDestroy();

    }

    public void onClickBack(View view) {
        finish();
    }

    private void postPlayback() {

        if(TextUtils.isEmpty(ffid)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("ffid", ffid);
        MLog.e(TAG,"senddata:"+params.toString());
        new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String object) {
                MLog.e(TAG, "-------------------->sendData object = " + object);
                // Starts as a non-200 value, so a response whose code cannot be read counts as a
                // failure and triggers the retry.
                int code = 1;
                try {
                    JSONObject ob = new JSONObject(object);
                    code = ob.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Retry once if the server did not accept the request
                if(code!=200){
                    if(POST_RETRY){
                        // The retry's callbacks arrive later on the main looper, after the flag is
                        // cleared, so at most two requests are made: a first failure sends one
                        // retry, and a second failure sends nothing.
                        postPlayback();
                        POST_RETRY=false;
                    }
                }

            }

            @Override
            public void onErrorData() {
                MLog.e(TAG, "-------------------->sendData object = " + "error");
                if(POST_RETRY){
                    postPlayback();
                    POST_RETRY=false;
                }
            }
        }.excuteAsync(2, HttpUrls.POST_PLAYBACK, params);
    }


    @Override
    public void showScreenAsmain(boolean boo) {
        if(layout_whiteboard==null||layout_video==null) return;
        if(playView==null||whiteboardView==null) return;
       // A repeated value is ignored, so the views are only re-laid-out when the requested
       // arrangement changes.
       if(lastState==boo) return;
       lastState = boo;
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               // Both containers are emptied first because a view with a parent cannot be added to
               // another container.
               layout_video.removeAllViews();
               layout_whiteboard.removeAllViews();
               if (boo) {
                   layout_video.addView(whiteboardView);

                   layout_whiteboard.addView(playView);
                   fl_chat_room.setVisibility(View.GONE);
                   layout_video.setVisibility(View.GONE);
               }else {
                   layout_whiteboard.addView(whiteboardView);
                   layout_video.addView(playView);
                   layout_video.setVisibility(View.VISIBLE);
                   fl_chat_room.setVisibility(View.VISIBLE);

               }
               // Re-registers the same show-control behaviour on layout_whiteboard, replacing the
               // earlier listener.
               layout_whiteboard.setOnTouchListener((v, event) -> {
                   if(event.getAction()==MotionEvent.ACTION_DOWN){
                       control.setVisibility(View.VISIBLE);
                   }
                   return false;
               });
           }
       });
    }
}
