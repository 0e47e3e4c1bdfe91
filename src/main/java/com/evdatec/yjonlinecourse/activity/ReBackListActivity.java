/*
 * Shows a paged grid of replay entries and opens the chosen one in ReplayActivity. onCreate reads
 * the intent, binds the views and calls getRebackData, which resets to page 1 and starts a
 * request. Pull-to-refresh, load-more and the retry button all go through the same getData
 * dispatch. The isCourseReback flag picks one of two endpoints and parsers; both append to
 * rebackBeans, advance curPage and report an outcome code through sendMessage. The handler then
 * stops any refresh animation, hides the loading view and shows the list, the empty notice or the
 * error notice, while the onRefresh flag lets only one request run at a time.
 */
package com.evdatec.yjonlinecourse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.adapter.RebackAdapter;
import com.evdatec.yjonlinecourse.bean.RebackBean;
import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.data.SPUser;
import com.evdatec.yjonlinecourse.network.HttpUrls;
import com.evdatec.yjonlinecourse.network.NewOkhttpHelp;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.utils.MLog;
import com.evdatec.yjonlinecourse.view.ClickGap;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.agora.rtc.education.room.replay.ReplayActivity;
import io.agora.rtc.lib.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the RebackAdapter callback, so a tap on a grid item arrives in playReback with that
 * item's position.
 */
public class ReBackListActivity extends AppCompatActivity implements View.OnClickListener, RebackAdapter.RebackImpl{
    String TAG = "ReBackListActivity";
    private LinearLayout loading_rl;
    private RelativeLayout notice_rl;
    private RelativeLayout notice_warning_ll;
    private LinearLayout notice_errornet_ll;
    private TextView notice_again_tv;
    private SmartRefreshLayout skylive_course_srl;
    private GridView skylive_course_gv;
    private TextView self_backiv;
    private RebackAdapter rebackAdapter;
    private ArrayList<RebackBean> rebackBeans;
    private TextView title_tv;
    /**
     * Records which gesture started the pending request: 0 none, 1 load-more, 2 pull-to-refresh.
     * The handler uses it to stop the matching animation and then sets it back to 0.
     */
    private int refreshType = 0;
    /**
     * Sent as rtid in the course request and as roomId in the general request.
     */
    private int roomId = 0;//用于获取回放列表的id
    private int realRoomId = 0;//每次进入房间的id。
    private String titlename = "";
    private boolean isCourseReback = false;//是否是课程回放列表
    private String gradid = "";//用于回放中带入的gradid
    //refresh
    static int curPage = 1;
    /**
     * Page size sent with every request. Both paging fields are static, so every instance of this
     * activity shares them. curPage is reset to 1 on the first load, on refresh and on retry, and
     * goes up by one after each non-empty page.
     */
    static int pageLine = 10;

    /**
     * Outcome codes passed to the handler as Message.what; the request callbacks and parsers send
     * the REBACK codes.
     */
    final int NOMORE_LIVE = 257;
    final int NULL_LIVE = 258;//空直播列表，当有网络返回后为空列表的情况，后续列表要是refresh加载不到的话会走到NOMORE列表。
    final int GET_LIVE_OK = 259;
    final int GET_LIVE_ERROR = 260;
    final int NOMORE_REBACK = 513;
    final int NULL_REBACK = 514;
    final int GET_REBACK_OK = 515;
    final int GET_REBACK_ERROR = 516;

    /**
     * True while a request is in flight. It is set before excuteAsync and cleared first thing in
     * both callbacks, so a new request can start even if parsing then fails. Every fetch entry
     * point returns early while it is set.
     */
    boolean onRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_re_back_list);
        // initWidget must run before initAdapter, because initAdapter starts the first load, which
        // changes the visibility of the views bound there.
        getIntentData();
        initWidget();
        initAdapter();
        ClickGap.resetClickTime();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null){
            roomId = intent.getIntExtra("roomid",0);
            realRoomId = intent.getIntExtra("realroomid",0);
            titlename = intent.getStringExtra("title");
            // Only the string value "1" marks a course replay list; any other value, or no extra,
            // keeps the general list.
            if (intent.hasExtra("course") && intent.getStringExtra("course").equals("1")) {
                isCourseReback = true;
            }
        }
        // Cached for playReback, which reads it again if it is still empty when an item is played.
        gradid = UserInfo.getUserInfo().getGradeid();
        titlename = getResources().getString(R.string.edu_rebacklist);
    }

    private void initWidget() {
        title_tv = findViewById(R.id.title_tv);
        skylive_course_srl = findViewById(R.id.skylive_course_srl);
        skylive_course_gv = findViewById(R.id.skylive_course_gv);
        self_backiv = findViewById(R.id.self_backiv);
        notice_rl = findViewById(R.id.notice_rl);
        notice_warning_ll = findViewById(R.id.notice_warning_ll);
        notice_errornet_ll = findViewById(R.id.notice_errornet_ll);
        notice_again_tv = findViewById(R.id.notice_again_tv);
        loading_rl = findViewById(R.id.loading_rl);

        self_backiv.setOnClickListener(this);
        notice_again_tv.setOnClickListener(this);
        initRefreshListener();
        title_tv.setText(titlename);
    }

    private void initAdapter() {
        rebackBeans = new ArrayList<>();
        // The adapter starts on an empty list and is attached to the grid in getRebackData.
        rebackAdapter = new RebackAdapter(this,rebackBeans,this);
        getRebackData();
    }

    private void initRefreshListener() {
        skylive_course_srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // A request is already running, so this gesture would get no response to end its
                // animation; it is stopped here instead.
                if (onRefresh){
                    skylive_course_srl.finishLoadMore();
                    return;
                }
                refreshType = 1;
                getData();
            }
        });
        skylive_course_srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (onRefresh){
                    skylive_course_srl.finishRefresh();
                    return;
                }
                // The new list is filled by the parser but only handed to the adapter on
                // GET_REBACK_OK, so the grid keeps showing the old items until then.
                rebackBeans = new ArrayList<>();
                curPage = 1;
                refreshType = 2;
                getData();
            }
        });
    }

    private void getData() {
        if (isCourseReback) {
            getCourseRebackList();
        } else {
            getRebackList();
        }
    }

    /**
     * 点击事件的处理
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        long curtime = System.currentTimeMillis();
        // A click that comes sooner after the last one than ClickGap allows is dropped.
        if (!ClickGap.canClick(curtime)) {
            return;
        }
        switch (v.getId()) {
            case R.id.self_backiv:
                finish();
                break;
            case R.id.notice_again_tv:
                // Retry restarts from page 1 with an empty list but, unlike getRebackData, does
                // not show the loading view while waiting.
                curPage = 1;
                rebackBeans = new ArrayList<>();
                getData();
                break;
        }
    }

    public void getRebackData(){
        // Skipped while a request is in flight, so the loading view is never shown without a
        // response on its way to hide it.
        if (onRefresh){
            return;
        }
        loading_rl.setVisibility(View.VISIBLE);
        notice_rl.setVisibility(View.GONE);
        skylive_course_srl.setVisibility(View.GONE);
        curPage = 1;
        rebackBeans = new ArrayList<>();
        rebackAdapter.setData(rebackBeans);
        // Attaching the adapter here, on every reload, also clears the grid before the new page
        // arrives.
        skylive_course_gv.setAdapter(rebackAdapter);
        rebackAdapter.notifyDataSetChanged();
        getData();
    }

    /**
     * 显示界面
     *
     * @param type 显示类型
     */
    private void showNotice(int type) {
        // Both areas are hidden first, so a type other than 0, -1 or 1 leaves neither one visible.
        notice_rl.setVisibility(View.GONE);
        skylive_course_srl.setVisibility(View.GONE);
        switch (type) {
            case 0://空列表
                notice_rl.setVisibility(View.VISIBLE);
                notice_errornet_ll.setVisibility(View.GONE);
                notice_warning_ll.setVisibility(View.VISIBLE);
                break;
            case -1://错误
                notice_rl.setVisibility(View.VISIBLE);
                notice_errornet_ll.setVisibility(View.VISIBLE);
                notice_warning_ll.setVisibility(View.GONE);
                break;
            case 1:
                skylive_course_srl.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 回放播放
     *
     * @param pos 点击位置
     */
    @Override
    public void playReback(int pos) {
        // A position at or past the end of the list is ignored without feedback, and an empty path
        // shows the replay error toast.
        if (rebackBeans != null && rebackBeans.size() > pos) {
            RebackBean playbean = rebackBeans.get(pos);
            String path = playbean.getPath();
            if (!TextUtils.isEmpty(path)) {
                if (TextUtils.isEmpty(gradid)) {
                    gradid = UserInfo.getUserInfo().getGradeid();
                }
                MLog.e(TAG,path);
                // The path ends in uid/start/end/file, counted from the last segment, so a full
                // URL parses too. Example: "a/b/u1/100/200/f.json" gives uid "u1", start 100, end
                // 200 and file "f.json". Fewer segments or non-numeric times show the replay error.
                String[] split = path.split("/");
                int splitcount = split.length;
                String filename = split[splitcount - 1];
                //回放地址解析
                String boardUid;
                long board_start_time, board_end_time;
                try {
                    boardUid = split[splitcount - 4];
                    board_start_time = Long.parseLong(split[splitcount - 3]);
                    board_end_time = Long.parseLong(split[splitcount - 2]);
                } catch (RuntimeException e) {
                    Toast.makeText(this, getResources().getString(R.string.edu_replayerror), Toast.LENGTH_SHORT).show();
                    return;
                }
                String rtid = playbean.getRtid();
                Intent intent = new Intent(this, ReplayActivity.class);
                // Every extra goes to ReplayActivity as a string except the two board times, which
                // are sent as longs.
                intent.putExtra("white_playback_ffid", ""+playbean.getFfid());
                intent.putExtra("white_board_uid", boardUid);
                intent.putExtra("white_board_start_time", board_start_time);
                intent.putExtra("white_board_end_time", board_end_time);
                intent.putExtra("room_gradeid",""+gradid);
                intent.putExtra("room_rtid",""+rtid);
                intent.putExtra("room_id",""+realRoomId);
                // ReplayActivity gets "3" for a course replay and "2" for a general one.
                if (isCourseReback) {
                    intent.putExtra("room_reback_type", "3");
                } else {
                    intent.putExtra("room_reback_type", "2");
                }
                // A path without "http" is treated as relative: only its last segment is kept and
                // appended to Constant.OosUrl, so "x/u1/100/200/f.json" becomes OosUrl + "f.json".
                if (!path.contains("http")) {//不含头的情况，重新赋值
                    intent.putExtra("white_board_url", Constant.OosUrl + filename);
                    MLog.e(TAG,path);
                } else {
                    intent.putExtra("white_board_url", path);
                }
                this.startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.edu_replayerror), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取可回放的房间列表
     */
    private void getRebackList() {
        // The grade id falls back from the in-memory user to the stored one, then to an empty
        // string, so the query never carries the text "null".
        String gradeid = UserInfo.getUserInfo().getGradeid();
        if(TextUtils.isEmpty(gradeid)) {
            gradeid = SPUser.getUserGradeid(this);
        }
        if(TextUtils.isEmpty(gradeid)) {
            gradeid = "";
        }
        if (onRefresh){
            return;
        }
        onRefresh = true;
        // The request URL carries gradeid, roletype=3, roomId, curPage and size. curPage is read
        // when the URL is built, so the parser's later increment only affects the next request.
        new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {
                onRefresh = false;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    MLog.d(TAG, "--------------------> object = " + jsonObject);
                    // Only code 200 counts as success. Any other code, or a body that is not valid
                    // JSON, shows the error notice.
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        parseRebackRoom(json);
                    } else {
                        sendMessage(GET_REBACK_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(GET_REBACK_ERROR);
                }
            }

            @Override
            public void onErrorData() {
                onRefresh = false;
                sendMessage(GET_REBACK_ERROR);
            }
        }.excuteAsync(1, HttpUrls.GET_REBACKLIST + "?" + "gradeid=" + gradeid + "&roletype=3" + "&roomId=" + roomId+"&curPage="+curPage+"&size="+pageLine, null);
    }

    /**
     * 获取课程回放列表
     */
    private void getCourseRebackList() {
        if (onRefresh){
            return;
        }
        onRefresh = true;
        // Same pattern as getRebackList, but the course endpoint takes roomId as rtid, pages with
        // page/pageline, and sends its body to parseNewRebackRoom.
        new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {
                onRefresh = false;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    MLog.d(TAG, "--------------------> object = " + jsonObject);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        parseNewRebackRoom(json);
                    } else {
                        sendMessage(GET_REBACK_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(GET_REBACK_ERROR);
                }
            }

            @Override
            public void onErrorData() {
                onRefresh = false;
                sendMessage(GET_REBACK_ERROR);
            }
        }.excuteAsync(1, HttpUrls.GET_COURSEREBACK + "?" + "roletype=3" + "&rtid=" + roomId+"&page="+curPage+"&pageline="+pageLine, null);
    }

    private void sendMessage(int type){
        // sendToTarget queues the message on the handler's looper, so the UI changes in
        // handleMessage run there whichever thread calls this.
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.sendToTarget();
    }

    /**
     * 解析回放房间数据
     *
     * @param json 网络数据
     */
    private void parseRebackRoom(String json) {
        // Guards against a null list so the appends below cannot fail.
        if (rebackBeans == null){
            rebackBeans = new ArrayList<>();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataobject = jsonObject.getJSONObject("data");
            // A missing or null "list" counts as an empty first result and shows the empty notice.
            if (dataobject == null || dataobject.isNull("list")){
                sendMessage(NULL_REBACK);
                return;
            }
            JSONArray dataay = dataobject.getJSONArray("list");
            JSONObject pageobject = dataobject.getJSONObject("page");
            // cur tells an empty first page apart from an empty later page. page.total must also
            // be an int, or getInt throws and the error notice is shown.
            int cur = pageobject.getInt("cur");
            pageobject.getInt("total");
            if (dataay != null && dataay.length() > 0) {
                for (int i = 0; i < dataay.length(); i++) {
                    // Gson maps each element, then createdAt, when present, is copied from the raw
                    // JSON into the bean's time.
                    RebackBean bean = new Gson().fromJson(dataay.get(i).toString(), RebackBean.class);
                    JSONObject roomobject = dataay.getJSONObject(i);
                    if (roomobject != null && bean != null && roomobject.has("createdAt")) {
                        bean.setTime(roomobject.getLong("createdAt"));
                    }
                    if (bean != null) {
                        rebackBeans.add(bean);
                    }
                }
                // Example: the first page returns 10 items and curPage goes from 1 to 2. A
                // load-more then gets an empty list with cur 2, sends NOMORE_REBACK, and the toast
                // appears while the loaded items stay on screen.
                curPage ++;
                sendMessage(GET_REBACK_OK);
            } else {
                if (cur == 1){
                    sendMessage(NULL_REBACK);
                } else {
                    sendMessage(NOMORE_REBACK);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendMessage(GET_REBACK_ERROR);
        }catch (Exception e){
            sendMessage(GET_REBACK_ERROR);
        }
    }

    /**
     * 解析回放房间数据-----》新的列表解析方法
     *
     * @param json 网络数据
     */
    private void parseNewRebackRoom(String json) {
        if (rebackBeans == null){
            rebackBeans = new ArrayList<>();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Here "data" is the item array itself, with no page object.
            if (jsonObject.isNull("data")){
                sendMessage(NULL_REBACK);
                return;
            }
            JSONArray dataay = jsonObject.getJSONArray("data");
            if (dataay != null && dataay.length() > 0) {
                for (int i = 0; i < dataay.length(); i++) {
                    RebackBean bean = new Gson().fromJson(dataay.get(i).toString(), RebackBean.class);
                    JSONObject roomobject = dataay.getJSONObject(i);
                    if (roomobject != null && bean != null && roomobject.has("createdAt")) {
                        bean.setTime(roomobject.getLong("createdAt"));
                    }
                    if (bean != null) {
                        rebackBeans.add(bean);
                    }
                }
                curPage ++;
                sendMessage(GET_REBACK_OK);
            } else {
                // With no page number to check, an empty array always sends NOMORE_REBACK, even on
                // the first request. An empty course list therefore shows the list area and a
                // toast rather than the empty notice.
                sendMessage(NOMORE_REBACK);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendMessage(GET_REBACK_ERROR);
        }catch (Exception e){
            sendMessage(GET_REBACK_ERROR);
        }
    }

    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // The gesture's animation is stopped whichever outcome code arrives.
            if (skylive_course_srl != null){
                if (refreshType == 1){
                    skylive_course_srl.finishLoadMore();
                } else if (refreshType == 2){
                    skylive_course_srl.finishRefresh();
                }
                refreshType = 0;
            }
            loading_rl.setVisibility(View.GONE);
            switch (what){
                case GET_REBACK_OK:
                    showNotice(1);
                    // The adapter is given the list again because refresh and retry replace
                    // rebackBeans with a new list object.
                    rebackAdapter.setData(rebackBeans);
                    rebackAdapter.notifyDataSetChanged();
                    break;
                case NULL_REBACK:
                    showNotice(0);
                    break;
                case NULL_LIVE:
                    showNotice(0);
                    break;
                case GET_LIVE_ERROR:
                case GET_REBACK_ERROR:
                    showNotice(-1);
                    break;
                case NOMORE_LIVE:
                    skylive_course_srl.setVisibility(View.VISIBLE);
                    notice_rl.setVisibility(View.GONE);
                    ToastUtil.showShort(getResources().getString(R.string.edu_nomorelive));
                    break;
                // Pages already loaded stay on screen; only a toast reports the end.
                case NOMORE_REBACK:
                    skylive_course_srl.setVisibility(View.VISIBLE);
                    notice_rl.setVisibility(View.GONE);
                    ToastUtil.showShort(getResources().getString(R.string.edu_nomorereback));
                    break;
            }

        }
    };


}
