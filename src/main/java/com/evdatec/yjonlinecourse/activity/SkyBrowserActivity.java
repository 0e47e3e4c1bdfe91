/*
 * Shows a web page under a title bar: the "title" extra fills the title, the "weburl" extra is
 * loaded into the PrivacyWebView, and tapping the back text finishes the page.
 */
package com.evdatec.yjonlinecourse.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdatec.yjonlinecourse.R;
import com.evdatec.yjonlinecourse.view.PrivacyWebView;

/**
 * 隐私政策、个人信息保护规则等说明页：标题栏带返回，页面在本页打开
 */
public class SkyBrowserActivity extends AppCompatActivity {
    private TextView self_backiv;
    private TextView browser_titletv;
    private PrivacyWebView browser_privacywv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_browser);
        self_backiv = (TextView) findViewById(R.id.self_backiv);
        browser_titletv = (TextView) findViewById(R.id.browser_titletv);
        browser_privacywv = (PrivacyWebView) findViewById(R.id.browser_privacywv);
        self_backiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        browser_titletv.setText(getIntent().getStringExtra("title"));
        browser_privacywv.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("weburl");
        // Without a "weburl" extra nothing is loaded and the view stays blank.
        if (url != null) {
            browser_privacywv.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the web view's resources; nothing uses the view after this.
        browser_privacywv.destroy();
        super.onDestroy();
    }
}
