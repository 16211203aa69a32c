/*
 * Shows a search screen whose labels combine recent local search history with hot words fetched
 * from the server. The history is loaded from shared preferences as JSON in initDataForActivity,
 * before the hot-word request goes out. When the request succeeds or fails, getSearchHistory
 * merges the two sources, capped at MAX_SIZE labels. Submitting from the keyboard appends the
 * query to the history, saves the whole list back as JSON and opens SearchResultActivity. Tapping
 * a label opens the same result screen directly.
 */
package com.prilevio.prilevio.search.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilevio.prilevio.R;
import com.prilevio.prilevio.common.base.BaseTitleActivity;
import com.prilevio.prilevio.common.net.HttpResponseCallback;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.common.view.Header;
import com.prilevio.prilevio.main.customview.LabelViewGroup;
import com.prilevio.prilevio.manager.net.SearchNetManager;
import com.prilevio.prilevio.search.bean.SearchHotword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseTitleActivity {
    private TextView mTvCancel;
    private EditText mEtSearch;
    private LabelViewGroup mLabelViewGroup;
    /**
     * Stored oldest first with no duplicates; it is created in initDataForActivity and the editor
     * listener relies on that having happened.
     */
    private List<String> mSearchHistory;
    /**
     * Caps only the number of labels shown; the stored history itself is never trimmed.
     */
    private static final int MAX_SIZE = 30;

    public static void openSearchActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerContainer) {
        return new Header.Builder(this, headerContainer)
                .build();
    }

    @Override
    protected View onCreateView() {
        hideTitleHeader();
        View view = View.inflate(this, R.layout.activity_search, null);
        mTvCancel = view.findViewById(R.id.tv_cancel);
        mEtSearch = view.findViewById(R.id.et_search);
        mLabelViewGroup = view.findViewById(R.id.label_container);
        return view;
    }

    @Override
    protected void initDataForActivity() {
        super.initDataForActivity();
        String searchHistory = SharePreferenceUtils.getInstance().getSearchHistory();
        if (!TextUtils.isEmpty(searchHistory)) {
            // Gson parses into a raw List, so the elements carry whatever JSON types were saved,
            // not a checked List<String>.
            mSearchHistory = new Gson().fromJson(searchHistory, List.class);
        } else {
            mSearchHistory = new ArrayList<>();
        }
        SearchNetManager.getInstance().getHotwords(new HttpResponseCallback<SearchHotword>() {
            @Override
            public void onResponse(SearchHotword searchHotword) {
                // A null response or an empty dictvalue becomes a null array, so only history is
                // shown; otherwise the value is split on commas into separate words.
                String hotwords = searchHotword == null ? "" : searchHotword.getDictvalue();
                mLabelViewGroup.setLabels(getSearchHistory(TextUtils.isEmpty(hotwords) ? null : hotwords.split(",")));
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable ex) {
                mLabelViewGroup.setLabels(getSearchHistory(null));
            }
        });
    }

    /**
     * Builds the labels as history first, then hot words, with hot words taking priority for
     * space; with 5 hot words and 40 history entries, addCount is 25, so the last 25 entries plus
     * the 5 words make 30 labels.
     */
    private List<String> getSearchHistory(String[] hotwords) {
        int wordLength = hotwords == null ? 0 : hotwords.length;
        int addCount = MAX_SIZE - wordLength;
        // With 30 or more hot words no history is shown at all, and the fixed-size list from
        // Arrays.asList is returned as is.
        if (wordLength >= MAX_SIZE) {
            return Arrays.asList(hotwords);
        } else {
            List<String> mergeList = new ArrayList<>();
            if (null != mSearchHistory && !mSearchHistory.isEmpty()) {
                int totalAdd = mSearchHistory.size();
                // Keeps the slice within the free slots so the merged list never exceeds MAX_SIZE.
                totalAdd = totalAdd >= addCount ? addCount : totalAdd;
                // Entries are taken from the end of the list, which holds the latest searches
                // because new ones are appended.
                mergeList.addAll(mSearchHistory.subList(mSearchHistory.size() - totalAdd, mSearchHistory.size()));
            }
            if (hotwords != null && hotwords.length > 0) {
                mergeList.addAll(Arrays.asList(hotwords));
            }
            return mergeList;
        }
    }

    @Override
    protected void setViewListener() {
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //添加搜索记录
                String currSearch = mEtSearch.getEditableText().toString();
                // A blank box neither enters the history nor searches.
                if (TextUtils.isEmpty(currSearch.trim())) {
                    return true;
                }
                // A repeated query keeps its earlier position in the list instead of moving to the
                // end.
                if (!mSearchHistory.contains(currSearch)) {
                    mSearchHistory.add(currSearch);
                }
                // The full list is rewritten on every search, so the next launch's
                // initDataForActivity sees it.
                SharePreferenceUtils.getInstance().putSearchHistory(new Gson().toJson(mSearchHistory));

                SearchResultActivity.openSearchResultActivity(SearchActivity.this, mEtSearch.getEditableText().toString());
                // Returning true consumes the search action, including the blank case above.
                return true;
            } else {
                return false;
            }
        });
        // Label taps search straight away and do not touch the history.
        mLabelViewGroup.setOnLabelClickListener((view, label, position) -> SearchResultActivity.openSearchResultActivity(SearchActivity.this, label));
        mTvCancel.setOnClickListener(v -> finish());
    }
}
