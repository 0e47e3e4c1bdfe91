/*
 * Full-screen page with no title bar whose only control, the self_backiv text view, closes it.
 */
package com.evdatec.yjonlinecourse.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdatec.yjonlinecourse.R;

public class YJTActivity extends AppCompatActivity{
    TextView self_backiv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android rejects feature requests
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_yjt);

        initWidget();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initWidget() {
        self_backiv = (TextView) findViewById(R.id.self_backiv);

        // The back text closes the page the same way as the system back key.
        self_backiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
