/*
 * Runs a three-step password reset by phone: the user enters a phone number and requests an SMS
 * code, submits that code for server checking, and on success enters and confirms a new password
 * that is posted to the server. Clicks route through onClick to sendCode, compareCode and
 * changePassword. Each validates input locally, shows an inline tip on failure, and otherwise
 * fires an asynchronous NewOkhttpHelp request. The number accepted by sendCode is kept in
 * phoneNumber and reused by the later steps. A java.util.Timer drives a 60-second resend
 * countdown, reporting each tick through timerHandler, and is cancelled on reset, after a failed
 * send and in onDestroy.
 */
package com.evdatec.yjonlinecourse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.network.HttpUrls;
import com.evdatec.yjonlinecourse.network.NewOkhttpHelp;
import com.evdatec.yjonlinecourse.utils.MLog;
import com.evdatec.yjonlinecourse.utils.WUtils;
import com.evdatec.yjonlinecourse.view.ClickGap;

import io.agora.rtc.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "FindPwdActivity";
    //Timer 复位时间
    private static int codeTime = 60;

    //发送验证码手机状态
    public final int OK_CODE = 1;
    /**
     * The values -1, 0 and 1 match the data values the verify endpoint returns, because
     * compareCode posts that value straight through as the message's what for handle to switch on.
     */
    public final int EXPIRED_CODE = -1;
    public final int ERROR_CODE = 0;
    /**
     * Values from 258 up are used only locally, as selectors passed to showErrorNotice.
     */
    public final int SENDED_CODE = 258;
    public final int ERROR_PHONE = 259;
    public final int NULL_CODE = 260;
    //未获取验证码手机号
    public final int NOSEND_PHONE = 261;

    /**
     * findpwd_sendcode_tv acts both as the send-code button and as the countdown display.
     * findpwd_tiptv is hidden once the password step opens.
     */
    private TextView
            findpwd_tiptv,
            self_backiv,
            findpwd_phonetip_tv,

            findpwd_codetip_tv,
            findpwd_findok_tv,
    //设置新密码
    findpwd_changeok_tv,
            findpwd_newpwdtip_tv,
            findpwd_againpwdtip_tv,
            findpwd_sendcode_tv;
    /**
     * Holds the phone-and-code step and is swapped out for findpwd_pwd_cly once the server accepts
     * the code.
     */
    ConstraintLayout findpwd_phonecode_cly;
    ConstraintLayout findpwd_pwd_cly;
    private EditText login_phone_edt, login_newpwd_edt, login_againpwd_edt;
    private EditText login_code_edt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WUtils.setWindowStatusBar(this);
        setContentView(R.layout.activity_find_pwd);
        // initWidget must run after setContentView because it looks up every view by id. The
        // ClickGap reset that follows clears its stored click time before this screen takes taps.
        initWidget();
        //清除时间
        ClickGap.resetClickTime();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so the timer thread stops posting ticks to timerHandler once the
        // activity is gone.
        closeTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGap.canClick rejects for the current time are ignored on every button,
        // including back.
        if (!ClickGap.canClick(System.currentTimeMillis())) {
            return;
        }
        switch (v.getId()) {
            case R.id.self_backiv:
                finish();
                break;
            case R.id.findpwd_findok_tv:
                //验证码
                compareCode();
                break;
            case R.id.findpwd_changeok_tv:
                changePassword();
                break;
            case R.id.findpwd_sendcode_tv:
                //发送验证码
                startTimer();
                // startTimer disables the send button at once, so repeated taps cannot fire a
                // second request while the first is pending.
                sendCode();
                break;
        }
    }

    /**
     * Receives the verify result: 1 opens the password step, 0 and -1 show the wrong or expired
     * tip, and any other value is ignored.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_CODE:
                    showErrorNotice(ERROR_CODE);
                    break;
                case OK_CODE:
                    showChangePwdView();
                    break;
                case EXPIRED_CODE:
                    showErrorNotice(EXPIRED_CODE);
                    break;
            }
        }
    };

    /**
     * 密码格式，两次密码不一致
     */
    private void showPwdNotice(String msgTxt) {
        findpwd_againpwdtip_tv.setVisibility(View.VISIBLE);
        findpwd_againpwdtip_tv.setText(msgTxt);
    }

    /**
     * 修改密码
     */
    private void changePassword() {
        //提示隐藏
        findpwd_againpwdtip_tv.setVisibility(View.INVISIBLE);
        try {
            // Both fields are trimmed before the checks, so surrounding spaces are neither counted
            // in the length nor sent to the server.
            String newPwd = login_newpwd_edt.getText().toString().trim();
            String againPwd = login_againpwd_edt.getText().toString().trim();
            //检查密码格式
            boolean isPwdDight = WUtils.isLetterDigit(newPwd);
            // The new password must be 6 to 12 characters and pass WUtils.isLetterDigit. For
            // example, "abc12" is 5 characters, so it fails here and shows the format tip before
            // the confirmation is compared.
            if (TextUtils.isEmpty(newPwd) || !isPwdDight || newPwd.length() > 12 || newPwd.length() < 6) {
                showPwdNotice(getResources().getString(R.string.edu_pwdtip));
            } else if (TextUtils.isEmpty(againPwd)) {
                // An empty confirmation and a mismatched one show the same message.
                showPwdNotice(getResources().getString(R.string.edu_againerror));
            } else if (!againPwd.equals(newPwd)) {
                // Only when every check passes is the request sent, using the phone stored by
                // sendCode rather than the current field text.
                showPwdNotice(getResources().getString(R.string.edu_againerror));
            } else {
                //提交设置新密码给服务器
                setNewPassword(phoneNumber, newPwd);
            }
        } catch (NullPointerException ne) {

        }
    }

    //设置新密码UI
    private void showChangePwdView() {
        //提示错误消息UI隐藏
        findpwd_tiptv.setVisibility(View.INVISIBLE);
        // The two step blocks are swapped and the tips hidden, so errors from the code step don't
        // show on the password step.
        findpwd_phonecode_cly.setVisibility(View.GONE);
        findpwd_pwd_cly.setVisibility(View.VISIBLE);
        //隐藏提示
        findpwd_againpwdtip_tv.setVisibility(View.INVISIBLE);
        findpwd_newpwdtip_tv.setVisibility(View.INVISIBLE);
    }

    private void initWidget() {
        findpwd_tiptv = (TextView) findViewById(R.id.findpwd_tiptv);
        self_backiv = (TextView) findViewById(R.id.self_backiv);
        findpwd_phonecode_cly = (ConstraintLayout) findViewById(R.id.findpwd_phonecode_cly);
        findpwd_pwd_cly = (ConstraintLayout) findViewById(R.id.findpwd_pwd_cly);
        //获取验证码
        findpwd_phonetip_tv = (TextView) findViewById(R.id.findpwd_phonetip_tv);

        findpwd_sendcode_tv = (TextView) findViewById(R.id.findpwd_sendcode_tv);
        findpwd_codetip_tv = (TextView) findViewById(R.id.findpwd_codetip_tv);
        findpwd_findok_tv = (TextView) findViewById(R.id.findpwd_findok_tv);

        //手机号
        login_phone_edt = (EditText) findViewById(R.id.login_phone_edt);
        login_code_edt = (EditText) findViewById(R.id.login_code_edt);
        //设置新密码
        findpwd_newpwdtip_tv = (TextView) findViewById(R.id.findpwd_newpwdtip_tv);
        findpwd_againpwdtip_tv = (TextView) findViewById(R.id.findpwd_againpwdtip_tv);
        findpwd_changeok_tv = (TextView) findViewById(R.id.findpwd_changeok_tv);
        login_againpwd_edt = (EditText) findViewById(R.id.login_againpwd_edt);
        login_newpwd_edt = (EditText) findViewById(R.id.login_newpwd_edt);

        self_backiv.setOnClickListener(this);

        findpwd_sendcode_tv.setOnClickListener(this);
        findpwd_findok_tv.setOnClickListener(this);
        findpwd_changeok_tv.setOnClickListener(this);
        // The screen starts on the phone/code step; the password block stays gone until the server
        // accepts a code.
        findpwd_pwd_cly.setVisibility(View.GONE);
        findpwd_phonecode_cly.setVisibility(View.VISIBLE);
        login_phone_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. The send button is enabled with the active style only while
                // the text passes WUtils.isPhoneNumber, and is grayed and disabled otherwise.
                boolean isPhoneNumber = WUtils.isPhoneNumber(s.toString());
                if (isPhoneNumber) {
                    findpwd_sendcode_tv.setTextColor(getResources().getColor(R.color.white));
                    findpwd_sendcode_tv.setEnabled(true);
                    findpwd_sendcode_tv.setBackground(getResources().getDrawable(R.drawable.bg_edu_click));
                } else {
                    findpwd_sendcode_tv.setEnabled(false);
                    findpwd_sendcode_tv.setTextColor(getResources().getColor(R.color.gray_999999));
                    findpwd_sendcode_tv.setBackground(getResources().getDrawable(R.drawable.bg_edu_radius_grayclick));
                }
            }
        });
    }

    private void compareCode() {
        //获取用户的验证码
        if (TextUtils.isEmpty(phoneNumber)) {
            // phoneNumber stays empty until sendCode has accepted a number. Checking a code before
            // requesting one therefore shows the no-phone tip instead of calling the server.
            showErrorNotice(NOSEND_PHONE);
            return;
        }
        String codeStr = login_code_edt.getText().toString().trim();
        // Only emptiness is checked locally; whether the code is right or expired is decided by
        // the server.
        if (TextUtils.isEmpty(codeStr)) {
            showErrorNotice(NULL_CODE);
        } else {
            //请求服务器检查
            compareCode(phoneNumber, codeStr);
        }
    }

    private void sendCode() {
        String phoneStr = login_phone_edt.getText().toString().trim();
        // The number is stored only after it validates, so an invalid entry never replaces the
        // number the code was sent to.
        if (WUtils.isPhoneNumber(phoneStr)) {
            //发送验证码
            phoneNumber = phoneStr;
            sendPhone(phoneNumber);
        } else {
            //手机号错误
            showErrorNotice(ERROR_PHONE);
        }
    }


    private void showErrorNotice(int errorCode) {
        // Both tip labels are hidden first, so at most one message shows. The phone case keeps the
        // label's existing text color, while the code cases set red for errors or green for a sent
        // code.
        findpwd_phonetip_tv.setVisibility(View.INVISIBLE);
        findpwd_codetip_tv.setVisibility(View.INVISIBLE);
        switch (errorCode) {
            case EXPIRED_CODE:
                //过期
                findpwd_codetip_tv.setVisibility(View.VISIBLE);
                findpwd_codetip_tv.setText(getResources().getString(R.string.edu_codeexpired));
                findpwd_codetip_tv.setTextColor(getResources().getColor(R.color.red_FF0D19));
                break;
            case ERROR_CODE:
                //输入错误
                findpwd_codetip_tv.setVisibility(View.VISIBLE);
                findpwd_codetip_tv.setText(getResources().getString(R.string.edu_codeerror));
                findpwd_codetip_tv.setTextColor(getResources().getColor(R.color.red_FF0D19));
                break;
            case SENDED_CODE:
                //发送成功
                findpwd_codetip_tv.setVisibility(View.VISIBLE);
                findpwd_codetip_tv.setText(getResources().getString(R.string.edu_codetips));
                findpwd_codetip_tv.setTextColor(getResources().getColor(R.color.green_04BC70));
                break;
            case ERROR_PHONE:
                findpwd_phonetip_tv.setVisibility(View.VISIBLE);
                findpwd_phonetip_tv.setText(getResources().getString(R.string.edu_bindphonetips));
                break;
            case NULL_CODE:
                findpwd_codetip_tv.setVisibility(View.VISIBLE);
                findpwd_codetip_tv.setText(getResources().getString(R.string.edu_codenull));
                findpwd_codetip_tv.setTextColor(getResources().getColor(R.color.red_FF0D19));
                break;
            case NOSEND_PHONE:
                findpwd_codetip_tv.setVisibility(View.VISIBLE);
                findpwd_codetip_tv.setText(getResources().getString(R.string.edu_nosendphone));
                findpwd_codetip_tv.setTextColor(getResources().getColor(R.color.red_FF0D19));
                break;
        }

    }

    Timer timer = null;
    SendTimerTask task = null;

    private void startTimer() {
        // The static counter is reset to 60 so any remainder from an earlier countdown is
        // discarded. closeTimer then cancels a running timer before a new one is built.
        codeTime = 60;
        closeTimer();
        timer = new Timer();
        task = new SendTimerTask();
        // The first tick comes after 200 ms, then one every 1000 ms, and each tick decrements
        // codeTime. The label therefore shows 60, 59, and so on, and the reset arrives on the 60th
        // tick, about 59.2 seconds after start.
        timer.schedule(task, 200, 1000);
        String showCodeWaiting = String.format(getResources().getString(R.string.edu_codewait), (codeTime + ""));
        findpwd_sendcode_tv.setText(showCodeWaiting);
        findpwd_sendcode_tv.setTextColor(getResources().getColor(R.color.gray_999999));
        findpwd_sendcode_tv.setBackground(getResources().getDrawable(R.drawable.bg_edu_radius_grayclick));
        findpwd_sendcode_tv.setEnabled(false);
        // The phone field is locked during the countdown so the visible number stays the one in
        // phoneNumber; timerHandler restores focusability on reset.
        login_phone_edt.setFocusable(false);
    }

    //定时器
    class SendTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts messages and leaves the view
            // changes to timerHandler. At 0 it posts what 2 and cancels its own timer; otherwise
            // it posts what 1 with the remaining seconds.
            codeTime--;
            if (codeTime <= 0) {
                //发送消息
                Message msg = timerHandler.obtainMessage();
                msg.what = 2;
                // obj is always set because timerHandler unboxes it as an int for both message
                // kinds.
                msg.obj = codeTime;
                msg.sendToTarget();
                closeTimer();
            } else {
                Message msg = timerHandler.obtainMessage();
                msg.what = 1;
                msg.obj = codeTime;
                msg.sendToTarget();
            }
        }
    }


    //关闭定时器
    private void closeTimer() {
        //清除定时器
        if (timer != null && task != null) {
            // Both references are nulled, so a second call does nothing and startTimer can build a
            // fresh pair.
            task.cancel();
            timer.cancel();
            timer = null;
            task = null;
        }
    }

    /**
     * Created by a field initializer, so it is bound to the thread that constructs the activity,
     * the main thread. That lets it update views for ticks coming from the timer thread.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int codeTime = (int) msg.obj;
            switch (msg.what) {

                case 1:
                    if (findpwd_sendcode_tv != null) {
                        String showCodeWaiting = String.format(getResources().getString(R.string.edu_codewait), (codeTime + ""));
                        findpwd_sendcode_tv.setText(showCodeWaiting);
                    }
                    break;
                case 2:
                    //重置
                    findpwd_sendcode_tv.setText(getResources().getString(R.string.edu_codesend));
                    findpwd_sendcode_tv.setTextColor(getResources().getColor(R.color.white));
                    findpwd_sendcode_tv.setBackground(getResources().getDrawable(R.drawable.bg_edu_click));
                    findpwd_sendcode_tv.setEnabled(true);
                    login_phone_edt.setFocusable(true);
                    login_phone_edt.setFocusableInTouchMode(true);
                    break;
            }
        }
    };


    //当前发送验证码的手机号
    private String phoneNumber = "";

    /**
     * 发送验证码接口
     */
    private void sendPhone(String phoneNumber) {
        NewOkhttpHelp okhttpHelp = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String jsonData) {
                //解析数据包
                int msgType = ERROR_CODE;
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    MLog.d(TAG, "--------------------> object = " + jsonObject);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        //获取data
                        int data = jsonObject.getInt("data");
                        // Data values other than 1, -1 and -3 show no toast but still reset the
                        // countdown below.
                        if (data == 1) {
                            //发送成功
                            msgType = SENDED_CODE;
                            showErrorNotice(SENDED_CODE);
                        } else if (data == -1) {
                            //发送失败，短信发送失败
                            ToastUtil.showShort(getResources().getString(R.string.edu_errorsend));
                        } else if (data == -3) {
                            //非法手机号
                            ToastUtil.showShort(getResources().getString(R.string.edu_errorphone));
                        }
                    } else {
                        //提示
                        ToastUtil.showShort(getResources().getString(R.string.edu_codesenderror));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(getResources().getString(R.string.edu_codesenderror));
                }
                if (msgType != SENDED_CODE) {
                    Message msg = timerHandler.obtainMessage();
                    // This is the same message the timer sends at zero, so the button is restored
                    // exactly as at the end of a full countdown.
                    msg.what = 2;
                    msg.obj = codeTime;
                    msg.sendToTarget();
                    //关闭验证码定时器
                    closeTimer();
                }
            }

            @Override
            public void onErrorData() {
                // A request failure only shows a toast; the countdown keeps running.
                ToastUtil.showShort(getResources().getString(R.string.edu_codesenderror));
            }
        };
        //需要验证码
        String codeUrl = HttpUrls.GET_SENDPHONE + "?tel=" + phoneNumber;
        // The phone goes into the URL query unchanged; it has already passed WUtils.isPhoneNumber
        // in sendCode.
        okhttpHelp.excuteAsync(1, codeUrl, null);
    }


    private void compareCode(String phoneNumber, String code) {
        NewOkhttpHelp okhttpHelp = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String jsonData) {
                //服务器返回的数据是什么     仅仅是一个验证码通过与否
                //解析数据包
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    MLog.d(TAG, "--------------------> object = " + jsonObject);
                    //请求码
                    int code = jsonObject.getInt("code");
                    // A non-200 code shows nothing; only the data value of a 200 response reaches
                    // handle.
                    if (code == 200) {
                        int data = jsonObject.getInt("data");
                        Message message = handle.obtainMessage();
                        message.what = data;
                        message.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(getResources().getString(R.string.edu_errorcenter));
                }
            }

            @Override
            public void onErrorData() {
                ToastUtil.showShort(getResources().getString(R.string.errornetwork));
            }
        };
        // The phone number and code are sent as query parameters on the verify URL.
        String codeUrl = HttpUrls.GET_COMAPRE_CODE + "?tel=" + phoneNumber + "&code=" + code;
        okhttpHelp.excuteAsync(1, codeUrl, null);
    }

    //设置新密码
    private void setNewPassword(String tel, String pwd) {
        // Unlike the two query-string requests above, this one passes tel and pwd as a parameter
        // map.
        HashMap<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("pwd", pwd);
        NewOkhttpHelp okhttpHelp = new NewOkhttpHelp(Looper.getMainLooper()) {
            @Override
            public void onJsonData(String jsonData) {
                //解析数据包
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    MLog.d(TAG, "--------------------> object = " + jsonObject);
                    //请求码
                    int code = jsonObject.getInt("code");
                    // On success the user is sent to LoginActivity and this screen finishes, which
                    // also cancels the timer through onDestroy.
                    if (code == 200) {
                        ToastUtil.showShort(getResources().getString(R.string.edu_changepwdok));
                        //返回登录界面
                        Intent intent = new Intent(FindPwdActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showShort(getResources().getString(R.string.edu_changepwderror));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(getResources().getString(R.string.edu_changepwderror));
                }
            }

            @Override
            public void onErrorData() {
                ToastUtil.showShort(getResources().getString(R.string.edu_changepwderror));
            }
        };
        String codeUrl = HttpUrls.POST_RESET_PASSWORD;
        okhttpHelp.excuteAsync(2, codeUrl, params);
    }
}
