/*
 * Shows the about screen by setting the layout first and then filling the version and name views
 * from PublicUtil. findViewById only finds these views after setContentView, so the two must stay
 * in that order.
 */
package com.pribevel.imagerecover;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.widget.TextView;

import com.pribevel.imagerecover.util.PublicUtil;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AboutActivity extends BaseActivity {

    private TextView tv_appname;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setTitle("关于我们");
        tvVersion = findViewById(R.id.tv_version);
        tv_appname = findViewById(R.id.tv_appname);
        tvVersion.setText(PublicUtil.getAppVersionName());
        tv_appname.setText(PublicUtil.getAppName());
    }

}
