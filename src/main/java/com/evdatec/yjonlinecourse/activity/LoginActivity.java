/*
 * Login screen for the course app. onCreate sets up a full-screen window and binds the views, then
 * shows the license dialog or asks for permissions, and then tries an automatic login with the
 * stored credentials. login() posts the username and password to HttpUrls.POST_LOGIN. On code 200
 * with a category 3 user it stores the user, sets Constant.userID and opens the live or main
 * screen. Other codes toggle the login_start_ll layout and show messages.
 * Constant.LoinWithLocalAccount decides most branches, and the exist flag guards the delayed work.
 */
package com.evdatec.yjonlinecourse.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.data.ParseJson;
import com.evdatec.yjonlinecourse.data.SPUser;
import com.evdatec.yjonlinecourse.network.HttpUrls;
import com.evdatec.yjonlinecourse.network.NewOkhttpHelp;
import com.evdatec.yjonlinecourse.utils.Constant;
import com.evdatec.yjonlinecourse.utils.MLog;
import com.evdatec.yjonlinecourse.utils.SycActivity;
import com.evdatec.yjonlinecourse.utils.WUtils;
import com.evdatec.yjonlinecourse.utils.XmlLoadHelper;
import com.evdatec.yjonlinecourse.view.ClickGap;
import com.elvishew.xlog.XLog;

import io.agora.rtc.lib.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, so every listener registered in initWidget ends up in onClick below.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows "v" followed by the package version name, set by setVersionName during initWidget.
     */
    TextView self_version_tv;

    String TAG  = "LoginActivity";

    TextView  login_forgetpwd_tv, login_login_tv, login_exit_tv, login_yszc_tv; //忘记密码，登录，退出，隐私政策
    TextView  login_errortv, login_yhxy_tv;
    EditText  login_pwdedt, login_useredt;
    /**
     * Filled in onCreate before any dialog is built, because both dialogs size themselves from
     * widthPixels.
     */
    DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Start layout over the form. It is hidden when no automatic login will happen or one fails in
     * online mode, and shown again on errors when LoinWithLocalAccount is true.
     */
    private LinearLayout login_start_ll;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    /**
     * Cleared in onDestroy so the delayed runnable in autoLogin does not touch the views of a
     * destroyed activity.
     */
    private boolean exist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws an exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setContentView(R.layout.activity_login);
        initWidget();

        // Runs before firstLogin, so the license dialog or permission request appears while the
        // automatic login is already under way.
        showLicenseAgreement();

        ClickGap.resetClickTime();

        // HttpUrls is initialised from Constant.platformUrl before firstLogin can send a request.
        HttpUrls.initUrls(Constant.platformUrl);

        Intent mIntent = getIntent();
        if (mIntent != null) {
            // When the starting intent carries "exit" set to true, the start layout is hidden at
            // once and the login form is shown directly.
            boolean exit = mIntent.getBooleanExtra("exit", false);
            if (exit) {
                login_start_ll.setVisibility(View.GONE);
            }
        }

        firstLogin();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-initialised every time the activity returns to the foreground, not only on creation.
        HttpUrls.initUrls(Constant.platformUrl);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so any pending runnable sees the activity as gone.
        exist = false;
        super.onDestroy();
    }

    /**
     * In local-account mode an automatic login is tried only when XmlLoadHelper reports a
     * logged-in xml. Otherwise it is always tried.
     */
    private void firstLogin() {
        if (Constant.LoinWithLocalAccount) {
            if (XmlLoadHelper.hasLoginedXml(this)) {
                HttpUrls.initUrls(Constant.platformUrl);
                autoLogin();
            }
        } else {
            autoLogin();
        }
    }

    /**
     * Copies the stored account and password into the fields even when they are empty. It logs in
     * only when both are present. In online mode with missing credentials, it hides the start
     * layout after 800 ms.
     */
    private void autoLogin(){
        String spUserAccount = SPUser.getSpUserAccount(this);
        String spUserPwd= SPUser.getSpUserPwd(this);
        login_useredt.setText(spUserAccount);
        login_pwdedt.setText(spUserPwd);
        if (!TextUtils.isEmpty(spUserAccount) && !TextUtils.isEmpty(spUserPwd)) {
            login(spUserAccount, spUserPwd);
        } else {

            if (!Constant.LoinWithLocalAccount) {
                // The no-argument Handler binds to the calling thread's looper, which is the main
                // thread here because the call comes from onCreate.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (exist) {
                                    try {
                                        login_start_ll.setVisibility(View.GONE);

                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }, 800);
            }
        }
    }

    /**
     * If the package lookup fails, versionName stays null and the label is set with that null
     * concatenated after "v".
     */
    private String setVersionName() {
        String versionName = null;
        PackageManager manager = getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        self_version_tv.setText("v" + versionName);
        return versionName;
    }

    /**
     * 控件初始化
     */
    private void initWidget() {

        self_version_tv = (TextView) findViewById(R.id.self_version_tv);
        login_start_ll = (LinearLayout) findViewById(R.id.login_start_ll);
        login_pwdedt = (EditText) findViewById(R.id.login_pwdedt);
        login_useredt = (EditText) findViewById(R.id.login_useredt);
        login_forgetpwd_tv = (TextView) findViewById(R.id.login_forgetpwd_tv);
        // Paint.setFlags replaces the whole flag set instead of adding to it, which is why
        // anti-aliasing is switched on again right after.
        login_forgetpwd_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        login_forgetpwd_tv.getPaint().setAntiAlias(true);//抗锯齿
        login_login_tv = (TextView) findViewById(R.id.login_login_tv);
        login_yszc_tv = (TextView) findViewById(R.id.login_yszc_tv);
        login_yhxy_tv = (TextView) findViewById(R.id.login_yhxy_tv);
        login_errortv = (TextView) findViewById(R.id.login_errortv);
        login_exit_tv = (TextView) findViewById(R.id.login_exit_tv);
        login_errortv.setVisibility(View.INVISIBLE);

        login_forgetpwd_tv.setOnClickListener(this);
        login_yhxy_tv.setOnClickListener(this);
        login_yszc_tv.setOnClickListener(this);
        login_login_tv.setOnClickListener(this);
        login_exit_tv.setOnClickListener(this);

        setVersionName();
    }

    /**
     * 点击事件回调
     */
    @Override
    public void onClick(View v) {

        // Clicks that ClickGap rejects for the current time are dropped before the view id is even
        // checked.
        if (!ClickGap.canClick(System.currentTimeMillis())) {
            return;
        }

        switch (v.getId()) {
            case R.id.login_login_tv://登录
                // Both fields are trimmed here. login() still rejects either one when empty.
                String user = login_useredt.getText().toString().trim();
                String pwd = login_pwdedt.getText().toString().trim();
                login(user, pwd);
                break;
            case R.id.login_yszc_tv://隐私政策
                WUtils.naviToPrivacy(this);
                break;
            case R.id.login_yhxy_tv://个人信息保护规则
                WUtils.naviToPersonal(this);
                break;
            case R.id.login_exit_tv://退出app
                // SycActivity closes the other activities it tracks, and then this screen finishes
                // as well.
                SycActivity.destroyAll();
                this.finish();
                break;
            case R.id.login_forgetpwd_tv://找回密码
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
        }
    }

    /**
     * Acceptance is stored as "agreement_key" in the "myAgreement" preferences. Local-account mode
     * skips the dialog entirely and goes straight to the permission request.
     */
    private void showLicenseAgreement() {
        SharedPreferences preferences = getSharedPreferences("myAgreement",MODE_PRIVATE);
        boolean agreeKey = preferences.getBoolean("agreement_key", false);
        if (agreeKey||Constant.LoinWithLocalAccount) {
            permission();
        } else {
            // Any exception while building the dialog is swallowed. In that case no permission
            // request is made during this launch.
            try {
                userNewLicenseAgreementDialog();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shown for login code 635. Cancel ends the process, while OK only dismisses the dialog and
     * leaves the login form in place.
     */
    private void showNoticeDialog() {
        View view = View.inflate(this, R.layout.dialog_notice, null);
        final Dialog answerRushDialog = new Dialog(this, R.style.BottomDialogStyle);
        // The width is 80/192 of the screen using integer division. For example, 1920 px gives
        // 1920 * 80 / 192 = 800 px.
        answerRushDialog.setContentView(view, new LinearLayout.LayoutParams(metrics.widthPixels * 80 / 192, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Not cancelable, so back or an outside touch does not close it, and the user must pick
        // one of the two buttons.
        answerRushDialog.setCancelable(false);
        answerRushDialog.show();
        TextView ok_tv = view.findViewById(R.id.ok_tv);
        TextView cancel_tv = view.findViewById(R.id.cancel_tv);
        TextView dialog_noticetitle_tv = view.findViewById(R.id.dialog_noticetitle_tv);
        TextView dialog_noticeontent_tv = view.findViewById(R.id.dialog_noticeontent_tv);
        dialog_noticetitle_tv.setText(getResources().getString(R.string.edu_wxnotice));
        dialog_noticeontent_tv.setText(getResources().getString(R.string.edu_removednotice));


        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerRushDialog.dismiss();

                System.exit(0);
            }
        });
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerRushDialog.dismiss();
            }
        });
    }

    /**
     * Asks the user to accept the terms on first launch. Its two links open the privacy and
     * personal-information pages without closing the dialog.
     */
    private void userNewLicenseAgreementDialog() {
        View view = View.inflate(this, R.layout.dialog_license, null);
        final Dialog answerRushDialog = new Dialog(this, R.style.BottomDialogStyle);
        // The width here is 100/192 of the screen. For example, 1920 px gives 1000 px.
        answerRushDialog.setContentView(view, new LinearLayout.LayoutParams(metrics.widthPixels * 100 / 192, ViewGroup.LayoutParams.WRAP_CONTENT));
        answerRushDialog.setCancelable(false);
        answerRushDialog.show();
        TextView ok_tv = view.findViewById(R.id.ok_tv);
        TextView cancel_tv = view.findViewById(R.id.cancel_tv);
        TextView yszcs_tv = view.findViewById(R.id.yszcs_tv);
        TextView yhxys_tv = view.findViewById(R.id.yhxys_tv);

        yszcs_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WUtils.naviToPrivacy(LoginActivity.this);
            }
        });
        yhxys_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WUtils.naviToPersonal(LoginActivity.this);
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerRushDialog.dismiss();

                // The process ends without saving the agreement flag, so the dialog appears again
                // on the next launch.
                System.exit(0);
            }
        });
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("myAgreement",MODE_PRIVATE);
                // commit writes synchronously, so the flag is stored before permission() starts
                // the system request.
                preferences.edit().putBoolean("agreement_key",true).commit();
                answerRushDialog.dismiss();
                permission();
            }
        });
    }

    /**
     * All four permissions are requested together, and only if at least one is not yet granted.
     * The answer arrives in onRequestPermissionsResult.
     */
    private void permission() {

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA

        };
        if (!checkPermissionAllGranted(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Stops at the first permission that is not granted. An empty array would return true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to this screen's own request code are inspected. If the request is
        // interrupted, grantResults can be empty, and then isAllGranted stays true.
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            boolean isAllGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        MLog.e("login", "backpressed");
        SycActivity.destroyAll();
        super.onBackPressed();
        this.finish();
        System.exit(0);
    }

    /**
     * An empty string hides the label. A non-empty string only replaces its text and does not make
     * it visible.
     */
    private void showErrorNotice(String str) {
        if (TextUtils.isEmpty(str)) {
            login_errortv.setVisibility(View.INVISIBLE);
        }
        login_errortv.setText(str);
    }

    /**
     * The emptiness check runs before trimming. A value of only spaces from the stored credentials
     * therefore passes the check and is sent as an empty string.
     */
    private void login(String userStr, String psdStr) {

        if (TextUtils.isEmpty(userStr) || TextUtils.isEmpty(psdStr)) {
            // The error label is shown with whatever text it currently holds, and no request is
            // sent.
            login_errortv.setVisibility(View.VISIBLE);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("username", userStr.trim());
        params.put("password", psdStr.trim());
        login_errortv.setVisibility(View.INVISIBLE);

        // The button shows the loading text and is disabled so repeated taps cannot send a second
        // request before the response arrives.
        login_login_tv.setText(getResources().getString(R.string.edu_loging));
        login_login_tv.setEnabled(false);
        login_login_tv.setClickable(false);
        // The helper is given the main looper, and its callbacks below update views directly.
        NewOkhttpHelp okhttpHelp = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String json) {//"{"code":200,"userEntity":{}}"
                // The button is restored first, so every outcome of the response, including the
                // early return for a wrong category, leaves it usable again.
                login_login_tv.setText(getResources().getString(R.string.edu_login));
                login_login_tv.setEnabled(true);
                login_login_tv.setClickable(true);
                try {
                    JSONObject object = new JSONObject(json);
                    // getInt throws a JSONException when "code" is missing, which ends in the
                    // errornetwork message below.
                    int code = object.getInt("code");
                    MLog.d(TAG, "--------------------> code = " + code);
                    if (json != null) {
                        XLog.d("login:" + code);
                    }
                    if (code == 200) {

                        JSONObject userEntity = object.getJSONObject("userEntity");
                        int category = userEntity.getInt("category");
                        // Only category 3 accounts are accepted. Any other category gets a toast,
                        // and nothing is saved.
                        if (category != 3) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("请用学生帐号登录！");
                                }
                            });

                            return;
                        }

                        // ParseJson parses the full response again. The user is accepted only when
                        // both username and userid are non-empty.
                        UserInfo info = ParseJson.parseUserInfo(json);
                        if (info != null &&
                                !TextUtils.isEmpty(info.getUsername()) &&
                                !TextUtils.isEmpty(info.getUserid())) {
                            // The user becomes the global UserInfo, and the details and trimmed
                            // credentials are persisted so autoLogin can reuse them on the next
                            // start.
                            UserInfo.setUserInfo(info);
                            SPUser.saveUserDetails(LoginActivity.this, info);
                            SPUser.saveUserAccount(userStr.trim(), psdStr.trim(), LoginActivity.this);
                            Log.e(TAG, "info:" + UserInfo.getUserInfo().getUsername());
                            SycActivity.destroyAll();

                            // The fallback id is (millis % 1000) * 1000. For example, 1234567 ms
                            // gives 1234567000 % 1000000 = 567000. It is replaced whenever the
                            // parsed userid is non-empty.
                            Constant.userID = (System.currentTimeMillis() * 1000) % 1000000 + "";
                            String userid = UserInfo.getUserInfo().getUserid();
                            if (!TextUtils.isEmpty(userid)) {
                                Constant.userID = userid;
                            }
                            // Constant.LoginToLive picks the destination screen, and this activity
                            // finishes in both cases.
                            if (Constant.LoginToLive) {
                                startActivity(new Intent(LoginActivity.this, SkyLiveActivity.class));
                                LoginActivity.this.finish();
                            } else {
                                startActivity(new Intent(LoginActivity.this, SkyMainActivity.class));
                                LoginActivity.this.finish();
                            }

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(getResources().getString(R.string.edu_getinfo_error));
                                }
                            });

                        }

                    } else if (code == 528 || code == 522) {

                        // For codes 528 and 522, online mode shows the error label and hides the
                        // start layout. Local-account mode keeps the start layout visible and
                        // shows a settings-error toast.
                        if (!Constant.LoinWithLocalAccount) {
                            login_errortv.setVisibility(View.VISIBLE);
                            login_start_ll.setVisibility(View.GONE);
                        } else {
                            login_start_ll.setVisibility(View.VISIBLE);
                            ToastUtil.showShort(getResources().getString(R.string.edu_settingerror));
                        }

                    } else if (code == 635) {//直播间帐号被注销
                        showNoticeDialog();
                        login_start_ll.setVisibility(View.GONE);
                    } else if (code == 9999) {
                        String errorString = getResources().getString(R.string.edu_errorcenter);
                        controlStartBg(errorString);
                    } else {
                        // getString throws when "message" is absent, which leads to the network
                        // error text. An empty message shows nothing at all.
                        String message = object.getString("message");
                        if (!TextUtils.isEmpty(message)) {
                            controlStartBg(message);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed is reported with the same text as a network
                    // failure.
                    controlStartBg(getResources().getString(R.string.errornetwork));
                } catch (Exception e) {
                    controlStartBg(getResources().getString(R.string.errornetwork));
                }

            }

            @Override
            public void onErrorData() {

                // The button is restored only in online mode. In local-account mode it keeps the
                // loading text and stays disabled, while the start layout is shown again.
                if (Constant.LoinWithLocalAccount) {
                    login_start_ll.setVisibility(View.VISIBLE);
                } else {
                    login_login_tv.setText(getResources().getString(R.string.edu_login));
                    login_login_tv.setEnabled(true);
                    login_login_tv.setClickable(true);
                    login_start_ll.setVisibility(View.GONE);
                }
                Toast.makeText(LoginActivity.this, R.string.errornetwork, Toast.LENGTH_SHORT).show();

            }

        };
        // Sends the username and password map to the login endpoint that HttpUrls set up from
        // Constant.platformUrl.
        okhttpHelp.excuteAsync(2, HttpUrls.POST_LOGIN, params);
    }

    /**
     * Local-account mode shows the start layout and a long toast. Online mode hides the layout and
     * shows a short toast through ToastUtil.
     */
    private void controlStartBg(String errorString) {
        if (Constant.LoinWithLocalAccount) {
            login_start_ll.setVisibility(View.VISIBLE);
            Toast.makeText(LoginActivity.this, errorString, Toast.LENGTH_LONG).show();
        } else {
            login_start_ll.setVisibility(View.GONE);
            ToastUtil.showShort(errorString);
        }
    }
}
