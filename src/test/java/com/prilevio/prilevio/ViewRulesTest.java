package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevio.prilevio.common.utils.CommonUtil;
import com.prilevio.prilevio.common.utils.EditTextLengthFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The text caps and the media URLs, checked without a server. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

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

        // Deleting counts what is left: 6 characters less 3 are 3, which round up to 2 pairs.
        nickname.setText("一二三四五六");
        nickname.getText().delete(3, 6);
        assertEquals("2/5", counter.getText().toString());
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
