/*
 * Shows the teacher home screen with six feature tiles and a profile row, and opens each feature
 * only when the user's auth JSON grants it. onCreate binds the views, reads the auth string from
 * UserInfo into authStr, greys out and disables the tiles whose keys are missing, then asks for
 * storage, audio and camera permissions. onClick filters taps through ClickGap and checks the same
 * keys again with judgeAuth. It then starts SkyLiveActivity, YJTActivity, or SkyBrowserXmActivity
 * with a title and web address. onResume refreshes the shown user name each time the screen
 * returns.
 */
package com.evdatec.yjonlinecourse.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.data.SPUser;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.utils.MLog;
import com.evdatec.yjonlinecourse.utils.SycActivity;
import com.evdatec.yjonlinecourse.utils.WUtils;
import com.evdatec.yjonlinecourse.view.ClickGap;

import io.agora.rtc.lib.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SkyMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only looks at results
     * carrying this value.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    private LinearLayout skymain_dxb_ll;
    private LinearLayout skymain_zbkt_ll;
    private LinearLayout skymain_yjt_ll;
    private LinearLayout skymain_wlzy_ll;
    private LinearLayout skymain_zyfd_ll;
    private LinearLayout skymain_gywk_ll;

    private LinearLayout skymain_role_ll;

    private TextView skymain_name_tv;

    /**
     * Auth JSON shared by initAuthView and onClick, whose keys decide which tiles work. Empty
     * means no restriction: judgeAuth lets every tile open and initAuthView disables none.
     */
    private String authStr = "";

    //权限
    final int DXB = 0;
    /**
     * Type ids passed to judgeAuth, each selecting one key of the auth JSON; note that JPKT
     * (quality_course_tea) is the id that gates the gywk tile.
     */
    final int ZBKT = 1;
    final int YJT = 2;
    final int WLZY = 3;
    final int ZYFD = 4;
    final int JPKT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WUtils.setWindowStatusBar(this);
        setContentView(R.layout.activity_maincourse);

        // initWidget must run before anything touches the view fields; it also loads authStr and
        // applies the tile states.
        initWidget();
        // Besides registering with SycActivity, this resets the click time ClickGap keeps, which
        // onClick later checks against.
        SycActivity.addActivity(this);
        ClickGap.resetClickTime();

        permission();
        MLog.e("userinfo", "info:" + SPUser.getUserName(this) + "," + SPUser.getUserId(this));
    }

    private void permission() {
        // The same four permissions appear in the check and in the request, so keep both arrays in
        // step. The whole array is requested whenever any one is missing.
        if (!checkPermissionAllGranted(
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                }
        )) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA
                    }, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns true only when every listed permission is granted, stopping at the first that is
     * not; an empty array yields true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored. The loop stops at the first denial; an
        // empty grantResults leaves isAllGranted true.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {

            boolean isAllGranted = true;

            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
        }
    }


    /**
     * Looks up the views, routes the six tiles and the role row to this listener, then reads the
     * auth string and applies it. The ImageView lookups must stay before initAuthView, which sets
     * their backgrounds.
     */
    private void initWidget() {
        skymain_dxb_ll = (LinearLayout) findViewById(R.id.skymain_dxb_ll);
        skymain_zbkt_ll = (LinearLayout) findViewById(R.id.skymain_zbkt_ll);
        skymain_yjt_ll = (LinearLayout) findViewById(R.id.skymain_yjt_ll);
        skymain_wlzy_ll = (LinearLayout) findViewById(R.id.skymain_wlzy_ll);
        skymain_zyfd_ll = (LinearLayout) findViewById(R.id.skymain_zyfd_ll);
        skymain_gywk_ll = (LinearLayout) findViewById(R.id.skymain_gywk_ll);

        skymain_role_ll = (LinearLayout) findViewById(R.id.skymain_role_ll);
        skymain_name_tv = (TextView) findViewById(R.id.skymain_name_tv);

        skymain_dxb_ll.setOnClickListener(this);
        skymain_zbkt_ll.setOnClickListener(this);
        skymain_yjt_ll.setOnClickListener(this);
        skymain_wlzy_ll.setOnClickListener(this);
        skymain_zyfd_ll.setOnClickListener(this);
        skymain_gywk_ll.setOnClickListener(this);

        skymain_role_ll.setOnClickListener(this);

        skymain_dxb_img = (ImageView) findViewById(R.id.skymain_dxb_img);
        skymain_zbkt_img = (ImageView) findViewById(R.id.skymain_zbkt_img);
        skymain_yjt_img = (ImageView) findViewById(R.id.skymain_yjt_img);
        skymain_wlzy_img = (ImageView) findViewById(R.id.skymain_wlzy_img);
        skymain_zyfd_img = (ImageView) findViewById(R.id.skymain_zyfd_img);
        skymain_gywk_img = (ImageView) findViewById(R.id.skymain_gywk_img);


        // authStr is read once here and onClick uses this copy, so onResume does not refresh it.
        authStr = UserInfo.getUserInfo().getAuthString();
        initAuthView(authStr);
    }

    private ImageView skymain_dxb_img;
    private ImageView skymain_zbkt_img;
    private ImageView skymain_yjt_img;
    private ImageView skymain_wlzy_img;
    private ImageView skymain_zyfd_img;
    private ImageView skymain_gywk_img;

    @Override
    protected void onResume() {
        super.onResume();
        // Prefers the in-memory UserInfo name and falls back to the name stored by SPUser; when
        // both are empty the text view keeps what it already shows.
        String username = UserInfo.getUserInfo().getUsername();
        if (TextUtils.isEmpty(username)) {
            username = SPUser.getUserName(this);
        }
        if (!TextUtils.isEmpty(username)) {
            skymain_name_tv.setText(username);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Taps that ClickGap rejects for this time do nothing, before any auth check or
        // navigation.
        if (!ClickGap.canClick(System.currentTimeMillis())) {
            return;
        }

        String jsAuth = authStr;
        switch (view.getId()) {
            case R.id.skymain_dxb_ll:
                if (judgeAuth(jsAuth, DXB)) {
                    intent = new Intent(this, SkyBrowserXmActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.edu_dxb));
                    // Address is platformUrl, then a query with the login token, then the hash
                    // route after the token: base B and token T give
                    // B?platform=mobile&logintoken=T/#/st-guide/list. The wlzy and zyfd tiles
                    // follow the same pattern with st-work and st-coach.
                    String murl = Constant.platformUrl + "?platform=mobile&logintoken=" + Constant.TOKEN + "/#/st-guide/list";
                    intent.putExtra("weburl", murl);
                    startActivity(intent);
                }
                break;
            // The profile row skips judgeAuth and always opens SelfInfoActivity.
            case R.id.skymain_role_ll:
                intent = new Intent(this, SelfInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.skymain_zbkt_ll:
                if (judgeAuth(jsAuth, ZBKT)) {
                    intent = new Intent(this, SkyLiveActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.skymain_yjt_ll:
                if (judgeAuth(jsAuth, YJT)) {
                    intent = new Intent(this, YJTActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.skymain_wlzy_ll:
                if (judgeAuth(jsAuth, WLZY)) {
                    intent = new Intent(this, SkyBrowserXmActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.edu_wlzy));
                    String murl = Constant.platformUrl + "?platform=mobile&logintoken=" + Constant.TOKEN + "/#/st-work/list";
                    intent.putExtra("weburl", murl);
                    startActivity(intent);
                }
                break;

            case R.id.skymain_zyfd_ll:
                if (judgeAuth(jsAuth, ZYFD)) {
                    intent = new Intent(this, SkyBrowserXmActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.edu_zyfd));
                    String murl = Constant.platformUrl + "?platform=mobile&logintoken=" + Constant.TOKEN + "/#/st-coach/list";
                    intent.putExtra("weburl", murl);
                    startActivity(intent);
                }
                break;

            case R.id.skymain_gywk_ll:
                // Checked with JPKT, this tile opens a fixed external page instead of the
                // platform, with no login token.
                if (judgeAuth(jsAuth, JPKT)) {
                    intent = new Intent(this, SkyBrowserXmActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.edu_gywk));
                    String murl = "https://h5.xueersi.com/5e3263d969b74b44102d3b29.html?xeswx_sourceid=192322500&xeswx_adsiteid=257253&xeswx_siteid=54&&hot_url=aHR0cHM6Ly9hcnRlbWlzLnh1ZWVyc2kuY29tL3hlcy5waHA/c291cmNlPTE5MjMyMjUwMCZzaXRlX2lkPTU0JmFkc2l0ZV9pZD0yNTcyNTMmbV9jaGFubmVsPWhvdA==";
                    intent.putExtra("weburl", murl);
                    startActivity(intent);
                }
                break;
        }
    }

    //判断权限
    private boolean judgeAuth(String jsauth, int typeId) {
        // Returns true for an empty jsauth; otherwise true only if the JSON has the key for
        // typeId. On false it shows the no-permission toast itself, so callers just skip
        // navigation. Example: {"homework_tea":1} with WLZY gives true, with DXB false plus a
        // toast. Text that is not valid JSON, or an unknown typeId, also gives false and the
        // toast.
        boolean ifJudge = false;
        if (TextUtils.isEmpty(jsauth)) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsauth);
            switch (typeId) {
                case DXB:
                    if (jsonObject.has("guide_book_tea")) {
                        ifJudge = true;
                    }
                    break;
                case ZBKT:
                    if (jsonObject.has("live_course_tea")) {
                        ifJudge = true;
                    }
                    break;
                case YJT:
                    if (jsonObject.has("cloud_platform_tea")) {
                        ifJudge = true;
                    }
                    break;
                case WLZY:
                    if (jsonObject.has("homework_tea")) {
                        ifJudge = true;
                    }
                    break;
                case ZYFD:
                    if (jsonObject.has("coach_tea")) {
                        ifJudge = true;
                    }
                    break;
                case JPKT:
                    if (jsonObject.has("quality_course_tea")) {
                        ifJudge = true;
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        if (!ifJudge) {
            ToastUtil.showShort(getResources().getString(R.string.edu_noauth));
        }

        return ifJudge;
    }

    /**
     * 初始化权限
     *
     * @param jsauth
     */
    private void initAuthView(String jsauth) {
        // An empty argument is replaced by a fresh read from UserInfo, also stored in authStr; if
        // that is still empty, every tile stays enabled with its normal image.
        if (TextUtils.isEmpty(jsauth)) {
            jsauth = UserInfo.getUserInfo().getAuthString();
            this.authStr = jsauth;
            if (TextUtils.isEmpty(jsauth)) {
                return;
            }
        }
        try {
            // This only ever disables: each missing key swaps that tile's image to its _un
            // drawable and disables the row, and nothing here re-enables one. Example:
            // {"live_course_tea":1} leaves only the zbkt tile active. If parsing fails no tile
            // changes, while judgeAuth then refuses every gated tile with a toast.
            JSONObject jsonObject = new JSONObject(jsauth);
            //导学权限
            if (!jsonObject.has("guide_book_tea")) {
                skymain_dxb_img.setBackground(getResources().getDrawable(R.mipmap.new_dxb_un));
                skymain_dxb_ll.setEnabled(false);
            }

            //直播课堂权限
            if (!jsonObject.has("live_course_tea")) {
                skymain_zbkt_img.setBackground(getResources().getDrawable(R.mipmap.new_zbkt_un));
                skymain_zbkt_ll.setEnabled(false);
            }
            //云平台权限
            if (!jsonObject.has("cloud_platform_tea")) {
                skymain_yjt_img.setBackground(getResources().getDrawable(R.mipmap.new_yjt_un));
                skymain_yjt_ll.setEnabled(false);
            }
            //网络作业权限
            if (!jsonObject.has("homework_tea")) {
                skymain_wlzy_img.setBackground(getResources().getDrawable(R.mipmap.new_wlzy_un));
                skymain_wlzy_ll.setEnabled(false);
            }
            //辅导权限
            if (!jsonObject.has("coach_tea")) {
                skymain_zyfd_img.setBackground(getResources().getDrawable(R.mipmap.new_zyfd_un));
                skymain_zyfd_ll.setEnabled(false);
            }
            //精品课程权限
            if (!jsonObject.has("quality_course_tea")) {
                skymain_gywk_img.setBackground(getResources().getDrawable(R.mipmap.new_gywk_un));
                skymain_gywk_ll.setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

}
