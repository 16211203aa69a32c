/*
 * Builds a post from media picked earlier plus a typed title and sends it to PublishPresenter.
 * openPublishActivity puts the media list and a type into the Intent, and initDataFromFront reads
 * them back. onCreateView sets up the adapter with a title-input footer. initDataForActivity picks
 * the grid columns from the type and fills the list. The header's right text calls publish, which
 * passes the title, type and each media's real path to the presenter; a success callback finishes
 * the activity.
 */
package com.prilevio.prilevio.trends.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.utils.ToastUtil;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.common.view.recyclerview.HeaderFooterGridLayoutManager;
import com.prilevio.prilevio.main.presenter.PublishPresenter;
import com.prilevio.prilevio.trends.adapter.PublishAdapter;
import com.prilevio.prilevio.trends.contract.PublishContract;

import java.util.ArrayList;
import java.util.List;

public class PublishActivity extends BaseTitleActivity implements PublishContract.View {

    /**
     * Intent extra keys shared by openPublishActivity and initDataFromFront; renaming one side
     * breaks the other.
     */
    public static final String PUBLISH_PATH = "publishPath";
    public static final String PUBLISH_TYPE = "publishType";

    private RecyclerView mRecyclerView;
    private PublishAdapter mAdapter;

    private EditText mEtPublish;

    private List<LocalMedia> mPathList;
    private int mType;
    private PublishContract.Presenter mPresenter;

    public static void openPublishActivity(Context activity, ArrayList<LocalMedia> pathList, int type) {
        Intent intent = new Intent(activity, PublishActivity.class);
        intent.putParcelableArrayListExtra(PUBLISH_PATH, pathList);
        intent.putExtra(PUBLISH_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout mContainer) {
        Header.Builder builder = new Header.Builder(this, mContainer);
        builder.setBackIcon(R.drawable.header_back_icon, view -> finish())
                .setRightText(R.string.publish, v -> publish());
        return builder.build();
    }

    @Override
    protected View onCreateView() {
        View contentView = View.inflate(this, R.layout.activity_publish, null);
        mRecyclerView = contentView.findViewById(R.id.rcv_publish);
        mAdapter = new PublishAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Uses whatever mType holds at this point, which is 0 until initDataFromFront has read the
        // extra.
        mAdapter.setType(mType);
        buildFooterView();
        mPresenter = new PublishPresenter(this);
        return contentView;
    }

    /**
     * 添加底部标题输入框
     */
    private void buildFooterView() {
        View view = View.inflate(this, R.layout.publish_footer, null);
        mEtPublish = view.findViewById(R.id.et_publish_title);
        mAdapter.addFooterView(view);
    }

    @Override
    protected void setViewListener() {
        super.setViewListener();
        // Touching the field requests focus but returns false, so the EditText still handles the
        // touch itself, for example placing the cursor.
        mEtPublish.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                requestEditTextFocus(mEtPublish);
                return false;
            }
        });

    }

    @Override
    protected void initDataFromFront(Intent intent) {
        super.initDataFromFront(intent);
        if (intent != null) {
            mPathList = intent.getParcelableArrayListExtra(PUBLISH_PATH);
            // A missing extra leaves the type at 0.
            mType = intent.getIntExtra(PUBLISH_TYPE, 0);
        }
    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        HeaderFooterGridLayoutManager layoutManager = new HeaderFooterGridLayoutManager(
                this, mType == 2 ? 1 : 3, false, true);
        mRecyclerView.setLayoutManager(layoutManager);
        // mPathList is null when the Intent carried no media list.
        mAdapter.replaceList(mPathList);
    }

    @Override
    public void setPresenter(PublishContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void handlePublishSuccess() {
        finish();
    }

    /**
     * The parameter shadows the field. A null value returns without doing anything.
     */
    private void requestEditTextFocus(EditText mEtPublish) {
        if (mEtPublish == null) {
            return;
        }
        mEtPublish.setFocusableInTouchMode(true);
        mEtPublish.setFocusable(true);
        mEtPublish.requestFocus();
    }

    /**
     * The title is sent as typed, even if it is empty. A null or empty media list sends an empty
     * path list.
     */
    private void publish() {
        String title = mEtPublish.getText().toString();
        List<String> pathList = new ArrayList<>();
        if (mPathList != null && !mPathList.isEmpty()) {
            for (LocalMedia media : mPathList) {
                pathList.add(media.getRealPath());
            }
        }
        if (mPresenter != null) {
            mPresenter.publish(title, mType, pathList);
        }
    }

    @Override
    public void showLoading(boolean cancelable, int progress) {
        // Both loading methods post to the UI thread, so the presenter may call them from any
        // thread.
        runOnUiThread(() -> {
            showLoadingDialog(cancelable, progress);
        });
    }

    @Override
    public void dismissLoading() {
        runOnUiThread(() -> {
            dismissLoadingDialog();
        });
    }

    @Override
    public void showToast(String desc) {
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(desc)) {
            ToastUtil.showTextViewPrompt(desc);
        }
    }
}
