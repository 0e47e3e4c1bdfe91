/*
 * Drives a two-tab course screen. One tab shows the user's own live courses for a chosen weekday,
 * or the user's replays, in a single ListView. The other tab fills a GridView with rooms from
 * getRoomlist. Every list fetch and every room-entry check goes through NewOkhttpHelp and is
 * guarded by the shared onRefresh flag, so only one request runs at a time. Its callback parses
 * the JSON into bean lists, advances the static curPage and posts a result code to handler, which
 * stops the spinners, hides the loading overlay and picks the panel, notice or toast to show.
 * Adapter taps come back through the implemented callbacks, which check access with the server
 * before opening LargeClassActivity, or open the replay screens.
 */
package com.evdatec.yjonlinecourse.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.adapter.MyRebackNewAdapter;
import com.evdatec.yjonlinecourse.adapter.MyliveNewAdapter;
import com.evdatec.yjonlinecourse.adapter.OnliveAdapter;
import com.evdatec.yjonlinecourse.adapter.RebackAdapter;
import com.evdatec.yjonlinecourse.bean.LiveBean;
import com.evdatec.yjonlinecourse.bean.NewRebackBean;
import com.evdatec.yjonlinecourse.bean.Newlive;
import com.evdatec.yjonlinecourse.bean.RebackBean;
import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.data.SPUser;
import com.evdatec.yjonlinecourse.network.HttpUrls;
import com.evdatec.yjonlinecourse.network.NewOkhttpHelp;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.utils.MLog;
import com.evdatec.yjonlinecourse.utils.SycActivity;
import com.evdatec.yjonlinecourse.view.ClickGap;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.agora.rtc.education.AGApplication;
import io.agora.rtc.education.base.BaseActivity;
import io.agora.rtc.education.room.largeclass.LargeClassActivity;
import io.agora.rtc.education.room.replay.ReplayActivity;
import io.agora.rtc.lib.rtm.RtmManager;
import io.agora.rtc.lib.util.CryptoUtil;
import io.agora.rtc.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the item callback for OnliveAdapter,
 * RebackAdapter, MyliveNewAdapter and MyRebackNewAdapter. Those adapters report only a position,
 * so each callback re-reads the bean from the matching list field and ignores positions past its
 * end.
 */
public class SkyLiveActivity extends BaseActivity implements View.OnClickListener, OnliveAdapter.OnLiveImpl,
        RebackAdapter.RebackImpl, MyliveNewAdapter.OnLiveImpl, MyRebackNewAdapter.OnLiveImpl {

    private TextView self_backiv, skylive_live_tv, skylive_reback_tv, self_tv;
    String TAG = "SkyliveActivity";
    private RelativeLayout notice_rl, notice_warning_ll;
    private LinearLayout notice_errornet_ll;
    private TextView notice_again_tv;
    private LinearLayout loading_rl;
    private OnliveAdapter onliveAdapter;
    private GridView skylive_course_gv;
    private RebackAdapter rebackAdapter;
    /**
     * liveBeans and rebackBeans back the GridView adapters. Reset paths swap in a new list rather
     * than clearing the old one. parseLiveRoom and parseRebackRoom append to whatever list the
     * field holds when the response arrives, and an adapter sees that list only after handler
     * calls setData.
     */
    private ArrayList<LiveBean> liveBeans;
    private ArrayList<RebackBean> rebackBeans;
    private SmartRefreshLayout skylive_course_srl;
    /**
     * Set to 1 for load-more and 2 for pull-to-refresh, and put back to 0 by handler on every
     * posted result.
     */
    private int refreshType = 0;
    /**
     * Request code that ties the request made in permission() to the answer checked in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * Sent as the roomType query in getRoomlist; both room states in changeRoomState set it to 2.
     */
    private int roomType = 2;
    /**
     * Chooses what getData fetches: 0x202 and 0x203 call getRoomlist, and any other value, such as
     * the initial 0x101 or the tab state 0x301 written by changeSkyState, makes getData do
     * nothing.
     */
    private int TYPE = 0x101;
    /**
     * Selected day in 0..6 with Sunday as 0, as produced by initDay and by the day buttons in
     * onClick. It is sent unchanged as the weekday query and reused by refresh, load-more and tab
     * switches.
     */
    private int WeekDay = 1;
    private TextView skylive_liveline_tv, skylive_rebackline_tv;
    private LinearLayout skylive_mylive_ll;
    private LinearLayout mylive_weeks_ll;
    private TextView mylive_mycourse_tv, mylive_myreback_tv;
    private ListView mylive_lv;
    private TextView mylive_monTv, mylive_tueTv, mylive_wedTv, mylive_thurTv, mylive_friTv, mylive_satTv, mylive_sunTv;
    private RelativeLayout mylive_monll, mylive_tuell, mylive_wedll, mylive_thurll, mylive_frill, mylive_satll, mylive_sunll;
    private TextView mylive_tuelineTv, mylive_monlineTv, mylive_wedlineTv, mylive_thurlineTv, mylive_frilineTv, mylive_satlineTv, mylive_sunlineTv;
    /**
     * 1025 selects my live courses and 1026 my replays. Refresh, load-more and changeSkyState
     * branch on it to pick getNewRoomlist or getNewRebacklist.
     */
    private int LIVETYPE = 1025;
    private MyliveNewAdapter myliveNewAdapter;
    private MyRebackNewAdapter myRebackNewAdapter;
    /**
     * Backing lists of the two ListView adapters. Like liveBeans, they are replaced on reset and
     * appended to by the parse methods.
     */
    private ArrayList<Newlive> newlives;
    private ArrayList<NewRebackBean> newRebackBeans;
    private SmartRefreshLayout mylive_course_srl;


    /**
     * Binds the my-live tab: the week buttons, the two course-type toggles, the ListView and its
     * refresh layout. initMyLiveRefreshListener must run after mylive_course_srl is found, because
     * it registers listeners on that field.
     */
    private void initMyLiveWidget() {
        mylive_weeks_ll = findViewById(R.id.mylive_weeks_ll);
        skylive_mylive_ll = findViewById(R.id.skylive_mylive_ll);
        mylive_mycourse_tv = findViewById(R.id.mylive_mycourse_tv);
        mylive_myreback_tv = findViewById(R.id.mylive_myreback_tv);
        mylive_lv = findViewById(R.id.mylive_lv);
        mylive_monll = findViewById(R.id.mylive_monll);
        mylive_tuell = findViewById(R.id.mylive_tuell);
        mylive_wedll = findViewById(R.id.mylive_wedll);
        mylive_thurll = findViewById(R.id.mylive_thurll);
        mylive_frill = findViewById(R.id.mylive_frill);
        mylive_satll = findViewById(R.id.mylive_satll);
        mylive_sunll = findViewById(R.id.mylive_sunll);
        mylive_monTv = findViewById(R.id.mylive_monTv);
        mylive_tueTv = findViewById(R.id.mylive_tueTv);
        mylive_wedTv = findViewById(R.id.mylive_wedTv);
        mylive_thurTv = findViewById(R.id.mylive_thurTv);
        mylive_friTv = findViewById(R.id.mylive_friTv);
        mylive_satTv = findViewById(R.id.mylive_satTv);
        mylive_sunTv = findViewById(R.id.mylive_sunTv);
        mylive_tuelineTv = findViewById(R.id.mylive_tuelineTv);
        mylive_monlineTv = findViewById(R.id.mylive_monlineTv);
        mylive_wedlineTv = findViewById(R.id.mylive_wedlineTv);
        mylive_thurlineTv = findViewById(R.id.mylive_thurlineTv);
        mylive_frilineTv = findViewById(R.id.mylive_frilineTv);
        mylive_satlineTv = findViewById(R.id.mylive_satlineTv);
        mylive_sunlineTv = findViewById(R.id.mylive_sunlineTv);
        mylive_course_srl = findViewById(R.id.mylive_course_srl);
        mylive_monll.setOnClickListener(this);
        mylive_tuell.setOnClickListener(this);
        mylive_wedll.setOnClickListener(this);
        mylive_thurll.setOnClickListener(this);
        mylive_frill.setOnClickListener(this);
        mylive_satll.setOnClickListener(this);
        mylive_sunll.setOnClickListener(this);
        mylive_mycourse_tv.setOnClickListener(this);
        mylive_myreback_tv.setOnClickListener(this);

        newlives = new ArrayList<Newlive>();
        myliveNewAdapter = new MyliveNewAdapter(this, newlives, this);
        mylive_lv.setAdapter(myliveNewAdapter);

        newRebackBeans = new ArrayList<NewRebackBean>();
        // Created now but not attached; setCourseType(1026) puts it on mylive_lv in place of the
        // live adapter.
        myRebackNewAdapter = new MyRebackNewAdapter(this, newRebackBeans, this);

        initMyLiveRefreshListener();

    }

    /**
     * 1025 shows my live courses with the week row; 1026 shows my replays and hides it. Both reset
     * paging and swap the adapter on the same ListView before fetching. Ignored while a request is
     * pending, so its answer cannot land under the other tab.
     */
    private void setCourseType(int type) {
        if (onRefresh)
            return;
        // Both toggles are painted grey first and the case below highlights the chosen one. An
        // unknown type therefore leaves both grey while still showing the loading overlay and
        // resetting curPage.
        mylive_mycourse_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.edu_fullradius_graycolor));
        mylive_mycourse_tv.setTextColor(getResources().getColor(R.color.gray_999999));
        mylive_myreback_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.edu_fullradius_graycolor));
        mylive_myreback_tv.setTextColor(getResources().getColor(R.color.gray_999999));
        curPage = 1;
        loading_rl.setVisibility(View.VISIBLE);
        switch (type) {
            case 1025:
                mylive_mycourse_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.edu_fullradius_maincolor));
                mylive_mycourse_tv.setTextColor(getResources().getColor(R.color.yjmanincolor));
                LIVETYPE = type;
                mylive_weeks_ll.setVisibility(View.VISIBLE);
                newlives = new ArrayList<Newlive>();
                myliveNewAdapter.setData(newlives);
                // Setting the adapter again switches the ListView back from the replay adapter if
                // that one was showing.
                mylive_lv.setAdapter(myliveNewAdapter);
                myliveNewAdapter.notifyDataSetChanged();
                getNewRoomlist(WeekDay);
                break;
            case 1026:
                mylive_myreback_tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.edu_fullradius_maincolor));
                mylive_myreback_tv.setTextColor(getResources().getColor(R.color.yjmanincolor));
                LIVETYPE = type;
                mylive_weeks_ll.setVisibility(View.GONE);
                newRebackBeans = new ArrayList<NewRebackBean>();
                myRebackNewAdapter.setData(newRebackBeans);
                mylive_lv.setAdapter(myRebackNewAdapter);
                myRebackNewAdapter.notifyDataSetChanged();
                getNewRebacklist();
                break;
        }
    }

    /**
     * Selects today in the week row at start-up and, through setDay, loads that day's courses.
     * Example: a Wednesday gives DAY_OF_WEEK 4, stored as 3, which highlights mylive_wedTv and
     * requests weekday=3.
     */
    private void initDay() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1; map it to 0..6 starting on Sunday
        if (weekday == 1) {
            weekday = 0;
        } else {
            weekday = weekday - 1;
        }
        WeekDay = weekday;
        setDay(WeekDay);
    }

    /**
     * Highlights one day and reloads its first page. All seven labels go grey with hidden
     * underlines first, then the matching case lights the chosen one. The list is emptied before
     * the fetch so the old day's rows vanish at once. A day outside 0..6 matches no case, so
     * WeekDay keeps its previous value and that day is fetched with nothing highlighted.
     */
    private void setDay(int day) {
        if (onRefresh)
            return;
        loading_rl.setVisibility(View.VISIBLE);
        mylive_monTv.setTextColor(getResources().getColor(R.color.gray_666666));
        mylive_tueTv.setTextColor(getResources().getColor(R.color.gray_666666));
        mylive_wedTv.setTextColor(getResources().getColor(R.color.gray_666666));
        mylive_thurTv.setTextColor(getResources().getColor(R.color.gray_666666));
        mylive_friTv.setTextColor(getResources().getColor(R.color.gray_666666));
        mylive_satTv.setTextColor(getResources().getColor(R.color.gray_666666));
        mylive_sunTv.setTextColor(getResources().getColor(R.color.gray_666666));
        mylive_monlineTv.setVisibility(View.INVISIBLE);
        mylive_tuelineTv.setVisibility(View.INVISIBLE);
        mylive_wedlineTv.setVisibility(View.INVISIBLE);
        mylive_thurlineTv.setVisibility(View.INVISIBLE);
        mylive_frilineTv.setVisibility(View.INVISIBLE);
        mylive_satlineTv.setVisibility(View.INVISIBLE);
        mylive_sunlineTv.setVisibility(View.INVISIBLE);
        // Back to page 1 so getNewRoomlist asks for the first page of the new day instead of
        // continuing the old day's paging.
        curPage = 1;
        newlives = new ArrayList<Newlive>();
        myliveNewAdapter.setData(newlives);
        myliveNewAdapter.notifyDataSetChanged();


        switch (day) {
            case 0:
                mylive_sunTv.setTextColor(getResources().getColor(R.color.yjmanincolor));
                mylive_sunlineTv.setVisibility(View.VISIBLE);
                WeekDay = day;
                break;
            case 1:
                mylive_monTv.setTextColor(getResources().getColor(R.color.yjmanincolor));
                mylive_monlineTv.setVisibility(View.VISIBLE);
                WeekDay = day;
                break;
            case 2:
                mylive_tueTv.setTextColor(getResources().getColor(R.color.yjmanincolor));
                mylive_tuelineTv.setVisibility(View.VISIBLE);
                WeekDay = day;
                break;
            case 3:
                mylive_wedTv.setTextColor(getResources().getColor(R.color.yjmanincolor));
                mylive_wedlineTv.setVisibility(View.VISIBLE);
                WeekDay = day;
                break;
            case 4:
                mylive_thurTv.setTextColor(getResources().getColor(R.color.yjmanincolor));
                mylive_thurlineTv.setVisibility(View.VISIBLE);
                WeekDay = day;
                break;
            case 5:
                mylive_friTv.setTextColor(getResources().getColor(R.color.yjmanincolor));
                mylive_frilineTv.setVisibility(View.VISIBLE);
                WeekDay = day;
                break;
            case 6:
                mylive_satTv.setTextColor(getResources().getColor(R.color.yjmanincolor));
                mylive_satlineTv.setVisibility(View.VISIBLE);
                WeekDay = day;
                break;
        }
        getNewRoomlist(WeekDay);
    }

    /**
     * Order matters here. Widgets and both adapter sets must exist before initDay, because setDay
     * touches the day labels and myliveNewAdapter and starts the first fetch. The permission
     * request is made only after that fetch has started.
     */
    @Override
    protected void initUI(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_sky_live);
        initWidget();
        initAdapter();
        initMyLiveWidget();
        ClickGap.resetClickTime();
        initDay();
        SycActivity.addActivity(this);
        permission();
        MLog.e("userinfo","skylive-info:"+ SPUser.getUserName(this)+","+SPUser.getUserId(this));
    }

    /**
     * Asks for storage, microphone and camera together when any one of them is missing. The answer
     * comes back in onRequestPermissionsResult under MY_PERMISSION_REQUEST_CODE.
     */
    private void permission() {
        if (!checkPermissionAllGranted(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        })) {
            // if any permission is not granted, request permissions
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
            }, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Stops at the first permission that is not granted. An empty array counts as all granted.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // if permission is not granted, return false directly, don't check others
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the answer to the request from permission() is inspected; flag stays true only if
        // every returned result is PERMISSION_GRANTED.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean flag = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        AGApplication app = AGApplication.the();
        app.initRtmManager();
        app.initWorkerThread();
    }

    /**
     * Binds the header, the GridView tab, the notice panel and the loading overlay, and registers
     * the GridView's refresh listener. self_tv is shown only when not logged in with a local
     * account, on a pad, and with LoginToLive set. Only in that case does this method also
     * register the activity with SycActivity.
     */
    private void initWidget() {
        self_tv = findViewById(R.id.self_tv);
        skylive_course_srl = findViewById(R.id.skylive_course_srl);
        skylive_course_gv = findViewById(R.id.skylive_course_gv);
        self_backiv = findViewById(R.id.self_backiv);
        skylive_live_tv = findViewById(R.id.skylive_live_tv);
        skylive_liveline_tv = findViewById(R.id.skylive_liveline_tv);
        skylive_reback_tv = findViewById(R.id.skylive_reback_tv);
        skylive_rebackline_tv = findViewById(R.id.skylive_rebackline_tv);
        notice_rl = findViewById(R.id.notice_rl);
        notice_warning_ll = findViewById(R.id.notice_warning_ll);
        notice_errornet_ll = findViewById(R.id.notice_errornet_ll);
        notice_again_tv = findViewById(R.id.notice_again_tv);
        loading_rl = findViewById(R.id.loading_rl);
        self_backiv.setOnClickListener(this);
        skylive_live_tv.setOnClickListener(this);
        skylive_reback_tv.setOnClickListener(this);
        notice_again_tv.setOnClickListener(this);
        self_tv.setOnClickListener(this);
        initRefreshListener();
        if (!Constant.LoinWithLocalAccount&&Constant.isPad&& Constant.LoginToLive) {
            self_tv.setVisibility(View.VISIBLE);
            SycActivity.addActivity(this);
        }else{
            self_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the GridView adapters over empty lists; onliveAdapter is attached to
     * skylive_course_gv only in changeRoomState.
     */
    private void initAdapter() {
        liveBeans = new ArrayList<>();
        rebackBeans = new ArrayList<>();
        onliveAdapter = new OnliveAdapter(this, liveBeans, this);
        rebackAdapter = new RebackAdapter(this, rebackBeans, this);
    }


    /**
     * When a request is already running, each gesture is ended at once with finishLoadMore or
     * finishRefresh, because no result will arrive to stop that spinner. Load-more keeps curPage
     * and the lists, so the next page is appended. Refresh swaps in empty lists and restarts at
     * page 1.
     */
    private void initRefreshListener() {
        skylive_course_srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (onRefresh) {
                    skylive_course_srl.finishLoadMore();
                    return;
                }
                refreshType = 1;
                getData();
            }
        });
        skylive_course_srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (onRefresh) {
                    skylive_course_srl.finishRefresh();
                    return;
                }
                liveBeans = new ArrayList<>();
                rebackBeans = new ArrayList<>();
                curPage = 1;
                refreshType = 2;
                getData();
            }
        });
    }

    /**
     * Same pattern for the my-live list, routed by LIVETYPE. Refresh empties the live adapter at
     * once so stale rows vanish. The replay list is only replaced as a field and reaches its
     * adapter on NEW_GETREBACK_OK.
     */
    private void initMyLiveRefreshListener() {
        mylive_course_srl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (onRefresh) {
                    mylive_course_srl.finishLoadMore();
                    return;
                }
                refreshType = 1;
                if (LIVETYPE == 1025) {
                    getNewRoomlist(WeekDay);
                } else {
                    getNewRebacklist();
                }
            }
        });
        mylive_course_srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (onRefresh) {
                    mylive_course_srl.finishRefresh();
                    return;
                }
                liveBeans = new ArrayList<>();
                newlives = new ArrayList<Newlive>();
                myliveNewAdapter.setData(newlives);
                myliveNewAdapter.notifyDataSetChanged();
                newRebackBeans = new ArrayList<>();
                curPage = 1;
                refreshType = 2;
                if (LIVETYPE == 1025) {
                    getNewRoomlist(WeekDay);
                } else {
                    getNewRebacklist();
                }
            }
        });
    }


    /**
     * Refetches the GridView list for the current TYPE; for any TYPE other than 0x202 or 0x203 no
     * request is sent.
     */
    private void getData() {
        switch (TYPE) {
            case 0x202:
                getRoomlist();
                break;
            case 0x203:
                getRoomlist();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickGap rejects for the current time are dropped before any action. The day
        // buttons map Monday to Saturday onto 1..6 and Sunday onto 0, matching initDay.
        if (!ClickGap.canClick(System.currentTimeMillis()))
            return;
        switch (view.getId()) {
            case R.id.mylive_mycourse_tv:
                setCourseType(1025);
                break;
            case R.id.mylive_myreback_tv:
                setCourseType(1026);
                break;
            case R.id.skylive_live_tv:
                changeSkyState(0x301);
                break;
            case R.id.skylive_reback_tv:
                changeSkyState(0x302);
                break;
            // The retry button on the notice panel restarts the GridView list at page 1 with fresh
            // lists.
            case R.id.notice_again_tv:
                curPage = 1;
                liveBeans = new ArrayList<>();
                rebackBeans = new ArrayList<>();
                getData();
                break;
            case R.id.mylive_monll:
                setDay(1);
                break;
            case R.id.mylive_tuell:
                setDay(2);
                break;
            case R.id.mylive_wedll:
                setDay(3);
                break;
            case R.id.mylive_thurll:
                setDay(4);
                break;
            case R.id.mylive_frill:
                setDay(5);
                break;
            case R.id.mylive_satll:
                setDay(6);
                break;
            case R.id.mylive_sunll:
                setDay(0);
                break;
            case R.id.self_tv:
                startActivity(new Intent(this, SelfInfoActivity.class));
                break;
            case R.id.self_backiv:
                finish();
                break;
        }
    }

    /**
     * Restarts the GridView at page 1 for room state 0x202 or 0x203, which behave alike here:
     * attach onliveAdapter over a new empty list, set roomType to 2 and call getRoomlist. The
     * GridView stays hidden behind the loading overlay until handler shows it with showNotice(1).
     * Any other state still resets the page, the lists and TYPE but fetches nothing.
     */
    public void changeRoomState(int state) {
        if (onRefresh)
            return;
        loading_rl.setVisibility(View.VISIBLE);
        notice_rl.setVisibility(View.GONE);
        skylive_course_srl.setVisibility(View.GONE);
        curPage = 1;
        TYPE = state;
        liveBeans = new ArrayList<>();
        rebackBeans = new ArrayList<>();
        switch (state) {
            case 0x202:
                onliveAdapter.setData(liveBeans);
                skylive_course_gv.setAdapter(onliveAdapter);
                onliveAdapter.notifyDataSetChanged();
                roomType = 2;
                getRoomlist();
                break;
            case 0x203:
                onliveAdapter.setData(liveBeans);
                skylive_course_gv.setAdapter(onliveAdapter);
                onliveAdapter.notifyDataSetChanged();
                roomType = 2;
                getRoomlist();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if(Constant.LoginToLive){
            System.exit(0);
        }
    }

    /**
     * Switches between the top tabs. Both labels and underlines are reset first, so only the
     * chosen tab stays highlighted. 0x301 shows the my-live container and refetches by LIVETYPE
     * and WeekDay. 0x302 makes the GridView's refresh layout visible and then hands over to
     * changeRoomState(0x202), which hides it again until the first page arrives.
     */
    private void changeSkyState(int state) {
        if (onRefresh)
            return;
        loading_rl.setVisibility(View.VISIBLE);
        notice_rl.setVisibility(View.GONE);
        skylive_course_srl.setVisibility(View.GONE);
        skylive_live_tv.setTextColor(getResources().getColor(R.color.gray_999999));
        skylive_liveline_tv.setVisibility(View.INVISIBLE);
        skylive_reback_tv.setTextColor(getResources().getColor(R.color.gray_999999));
        skylive_rebackline_tv.setVisibility(View.INVISIBLE);
        skylive_course_srl.setVisibility(View.GONE);
        skylive_mylive_ll.setVisibility(View.GONE);
        curPage = 1;
        TYPE = state;
        liveBeans = new ArrayList<>();
        newlives = new ArrayList<>();
        newRebackBeans = new ArrayList<>();
        switch (state) {
            case 0x301:
                skylive_live_tv.setTextColor(getResources().getColor(R.color.gray_333333));
                skylive_liveline_tv.setVisibility(View.VISIBLE);
                skylive_mylive_ll.setVisibility(View.VISIBLE);
                // The new empty my-live lists are handed to both adapters before the fetch, so old
                // rows are gone when the tab opens.
                myliveNewAdapter.setData(newlives);
                myRebackNewAdapter.setData(newRebackBeans);
                myliveNewAdapter.notifyDataSetChanged();
                myRebackNewAdapter.notifyDataSetChanged();
                if (LIVETYPE == 1025) {
                    getNewRoomlist(WeekDay);
                } else {
                    getNewRebacklist();
                }
                break;
            case 0x302:
                skylive_course_srl.setVisibility(View.VISIBLE);
                skylive_reback_tv.setTextColor(getResources().getColor(R.color.gray_333333));
                skylive_rebackline_tv.setVisibility(View.VISIBLE);
                changeRoomState(0x202);
                break;
        }
    }

    /**
     * Shows one of four panels: -1 is the network-error panel, 0 the empty-page warning, 1 the
     * GridView list, and 2 the my-live container with its list. Everything is hidden first, so an
     * unknown state leaves the notice, the GridView and the my-live container all hidden.
     */
    private void showNotice(int state) {
        notice_rl.setVisibility(View.GONE);
        skylive_course_srl.setVisibility(View.GONE);
        skylive_mylive_ll.setVisibility(View.GONE);
        switch (state) {
            case -1:
                //网络错误
                notice_rl.setVisibility(View.VISIBLE);
                notice_errornet_ll.setVisibility(View.VISIBLE);
                notice_warning_ll.setVisibility(View.GONE);
                break;
            case 0:
                //该分页无数据
                notice_rl.setVisibility(View.VISIBLE);
                notice_errornet_ll.setVisibility(View.GONE);
                notice_warning_ll.setVisibility(View.VISIBLE);
                break;
            case 1:
                skylive_course_srl.setVisibility(View.VISIBLE);
                break;
            case 2:
                mylive_course_srl.setVisibility(View.VISIBLE);
                skylive_mylive_ll.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void playOnLive(int position) {
        if (liveBeans != null && liveBeans.size() > position) {
            LiveBean bean = liveBeans.get(position);
            getLiveValidateState(bean);
        }
    }

    /**
     * Opens LargeClassActivity for a GridView room. The user name and id fall back from UserInfo
     * to SPUser. If RTM is not logged in, a login with the user id is started before the activity
     * is launched. The channel name is the room id, then "2", then the MD5 of the room name: room
     * 12 gives "122" followed by the hash.
     */
    private void enterRoom(final LiveBean roomInfo) {
        String userName = UserInfo.getUserInfo().getUsername();
        if (TextUtils.isEmpty(userName)) {
            userName = SPUser.getUserName(SkyLiveActivity.this);
        }
        String roomname = roomInfo.getRoomName();
        if (rtmManager().getLoginStatus() != RtmManager.LOGIN_STATUS_SUCCESS) {
            String userid = UserInfo.getUserInfo().getUserid();
            if (TextUtils.isEmpty(userid)) {
                userid = SPUser.getUserId(SkyLiveActivity.this);
            }
            rtmManager().login(userid + "");
        }
        Intent openRoomIntent = new Intent(SkyLiveActivity.this, LargeClassActivity.class);

        String name = roomInfo.getRoomId() + "2" + CryptoUtil.md5(roomname);
        MLog.e("channel","roomname:"+name);
        MLog.e("channel","roomid:"+ roomInfo.getRoomId()+",2,"+CryptoUtil.md5(roomname));
        // Default uid: milliseconds times 1000 always ends in three zeros, so the remainder is a
        // multiple of 1000 below 1,000,000. For example, 1234567 ms gives 567000. It is replaced
        // by Constant.userID whenever that parses as an int; any parse failure keeps the default.
        int uid = (int) (System.currentTimeMillis() * 1000 % 1000000);
        try {
            uid = Integer.parseInt(Constant.userID);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        MLog.e("channel","roomname:"+name + "," + uid);
        openRoomIntent
                .putExtra("room_name", roomname)
                .putExtra("room_name_real", name)
                .putExtra("user_id", uid)
                .putExtra("room_id", roomInfo.getRoomId())
                .putExtra("room_stid", roomInfo.getId())
                .putExtra("your_name", userName);
        startActivity(openRoomIntent);
    }

    /**
     * Same entry path for a my-live course. The channel name is extended by the rtid: room 12 with
     * rtid "r5" gives "122" plus the MD5 of the room name plus "r5". room_stid is fixed at 0, and
     * the room uuid and rtid are passed along.
     */
    private void enterCourseRoom(final Newlive roomInfo) {
        String userName = UserInfo.getUserInfo().getUsername();
        if (TextUtils.isEmpty(userName)) {
            userName = SPUser.getUserName(SkyLiveActivity.this);
        }
        String roomname = roomInfo.getRoomName();
        if (rtmManager().getLoginStatus() != RtmManager.LOGIN_STATUS_SUCCESS) {
            String userid = UserInfo.getUserInfo().getUserid();
            if (TextUtils.isEmpty(userid)) {
                userid = SPUser.getUserId(SkyLiveActivity.this);
            }
            rtmManager().login(userid + "");
        }
        Intent openRoomIntent = new Intent(SkyLiveActivity.this, LargeClassActivity.class);

        String name = roomInfo.getRoomid() + "2" + CryptoUtil.md5(roomname) + roomInfo.getRtid();
        MLog.e("channel","roomname:"+name);
        MLog.e("channel","roomid:"+ roomInfo.getRoomid()+",2,"+CryptoUtil.md5(roomname));
        int uid = (int) (System.currentTimeMillis() * 1000 % 1000000);
        try {
            uid = Integer.parseInt(Constant.userID);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        openRoomIntent
                .putExtra("room_name", roomname)
                .putExtra("room_name_real", name)
                .putExtra("user_id", uid)
                .putExtra("room_id", roomInfo.getRoomid())
                .putExtra("room_uuid", roomInfo.getUuid())
                .putExtra("room_stid", 0)
                .putExtra("room_rtid", roomInfo.getRtid())
                .putExtra("your_name", userName);
        Constant.WHITE_TOKEN = "";
        startActivity(openRoomIntent);
    }

    @Override
    public void goReback(int position) {
        if (liveBeans != null && liveBeans.size() > position) {
            LiveBean bean = liveBeans.get(position);
            String roomName = bean.getRoomName();
            int roomId = bean.getRoomId();
            Intent intent = new Intent(SkyLiveActivity.this, ReBackListActivity.class);
            intent.putExtra("roomid", roomId);
            intent.putExtra("title", roomName);
            intent.putExtra("realroomid", bean.getRoomId());
            startActivity(intent);
        }
    }

    @Override
    public void playReback(int position) {
        if (rebackBeans != null && rebackBeans.size() > position) {
            String path = rebackBeans.get(position).getPath();
            if (!TextUtils.isEmpty(path)) {
                MLog.e(TAG, path);
                // The path ends in uid/start/end/file, counted from the last part, so a full URL
                // parses too: "/x/abc/1000/2000/f.mp4" gives uid "abc", start 1000 and end 2000.
                // Fewer parts or non-numeric times show the replay error.
                String[] strs = path.split("/");
                String whiteBoardUid;
                long whiteBoardStartTime, whiteBoardEndTime;
                try {
                    whiteBoardUid = strs[strs.length - 4];
                    whiteBoardStartTime = Long.parseLong(strs[strs.length - 3]);
                    whiteBoardEndTime = Long.parseLong(strs[strs.length - 2]);
                } catch (RuntimeException e) {
                    Toast.makeText(SkyLiveActivity.this, getResources().getString(R.string.edu_replayerror), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent replayIntent = new Intent(SkyLiveActivity.this, ReplayActivity.class);
                replayIntent
                        .putExtra("white_board_uid", whiteBoardUid)
                        .putExtra("white_board_start_time", whiteBoardStartTime)
                        .putExtra("white_board_end_time", whiteBoardEndTime);
                // The last segment is the file name. A path without "http" gets it appended to
                // Constant.OosUrl, while a path containing "http" is passed whole. Example:
                // "/x/abc/1000/2000/f.mp4" yields OosUrl followed by "f.mp4".
                String url = strs[strs.length - 1];
                if (!path.contains("http")) {
                    replayIntent.putExtra("white_board_url", Constant.OosUrl + url);
                    MLog.e(TAG, path);
                } else {
                    replayIntent.putExtra("white_board_url", path);
                }
                startActivity(replayIntent);
            } else {
                if (!isFinishing() && !isDestroyed()) {
                    Toast.makeText(SkyLiveActivity.this, getResources().getString(R.string.edu_replayerror), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Next page to request. It is shared by every list on this screen and is static, so it
     * outlives the activity instance. Each reset path sets it to 1. Each parse method adds 1 only
     * after a page with items, so load-more after page 1 asks for page 2, and an empty page leaves
     * it unchanged.
     */
    static int curPage = 1;
    /**
     * Page size for getRoomlist and getRebackList; getNewRoomlist always asks for 20 and
     * getNewRebacklist for 10.
     */
    static int pageLine = 10;
    /**
     * Result codes posted to handler as msg.what: 0x1xx for GridView rooms, 0x2xx for the replay
     * list and room validation, and 0x3xx to 0x5xx for the my-live lists. NULL_REBACK and
     * GET_REBACK_OK share values with room states 0x202 and 0x203, and NEW_GETLIVE_OK and
     * NEW_GETLIVE_ERROR with tab states 0x301 and 0x302. They are compared only with msg.what,
     * never with TYPE.
     */
    final int NOMORE_LIVE = 0x101;
    final int NULL_LIVE = 0x102;
    final int GET_LIVE_OK = 0x103;
    final int GET_LIVE_ERROR = 0x104;
    final int NOMORE_REBACK = 0x201;
    final int NULL_REBACK = 0x202;
    final int GET_REBACK_OK = 0x203;
    final int GET_REBACK_ERROR = 0x204;
    final int GET_VALIDATE_ERROR = 0x205;

    final int NEW_GETLIVE_OK = 0x301;
    final int NEW_GETLIVE_ERROR = 0x302;
    final int NEW_GETREBACK_OK = 0x401;
    final int NEW_GETREBACK_ERROR = 0x402;
    final int NEW_NULL = 0x503;
    final int NEW_NULLREBACK = 0x506;
    final int NEW_NOMORE = 0x504;
    final int NEW_NOMOREBACK = 0x505;

    /**
     * True while a request from this screen is in flight. Every fetch and validate method returns
     * early while it is set, as do setDay, setCourseType, changeRoomState, changeSkyState and the
     * refresh listeners. So at most one request runs, and a tab or day cannot be switched under a
     * pending answer. Each callback clears it first, before parsing.
     */
    boolean onRefresh = false;
    /**
     * Server msg from the last validation, cleared before each check. When it is empty,
     * GET_VALIDATE_ERROR shows the default entry-error string instead.
     */
    private String errorMsg = "";

    /**
     * Asks the server whether the user may enter a GridView room (roomType=0) and enters only when
     * code is 200 and data is true. The user-id check comes before the onRefresh guard, so a
     * missing id always gets its toast. A false data shows the server's msg, and code 464 goes to
     * expiredToken. Any other code, a bad body or a network error shows the default entry error,
     * because errorMsg was cleared.
     */
    private void getLiveValidateState(final LiveBean bean) {
        int roomId = bean.getRoomId();
        String userid = UserInfo.getUserInfo().getUserid();
        if (TextUtils.isEmpty(userid)) {
            userid = SPUser.getUserId(SkyLiveActivity.this);
        }
        if (TextUtils.isEmpty(userid)) {
            if (!isFinishing() && !isDestroyed()) {
                Toast.makeText(SkyLiveActivity.this, getResources().getString(R.string.edu_nulluserid), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (onRefresh)
            return;
        onRefresh = true;
        errorMsg = "";
        NewOkhttpHelp http = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {
                onRefresh = false;
                try {
                    JSONObject obj = new JSONObject(json);
                    MLog.d(TAG, "--------------------> object = " + obj);
                    if (obj.getInt("code") == 200) {
                        boolean result = obj.getBoolean("data");
                        errorMsg = obj.getString("msg");
                        if (result) {
                            enterRoom(bean);
                        } else {
                            sendMessage(GET_VALIDATE_ERROR);
                        }
                    } else if (obj.getInt("code") == 464) {
                        expiredToken();
                    } else {
                        sendMessage(GET_VALIDATE_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(GET_VALIDATE_ERROR);
                }
            }

            @Override
            public void onErrorData() {
                onRefresh = false;
                sendMessage(GET_VALIDATE_ERROR);
            }
        };
        http.excuteAsync(1, HttpUrls.GET_ROOMVALIDATE + "?roomType=0" +
                "&userId=" + userid + "&roletype=3&roomid=" + roomId, null);
    }

    /**
     * Handles code 464: clears the saved password, then opens LoginActivity with CLEAR_TOP and
     * NEW_TASK and the extra exit=true.
     */
    private void expiredToken() {
        SPUser.clearSpPwd(this);
        Intent mainIntent = new Intent(SkyLiveActivity.this, LoginActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("exit", true);
        startActivity(mainIntent);
    }

    /**
     * Requests a page of the replay list for roomId 114 and the user's grade, sent empty when
     * UserInfo has none. Bodies with code 200 go to parseRebackRoom, which appends to rebackBeans.
     */
    private void getRebackList() {
        String gradeid = UserInfo.getUserInfo().getGradeid();
        String userId = UserInfo.getUserInfo().getUserid();
        if (TextUtils.isEmpty(gradeid)) {
            gradeid = "";
        }
        if (TextUtils.isEmpty(userId)) {

        }
        if (onRefresh)
            return;
        onRefresh = true;
        NewOkhttpHelp http = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {
                onRefresh = false;
                try {
                    JSONObject obj = new JSONObject(json);
                    MLog.d(TAG, "--------------------> object = " + obj);
                    if (obj.getInt("code") == 200) {
                        parseRebackRoom(json);
                    } else if (obj.getInt("code") == 464) {
                        expiredToken();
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
        };
        http.excuteAsync(1, HttpUrls.GET_REBACKLIST + "?gradeid=" + gradeid + "&roletype=3" +
                "&roomId=114" + "&curPage=" + curPage + "&size=" + pageLine, null);
    }

    /**
     * Loads one GridView page of rooms for roomType and the grade, taken from UserInfo, then
     * SPUser, then empty. A body that is not JSON posts GET_REBACK_ERROR, which handler treats
     * like GET_LIVE_ERROR by showing the network-error panel.
     */
    private void getRoomlist() {
        String gradeid = UserInfo.getUserInfo().getGradeid();
        if (TextUtils.isEmpty(gradeid)) {
            gradeid = SPUser.getUserGradeid(SkyLiveActivity.this);
        }
        if (TextUtils.isEmpty(gradeid)) {
            gradeid = "";
        }
        if (onRefresh)
            return;
        onRefresh = true;
        NewOkhttpHelp http = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {
                onRefresh = false;
                try {
                    JSONObject obj = new JSONObject(json);
                    MLog.d(TAG, "--------------------> object = " + obj);
                    if (obj.getInt("code") == 200) {
                        parseLiveRoom(json);
                    } else if (obj.getInt("code") == 464) {
                        expiredToken();
                    } else {
                        sendMessage(GET_LIVE_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(GET_REBACK_ERROR);
                }
            }

            @Override
            public void onErrorData() {
                onRefresh = false;
                sendMessage(GET_LIVE_ERROR);
            }
        };
        http.excuteAsync(1, HttpUrls.GET_ROOMLIST + "?roomType=" + roomType + "&gradeid=" + gradeid + "&roletype=3" +
                "&page=" + curPage + "&pageline=" + pageLine, null);
    }

    /**
     * Loads one page of the user's live courses for weekDay, where 0 is Sunday, with a fixed page
     * size of 20. Bodies with code 200 go to parseNewLiveRoom, which answers with the NEW_* live
     * codes.
     */
    private void getNewRoomlist(int weekDay) {
        String gradeid = UserInfo.getUserInfo().getGradeid();
        if (TextUtils.isEmpty(gradeid)) {
            gradeid = SPUser.getUserGradeid(SkyLiveActivity.this);
        }
        if (TextUtils.isEmpty(gradeid)) {

        }
        if (onRefresh)
            return;
        onRefresh = true;
        NewOkhttpHelp http = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {
                onRefresh = false;
                try {
                    JSONObject obj = new JSONObject(json);
                    MLog.d(TAG, "--------------------> object = " + obj);
                    if (obj.getInt("code") == 200) {
                        parseNewLiveRoom(json);
                    } else if (obj.getInt("code") == 464) {
                        expiredToken();
                    } else {
                        sendMessage(NEW_GETLIVE_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(NEW_GETLIVE_ERROR);
                }
            }

            @Override
            public void onErrorData() {
                onRefresh = false;
                sendMessage(NEW_GETLIVE_ERROR);
            }
        };
        http.excuteAsync(1, HttpUrls.GET_MYLIVES + "?weekday=" + weekDay + "&roletype=3" +
                "&page=" + curPage + "&pageline=20", null);
    }

    /**
     * Loads one page of the user's replays, ten at a time, with only roletype and paging in the
     * query.
     */
    private void getNewRebacklist() {
        if (onRefresh)
            return;
        onRefresh = true;
        NewOkhttpHelp http = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {
                onRefresh = false;
                try {
                    JSONObject obj = new JSONObject(json);
                    MLog.d(TAG, "--------------------> object = " + obj);
                    if (obj.getInt("code") == 200) {
                        parseNewRebackRoom(json);
                    } else if (obj.getInt("code") == 464) {
                        expiredToken();
                    } else {
                        sendMessage(NEW_GETREBACK_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(NEW_GETREBACK_ERROR);
                }
            }

            @Override
            public void onErrorData() {
                onRefresh = false;
                sendMessage(NEW_GETREBACK_ERROR);
            }
        };
        http.excuteAsync(1, HttpUrls.GET_MYREBACKS + "?roletype=3" +
                "&curPage=" + curPage + "&size=10", null);
    }

    /**
     * Posts a result code to handler, where the list panels, notices and toasts for every request
     * are updated.
     */
    private void sendMessage(int type) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.sendToTarget();
    }

    /**
     * Reads data.list and data.page.cur. A null list posts NULL_REBACK. A non-empty list appends
     * each element parsed with Gson, skipping nulls, then advances curPage and posts
     * GET_REBACK_OK. An empty list posts NULL_REBACK on page 1 and NOMORE_REBACK after it; for
     * example, cur 3 with no rows means the end was reached. A missing data or page object, or any
     * other exception, posts GET_REBACK_ERROR.
     */
    private void parseRebackRoom(String json) {
        if (rebackBeans == null) {
            rebackBeans = new ArrayList<>();
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject jdata = obj.getJSONObject("data");
            if (jdata.isNull("list")) {
                sendMessage(NULL_REBACK);
                return;
            }
            JSONArray jarray = jdata.getJSONArray("list");
            JSONObject pageObj = jdata.getJSONObject("page");
            int cur = pageObj.getInt("cur");
            int total = pageObj.getInt("total");
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    Gson g = new Gson();
                    RebackBean bean = g.fromJson(jarray.get(i).toString(), RebackBean.class);
                    if (bean != null) {
                        rebackBeans.add(bean);
                    }
                }
                // curPage only moves forward after a page that had items, so a retry after an
                // empty page asks for the same page again.
                curPage++;
                sendMessage(GET_REBACK_OK);
            } else {
                if (cur == 1) {
                    sendMessage(NULL_REBACK);
                } else {
                    sendMessage(NOMORE_REBACK);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendMessage(GET_REBACK_ERROR);
        } catch (Exception e) {
            sendMessage(GET_REBACK_ERROR);
        }
    }

    /**
     * Same scheme with data.items, appending to newlives. Null items give NEW_NULL, and rows give
     * NEW_GETLIVE_OK after curPage is advanced. An empty array gives NEW_NULL on cur 1 or
     * NEW_NOMORE later, and failures give NEW_GETLIVE_ERROR. Because rows are appended, a
     * load-more page follows the rows already shown.
     */
    private void parseNewLiveRoom(String json) {
        if (newlives == null) {
            newlives = new ArrayList<>();
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject jdata = obj.getJSONObject("data");
            if (jdata.isNull("items")) {
                sendMessage(NEW_NULL);
                return;
            }
            JSONArray jarray = jdata.getJSONArray("items");
            JSONObject pageObj = jdata.getJSONObject("page");
            int cur = pageObj.getInt("cur");
            int total = pageObj.getInt("total");
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    Gson g = new Gson();
                    Newlive bean = g.fromJson(jarray.get(i).toString(), Newlive.class);
                    if (bean != null) {
                        newlives.add(bean);
                    }
                }
                curPage++;
                sendMessage(NEW_GETLIVE_OK);
            } else {
                if (cur == 1) {
                    sendMessage(NEW_NULL);
                } else {
                    sendMessage(NEW_NOMORE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendMessage(NEW_GETLIVE_ERROR);
        } catch (Exception e) {
            sendMessage(NEW_GETLIVE_ERROR);
        }
    }

    /**
     * Unlike the other parsers, it also accepts a null data object, treating it like null items as
     * NEW_NULLREBACK. Rows go to newRebackBeans, and the logged size is the running total across
     * pages.
     */
    private void parseNewRebackRoom(String json) {
        if (newRebackBeans == null) {
            newRebackBeans = new ArrayList<>();
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.isNull("data")) {
                sendMessage(NEW_NULLREBACK);
                return;
            }
            JSONObject jdata = obj.getJSONObject("data");
            if (jdata.isNull("items")) {
                sendMessage(NEW_NULLREBACK);
                return;
            }
            JSONArray jarray = jdata.getJSONArray("items");
            JSONObject pageObj = jdata.getJSONObject("page");
            int cur = pageObj.getInt("cur");
            int total = pageObj.getInt("total");
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    Gson g = new Gson();
                    NewRebackBean bean = g.fromJson(jarray.get(i).toString(), NewRebackBean.class);
                    if (bean != null) {
                        newRebackBeans.add(bean);
                    }
                }
                curPage++;
                MLog.e(TAG, "reback:" + newRebackBeans.size());
                sendMessage(NEW_GETREBACK_OK);
            } else {
                if (cur == 1) {
                    sendMessage(NEW_NULLREBACK);
                } else {
                    sendMessage(NEW_NOMOREBACK);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendMessage(NEW_GETREBACK_ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(NEW_GETREBACK_ERROR);

        }
    }

    /**
     * GridView version: data.items goes into liveBeans, with NULL_LIVE, NOMORE_LIVE, GET_LIVE_OK
     * or GET_LIVE_ERROR as the outcome.
     */
    private void parseLiveRoom(String json) {
        if (liveBeans == null) {
            liveBeans = new ArrayList<>();
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject jdata = obj.getJSONObject("data");
            if (jdata.isNull("items")) {
                sendMessage(NULL_LIVE);
                return;
            }
            JSONArray jarray = jdata.getJSONArray("items");
            JSONObject pageObj = jdata.getJSONObject("page");
            int cur = pageObj.getInt("cur");
            int total = pageObj.getInt("total");
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    Gson g = new Gson();
                    LiveBean bean = g.fromJson(jarray.get(i).toString(), LiveBean.class);
                    if (bean != null) {
                        liveBeans.add(bean);
                    }
                }
                curPage++;
                sendMessage(GET_LIVE_OK);
            } else {
                if (cur == 1) {
                    sendMessage(NULL_LIVE);
                } else {
                    sendMessage(NOMORE_LIVE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            sendMessage(GET_LIVE_ERROR);
        } catch (Exception e) {
            sendMessage(GET_LIVE_ERROR);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, and runs each posted result
     * there. Every message first ends load-more and refresh on both refresh layouts and hides the
     * loading overlay, whatever the code, so the busy indicators always clear.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            int type = msg.what;
            // The null check covers skylive_course_srl only. mylive_course_srl is found in
            // initMyLiveWidget, which initUI runs before its first fetch.
            if (skylive_course_srl != null) {
                skylive_course_srl.finishLoadMore();
                mylive_course_srl.finishLoadMore();
                skylive_course_srl.finishRefresh();
                mylive_course_srl.finishRefresh();
                refreshType = 0;
            }
            loading_rl.setVisibility(View.GONE);
            switch (type) {
                // Errors from the my-live lists only show a toast; the list keeps its rows and no
                // error panel is shown.
                case NEW_GETLIVE_ERROR:
                case NEW_GETREBACK_ERROR:
                    if (!isFinishing()&&!isDestroyed())
                    ToastUtil.showShort(getResources().getString(R.string.edu_newliveerror));
                    break;
                case GET_LIVE_OK:
                    showNotice(1);
                    onliveAdapter.setData(liveBeans);
                    onliveAdapter.notifyDataSetChanged();
                    break;
                // Attaching the live adapter again switches the ListView back from the replay
                // adapter when a live page arrives.
                case NEW_GETLIVE_OK:
                    showNotice(2);
                    myliveNewAdapter.setData(newlives);
                    mylive_lv.setAdapter(myliveNewAdapter);
                    myliveNewAdapter.notifyDataSetChanged();
                    break;
                case NULL_LIVE:
                    showNotice(0);
                    break;
                case NOMORE_LIVE:
                    skylive_course_srl.setVisibility(View.VISIBLE);
                    notice_rl.setVisibility(View.GONE);
                    if (!isFinishing() && !isDestroyed()) {
                        ToastUtil.showShort(getResources().getString(R.string.edu_nomorelive));
                    }
                    break;
                // An empty day and the end of the list are handled alike: a toast, with the list
                // left as it is.
                case NEW_NULL:
                case NEW_NOMORE:
                    notice_rl.setVisibility(View.GONE);
                    if (!isFinishing() && !isDestroyed()) {
                        ToastUtil.showShort(getResources().getString(R.string.edu_nomorelive));
                    }
                    break;
                case GET_REBACK_OK:
                    showNotice(1);
                    rebackAdapter.setData(rebackBeans);
                    rebackAdapter.notifyDataSetChanged();
                    break;
                case NULL_REBACK:
                    showNotice(0);
                    break;
                case NOMORE_REBACK:
                case NEW_NOMOREBACK:
                case NEW_NULLREBACK:
                    notice_rl.setVisibility(View.GONE);
                    if (!isFinishing() && !isDestroyed()) {
                        ToastUtil.showShort(getResources().getString(R.string.edu_nomorereback));
                    }
                    break;
                case GET_LIVE_ERROR:
                case GET_REBACK_ERROR:
                    showNotice(-1);
                    break;
                // Shows the server's msg when the validation returned one, otherwise the default
                // entry-error text; no panel changes.
                case GET_VALIDATE_ERROR:
                    if (TextUtils.isEmpty(errorMsg)) {
                        if (!isFinishing() && !isDestroyed()) {
                            ToastUtil.showShort(getResources().getString(R.string.edu_enterliveerror));
                        }
                    } else {
                        if (!isFinishing() && !isDestroyed()) {
                            ToastUtil.showShort(errorMsg);
                        }
                    }
                    break;
                // The replay adapter is attached by setCourseType, so only its data is refreshed
                // here.
                case NEW_GETREBACK_OK:
                    showNotice(2);
                    myRebackNewAdapter.setData(newRebackBeans);
                    myRebackNewAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void playNewOnLive(int position) {
        if (newlives != null && newlives.size() > position) {
            Newlive bean = newlives.get(position);
            getNewLiveValidateState(bean);
        }
    }

    @Override
    public void goNewReback(int position) {
        if (newRebackBeans != null && newRebackBeans.size() > position) {
            NewRebackBean bean = newRebackBeans.get(position);
            String roomName = bean.getSubjectName();
            int roomId = bean.getRtid();
            Intent intent = new Intent(SkyLiveActivity.this, ReBackListActivity.class);
            intent.putExtra("roomid", roomId);
            intent.putExtra("title", roomName);
            intent.putExtra("course", "1");
            intent.putExtra("realroomid", bean.getRoomId());
            startActivity(intent);
        }
    }

    /**
     * Same check as getLiveValidateState for a my-live course, sent with roomType=1 and the rtid;
     * success opens enterCourseRoom.
     */
    private void getNewLiveValidateState(final Newlive bean) {
        int roomid = bean.getRoomid();
        String rtId = bean.getRtid();
        String userid = UserInfo.getUserInfo().getUserid();
        if (TextUtils.isEmpty(userid)) {
            userid = SPUser.getUserId(SkyLiveActivity.this);
        }
        if (TextUtils.isEmpty(userid)) {
            if (!isFinishing() && !isDestroyed()) {
                Toast.makeText(SkyLiveActivity.this, getResources().getString(R.string.edu_nulluserid), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (onRefresh)
            return;
        onRefresh = true;
        errorMsg = "";
        NewOkhttpHelp http = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {
                onRefresh = false;
                try {
                    JSONObject obj = new JSONObject(json);
                    MLog.d(TAG, "--------------------> object = " + obj);
                    if (obj.getInt("code") == 200) {
                        boolean result = obj.getBoolean("data");
                        errorMsg = obj.getString("msg");
                        if (result) {
                            enterCourseRoom(bean);
                        } else {
                            sendMessage(GET_VALIDATE_ERROR);
                        }
                    } else if (obj.getInt("code") == 464) {
                        expiredToken();
                    } else {
                        sendMessage(GET_VALIDATE_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(GET_VALIDATE_ERROR);
                }
            }

            @Override
            public void onErrorData() {
                onRefresh = false;
                sendMessage(GET_VALIDATE_ERROR);
            }
        };
        http.excuteAsync(1, HttpUrls.GET_ROOMVALIDATE + "?roomType=1" +
                "&userId=" + userid + "&roletype=3&roomid=" + roomid + "&rtid=" + rtId, null);
    }
}
