/*
 * A list footer that shows either a not-loading text or a loading indicator, tracked by mLoading.
 * Clicking it asks the OnLoadingListener to load, but only while it is not loading.
 */
package com.prilevio.prilevio.main.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.prilevio.R;

/**
 * 加载列表底部的控件
 */
public class LoadingFooterView extends FrameLayout {


    private Context mContext;
    private TextView mTvNotLoading;
    private LinearLayout mLlLoading;
    private OnLoadingListener mListener;
    private boolean mLoading = false;

    public LoadingFooterView(Context context) {
        this(context, null);
    }

    public LoadingFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        mContext = context;
        View view = View.inflate(context, R.layout.view_loading_footer, this);
        mTvNotLoading = view.findViewById(R.id.tv_not_loading);
        mLlLoading = view.findViewById(R.id.ll_loading);
        // Starts in the not-loading state, so a new footer is clickable.
        setLoading(false);
        setOnClickListener(view1 -> {
            // The click does not change the state itself. The caller must call startLoading to
            // block repeat clicks and stopLoading when done; otherwise the footer stays in
            // whichever state was last set.
            if (!mLoading && null != mListener) {
                mListener.onLoading();
            }
        });
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        mListener = listener;
    }

    private void setLoading(boolean loading) {
        mLoading = loading;
        // One of the two children is visible at a time, chosen by the flag.
        mTvNotLoading.setVisibility(mLoading ? View.GONE : View.VISIBLE);
        mLlLoading.setVisibility(mLoading ? View.VISIBLE : View.GONE);
    }

    public void startLoading() {
        setLoading(true);
    }

    public void stopLoading() {
        setLoading(false);
    }

    public interface OnLoadingListener {
        /**
         * 加载
         */
        void onLoading();
    }

}
