/*
 * Shows the user's settings screen: app version, user name, and entries for privacy, personal
 * info, preload and logout. A preload flag in the "selfsetting" preferences file counts as 1 when
 * absent; initPreloadView reads it to set the label, and setPreload flips it. The exit entry opens
 * a confirm dialog whose OK clears the saved password, starts LoginActivity with the "exit" extra
 * and closes this screen. The display metrics filled in onCreate set that dialog's width.
 */
package com.evdatec.yjonlinecourse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.bean.UserInfo;
import com.evdatec.yjonlinecourse.data.SPUser;
import com.evdatec.yjonlinecourse.utils.WUtils;
import com.evdatec.yjonlinecourse.view.ClickGap;

public class SelfInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout self_preload_ll;
    private TextView self_preload_tv;
    private TextView self_backiv;
    private TextView self_version_tv;
    private ImageView self_header_iv;
    private TextView self_rolename_tv;
    private LinearLayout self_yszc_ll;
    private LinearLayout self_personal_ll;
    private LinearLayout self_exit_ll;
    private boolean clicked = false;
    /**
     * Filled in onCreate before any click can happen, and read by showExitDialog for the dialog
     * width.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WUtils.setWindowStatusBar(this);
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setContentView(R.layout.activity_self_info);
        initWidget();
        ClickGap.resetClickTime();
        // Must follow initWidget, since it writes to the text view that initWidget looks up.
        initPreloadView();
    }

    /**
     * 点击事件的处理
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        long curtime = System.currentTimeMillis();
        // Repeat taps that come sooner than ClickGap allows are dropped.
        if (!ClickGap.canClick(curtime)) {
            return;
        }
        switch (v.getId()){
            case R.id.self_backiv:
                finish();
                break;
            case R.id.self_yszc_ll:
                WUtils.naviToPrivacy(this);
                break;
            case R.id.self_personal_ll:
                WUtils.naviToPersonal(this);
                break;
            case R.id.self_exit_ll:
                showExitDialog();
                break;
            case R.id.self_preload_ll:
                setPreload();
                break;
        }
        clicked = false;
    }

    private void initPreloadView() {
        SharedPreferences sharedPreferences = getSharedPreferences("selfsetting", Context.MODE_PRIVATE);
        int boolvalue = sharedPreferences.getInt("preload",1);//1打开预载，说明文字为关闭预载。0关闭预载，说明文字为开启预载
        // The label names the action a tap will take, so a stored 0 (preload off) shows the "open"
        // text.
        if (boolvalue == 0) {
            self_preload_tv.setText(getResources().getString(R.string.edu_preloadopen));
        } else {
            self_preload_tv.setText(getResources().getString(R.string.edu_preloadclose));
        }
    }

    //设置预载
    private void setPreload() {
        SharedPreferences sharedPreferences = getSharedPreferences("selfsetting", Context.MODE_PRIVATE);
        int boolvalue = sharedPreferences.getInt("preload",1);//1打开预载，说明文字为关闭预载。0关闭预载，说明文字为开启预载
        if (boolvalue == 0){
            // commit writes synchronously, so the new value is saved before the label changes.
            // Because a missing key counts as 1, the first tap on a fresh install turns preload
            // off.
            sharedPreferences.edit().putInt("preload",1).commit();
            self_preload_tv.setText(getResources().getString(R.string.edu_preloadclose));
        } else {
            sharedPreferences.edit().putInt("preload",0).commit();
            self_preload_tv.setText(getResources().getString(R.string.edu_preloadopen));
        }
    }

    private void showExitDialog() {
        View noticeview = View.inflate(this, R.layout.dialog_notice,null);
        Dialog answerRushDialog = new Dialog(this,R.style.BottomDialogStyle);
        // The width is screen width × 80 / 192 in integer math, multiplied first so the result is
        // not cut to zero; a 1920 px wide screen gives 800 px.
        answerRushDialog.setContentView(noticeview,new LinearLayout.LayoutParams(metrics.widthPixels*80/192,LinearLayout.LayoutParams.WRAP_CONTENT));
        // Back presses don't close the dialog; only its two buttons dismiss it.
        answerRushDialog.setCancelable(false);
        answerRushDialog.show();

        TextView ok_tv = noticeview.findViewById(R.id.ok_tv);
        TextView cancel_tv = noticeview.findViewById(R.id.cancel_tv);
        TextView dialog_noticetitle_tv = noticeview.findViewById(R.id.dialog_noticetitle_tv);
        TextView dialog_noticeontent_tv = noticeview.findViewById(R.id.dialog_noticeontent_tv);
        TextView line_tv = noticeview.findViewById(R.id.line_tv);

        // The views are filled after show(), but they belong to the inflated content view, so the
        // texts still appear.
        dialog_noticetitle_tv.setText(getResources().getString(R.string.edu_wxnotice));
        dialog_noticeontent_tv.setText(getResources().getString(R.string.edu_exitnotice));
        ok_tv.setText(getResources().getString(R.string.edu_ok));
        cancel_tv.setText(getResources().getString(R.string.edu_cancel));
        cancel_tv.setVisibility(View.VISIBLE);
        line_tv.setVisibility(View.VISIBLE);

        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerRushDialog.dismiss();
                SPUser.clearSpPwd(SelfInfoActivity.this);
                Intent intent1 = new Intent(SelfInfoActivity.this,LoginActivity.class);
                // CLEAR_TOP finishes any activities above an existing LoginActivity in the task.
                // The intent also carries "exit" = true, and this screen finishes itself
                // afterwards.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("exit",true);
                startActivity(intent1);
                finish();
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerRushDialog.dismiss();
            }
        });
    }

    private String setVersionName(){
        PackageManager pm = this.getPackageManager();
        String versionname = null;
        try {
            // Looks up this app's own package with flag 0 to read versionName, which is shown with
            // a "v" prefix.
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(),0);
            versionname = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        self_version_tv.setText("v"+versionname);
        return versionname;
    }

    private void initWidget() {
        self_preload_ll = findViewById(R.id.self_preload_ll);
        self_preload_tv = findViewById(R.id.self_preload_tv);
        self_backiv = findViewById(R.id.self_backiv);
        self_version_tv = findViewById(R.id.self_version_tv);
        self_header_iv = findViewById(R.id.self_header_iv);
        self_rolename_tv = findViewById(R.id.self_rolename_tv);
        self_yszc_ll = findViewById(R.id.self_yszc_ll);
        self_personal_ll = findViewById(R.id.self_personal_ll);
        self_exit_ll = findViewById(R.id.self_exit_ll);
        self_backiv.setOnClickListener(this);
        self_yszc_ll.setOnClickListener(this);
        self_personal_ll.setOnClickListener(this);
        self_exit_ll.setOnClickListener(this);
        self_preload_ll.setOnClickListener(this);
        setVersionName();
        // The name comes from the in-memory user first, then from stored preferences; if both are
        // empty, the view keeps its layout text.
        String username = UserInfo.getUserInfo().getUsername();
        if (TextUtils.isEmpty(username)) {
            username = SPUser.getUserName(this);
        }
        if (!TextUtils.isEmpty(username)) {
            self_rolename_tv.setText(username);
        }
    }
}
