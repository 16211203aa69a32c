/*
 * Shows an about screen with a titled header, a version line and a vertical list of arrow rows,
 * each of which opens a web page in ProtocolWebActivity under the row's own title. initView builds
 * each row with ItemLineArrow.Builder, adds it to the ll_about_container layout and puts an
 * ItemLine divider under it. initDataForActivity writes into mTvVersion, which only onCreateView
 * sets, so it must run after onCreateView.
 */
package com.prilevio.prilevio.mine.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.utils.ScreenUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.ItemLine;
import com.prilevio.prilevio.common.view.ItemLineArrow;
import com.prilevio.prilevio.main.view.ProtocolWebActivity;

public class AboutActivity extends BaseTitleActivity {
    private ItemLineArrow.Builder mFunc;
    private ItemLineArrow.Builder mLawyer;
    private ItemLineArrow.Builder mProtocol;
    private TextView              mTvVersion;
    private ItemLineArrow.Builder mCert;

    /**
     * Takes any Context rather than an Activity and passes no extras, so the screen depends on
     * nothing from the caller.
     */
    public static void openAbout(Context activity) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout rootView) {
        Header.Builder builder = new Header.Builder(this, rootView);
        builder.setTitle(R.string.about);
        // The back icon only finishes this activity and returns nothing to the caller.
        builder.setBackIcon(R.drawable.header_back_icon, view -> finish());
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        // Inflated with no parent, so no container layout params are applied at inflation time.
        View inflate = View.inflate(AboutActivity.this, R.layout.activity_about, null);
        mTvVersion = inflate.findViewById(R.id.tv_version);

        // Rows are appended to this container in call order, and that order is their order on
        // screen from top to bottom.
        LinearLayout linearLayout = inflate.findViewById(R.id.ll_about_container);
        initView(linearLayout);

        return inflate;
    }

    /**
     * Builds the list: the legal statement row, a divider, the protocol row and a second divider.
     * Each row's click opens its own web page.
     */
    private void initView(LinearLayout rootView) {
//功能介绍按钮
        mFunc = new ItemLineArrow
                .Builder(AboutActivity.this)
                .setStartContent(getString(R.string.about_func))
                .setOnItemClickListener(view -> {
                });

//律师声明

        mLawyer = new ItemLineArrow
                .Builder(AboutActivity.this)
                .setStartContent(getString(R.string.about_lawyer))
                .setOnItemClickListener(view -> openProtocol("http://static.app-host.example/pub/protocol.html",
                        getString(R.string.about_lawyer)));

        // Adding the row before its divider keeps each divider directly under the row it belongs
        // to.
        rootView.addView(mLawyer.build());
        // The divider is inset 16 dp on the left and right, converted to pixels by
        // ScreenUtils.dp2px so the inset matches across screen densities.
        rootView.addView(new ItemLine
                .Builder(this, rootView)
                .setMarginLeft(ScreenUtils.dp2px(16))
                .setMarginRight(ScreenUtils.dp2px(16))
                .build());

//友链协议
        mProtocol = new ItemLineArrow
                .Builder(AboutActivity.this)
                .setStartContent(getString(R.string.about_protocol))
                .setOnItemClickListener(view -> openProtocol("http://static.app-host.example/pub/privacy.htm",
                        getString(R.string.about_protocol)));

        rootView.addView(mProtocol.build());
        rootView.addView(new ItemLine
                .Builder(this, rootView)
                .setMarginLeft(ScreenUtils.dp2px(16))
                .setMarginRight(ScreenUtils.dp2px(16))
                .build());

    }

    /**
     * Both row clicks go through here, so the url and title reach ProtocolWebActivity.openWeb
     * unchanged.
     */
    private void openProtocol(String url, String title) {
        ProtocolWebActivity.openWeb(this, url, title);
    }


    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        // The shown text is the label 版本, a space, then the version string.
        if (!TextUtils.isEmpty("v1.1.1")) {
            mTvVersion.setText("版本 " + "v1.1.1");
        }
    }
}
