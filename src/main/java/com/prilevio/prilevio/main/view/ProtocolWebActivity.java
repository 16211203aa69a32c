/*
 * openWeb packs the URL under CommonWeb2Activity's WEB_URL key and the title under this class's
 * own key, and onCreateHeader reads that title back to build a header whose back icon finishes the
 * screen.
 */
package com.prilevio.prilevio.main.view;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.view.Header;

/**
 * The legal and privacy pages: the web screen of CommonWeb2Activity under the title its caller
 * gives.
 */
public class ProtocolWebActivity extends CommonWeb2Activity {

    private static final String WEB_TITLE = "webTitle";

    public static void openWeb(Context context, String url, String title) {
        Intent intent = new Intent(context, ProtocolWebActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout relativeLayout) {
        // A missing title extra gives null, which is shown as an empty title rather than passed to
        // the header.
        String title = getIntent().getStringExtra(WEB_TITLE);
        return new Header.Builder(this, relativeLayout)
                .setTitle(title == null ? "" : title)
                .setBackIcon(R.drawable.header_back_icon, view -> finish())
                .build();
    }
}
