package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.bean.NewsBean;
import com.prilevio.prilevio.main.bean.NewsInfo;
import com.prilevio.prilevio.manager.net.MainNetManager;
import com.prilevio.prilevio.manager.net.UserNetManager;
import com.prilevio.prilevio.mine.bean.UserInfo;
import com.prilevio.prilevio.search.view.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules between the app and its server: the {code, msg, data} envelope and the login cookie,
 * and the stored search history.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest extends RecordingServerTestBase {

    private Result<NewsInfo> newsInfoAnswered(String body) {
        answers.put("/api/news/info", p -> body);
        Result<NewsInfo> result = new Result<>();
        MainNetManager.getInstance().getNewsInfo("n1", result);
        return await(result);
    }

    @Test
    public void envelopeCodeZeroAloneIsSuccess() {
        Result<NewsInfo> r = newsInfoAnswered("");
        assertEquals(Arrays.asList(false, -1, ""), Arrays.asList(r.ok, r.code, r.msg));
        r = newsInfoAnswered("{\"msg\":\"无状态\",\"data\":{\"id\":\"n1\"}}");
        assertEquals(Arrays.asList(false, -1, "无状态"), Arrays.asList(r.ok, r.code, r.msg));
        r = newsInfoAnswered("{\"code\":404,\"msg\":\"文章不存在\"}");
        assertEquals(Arrays.asList(false, 404, "文章不存在"), Arrays.asList(r.ok, r.code, r.msg));
        r = newsInfoAnswered("{\"code\":0,\"msg\":\"\",\"data\":\"不是对象\"}");
        assertTrue(r.ok);
        assertNull(r.data);
        r = newsInfoAnswered("{\"code\":0,\"msg\":\"\",\"data\":{\"id\":\"n1\",\"title\":\"新车上市\"}}");
        assertEquals("新车上市", r.data.getTitle());

        answers.put("/api/news/list", p -> "{\"code\":0,\"data\":[{\"id\":\"n1\",\"actiontime\":5},{\"id\":\"n2\"}]}");
        Result<List<NewsBean>> list = new Result<>();
        MainNetManager.getInstance().getNewsList("1", 0, 15, list);
        await(list);
        assertEquals(2, list.data.size());
        assertEquals("n2", list.data.get(1).getId());
        assertEquals(5, list.data.get(0).getActiontime());
    }

    @Test
    public void loginCookieGoesOnLaterCalls() {
        setCookie = "token=abc123; Path=/; HttpOnly";
        answers.put("/api/user/sms/login", p -> "{\"code\":0,\"msg\":\"\",\"data\":{\"id\":\"7\",\"username\":\"小王\","
                + "\"tellphone\":\"" + p.get("tellphone") + "\"}}");
        Result<UserInfo> login = new Result<>();
        UserNetManager.getInstance().userLogin("13900000011", "1234", login);
        assertTrue(await(login).ok);

        // The cookie goes back without its attributes; a null parameter is left out.
        answers.put("/api/news/list", p -> "{\"code\":0,\"data\":[]}");
        Result<List<NewsBean>> list = new Result<>();
        MainNetManager.getInstance().getNewsList(null, 0, 15, list);
        await(list);
        Request later = requestsTo("/api/news/list").get(0);
        assertEquals("token=abc123", later.cookie);
        assertEquals(new HashMap<>(Map.of("startPosition", "0", "limit", "15")), later.params);
    }

    @Test
    public void searchHistoryKeepsFirstPlaces() {
        answers.put("/api/search/list", p -> "{\"code\":0,\"data\":[]}");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        for (String word : new String[]{"宝马", "奔驰", "宝马", "奥迪"}) {
            input.setText(word);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        assertEquals("[\"宝马\",\"奔驰\",\"奥迪\"]", SharePreferenceUtils.getInstance().getSearchHistory());
    }
}
