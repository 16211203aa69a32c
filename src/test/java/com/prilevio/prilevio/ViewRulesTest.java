package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prilevio.prilevio.common.bean.ComposeBean;
import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.EditTextLengthFilter;
import com.prilevio.prilevio.common.view.recyclerview.RecyclerWithHFAdapter;
import com.prilevio.prilevio.main.adapter.MainAdapter;
import com.prilevio.prilevio.main.bean.NewsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules under the lists, the text caps and the media URLs, checked without a server. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    @Test
    public void headerAndFooterShiftPositionsButNotDataIndexes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsBean news = new Gson().fromJson("{\"id\":\"n2\",\"title\":\"第二条\"}", NewsBean.class);
        MainAdapter adapter = new MainAdapter(activity, Arrays.asList(
                new ComposeBean(1003, new Gson().fromJson("{\"id\":\"n1\",\"title\":\"第一条\"}", NewsBean.class)),
                new ComposeBean(1001, "相关阅读"),
                new ComposeBean(1003, news)));
        adapter.addHeaderView(new TextView(activity));
        adapter.addFooterView(new TextView(activity));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        assertEquals(5, adapter.getItemCount());
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        assertEquals(Arrays.asList(RecyclerWithHFAdapter.TYPE_HEADER, 1003, 1001, 1003,
                RecyclerWithHFAdapter.TYPE_FOOTER), types);
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("第二条", ((TextView) row.findViewById(R.id.tv_item_desc)).getText().toString());

        int[] clicked = {-1};
        adapter.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        row.performClick();
        assertEquals(2, clicked[0]);
        assertEquals(news, adapter.getItem(clicked[0]).getData());
        clicked[0] = -1;
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(-1, clicked[0]);
        assertNull(adapter.getItem(3));
        assertNull(adapter.getItem(-1));

        adapter.replaceList(null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, adapter.getItemCount());
        assertEquals(RecyclerWithHFAdapter.TYPE_FOOTER, adapter.getItemViewType(1));
    }

    @Test
    public void lengthFilterCapsByCharactersAndWarns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText nickname = new EditText(activity);
        TextView counter = new TextView(activity);
        // An even cap counts pairs: 10 characters are 5 pairs, 3 characters round up to 2.
        nickname.setFilters(new InputFilter[]{new EditTextLengthFilter(activity, 10, counter, "昵称最多10个字")});
        nickname.setText("一二三");
        assertEquals("2/5", counter.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Text past the cap keeps the characters that still fit.
        nickname.append("四五六七八九十壹贰");
        assertEquals("一二三四五六七八九十", nickname.getText().toString());
        assertEquals("5/5", counter.getText().toString());
        assertEquals("昵称最多10个字", ShadowToast.getTextOfLatestToast());

        // An emoji takes two units and is never split.
        nickname.setText("一二三四五六七八九");
        nickname.append("\uD83D\uDE00");
        assertEquals("一二三四五六七八九", nickname.getText().toString());
    }

    @Test
    public void mediaUrlsCarryTheirProcessingQuery() {
        String png = "http://static.app.example/media/news_1.png";
        assertEquals(png + "?x-oss-process=image/resize,m_mfit,h_480,w_600", CommonUtil.buildThumbnail(png, 0, 480));
        assertEquals(png + "?x-oss-process=image/resize,m_mfit,h_600,w_600", CommonUtil.buildThumbnail(png, -1, 0));
        assertNull(CommonUtil.buildThumbnail("", 100, 100));
        String mp4 = "http://static.app.example/media/sample.mp4";
        assertEquals(mp4 + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast,ar_auto",
                CommonUtil.buildVideoThumbnail(mp4, 0, 0));
        assertNull(CommonUtil.buildVideoThumbnail(null, 0, 0));
        assertEquals("http://www.share-site.example/#/Press/Detail?id=n1", CommonUtil.buildShareUrl("n1"));

        // A post's file URLs travel as one comma-joined string and are split back on display.
        String joined = CommonUtil.convertList2String(Arrays.asList(png, "", mp4));
        assertEquals(png + "," + mp4, joined);
        assertEquals(Arrays.asList(png, mp4), CommonUtil.convertString2List(joined));
        assertNull(CommonUtil.convertString2List(""));
    }
}
