/*
 * Checks the app's server calls through MainNetManager and UserNetManager against a recording test
 * server. Each test puts a body for a path into answers, makes the call with a Reply and awaits
 * it, then reads ok, code, msg and value, or the recorded request. The search test drives
 * SearchActivity and reads the stored history back through SharePreferenceUtils.
 */
package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.prilevio.prilevio.ServerTestBase.Reply;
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

    private Reply<NewsInfo> newsInfoAnswered(String body) {
        // A later put for the same path replaces this answer, so each call sees the latest body.
        answers.put("/api/news/info", p -> body);
        Reply<NewsInfo> result = new Reply<>();
        // The result lands in the Reply. await blocks until the callback has run and returns the
        // same Reply.
        MainNetManager.getInstance().getNewsInfo("n1", result);
        return result.await();
    }

    @Test
    public void envelopeCodeZeroAloneIsSuccess() {
        // An empty body and a body with no code both come back as code -1 with ok false, and the
        // msg is kept when one is sent.
        Reply<NewsInfo> r = newsInfoAnswered("");
        assertEquals(Arrays.asList(false, -1, ""), Arrays.asList(r.ok, r.code, r.msg));
        r = newsInfoAnswered("{\"msg\":\"无状态\",\"data\":{\"id\":\"n1\"}}");
        assertEquals(Arrays.asList(false, -1, "无状态"), Arrays.asList(r.ok, r.code, r.msg));
        // A non-zero code means failure, and the server's code and msg are passed through.
        r = newsInfoAnswered("{\"code\":404,\"msg\":\"文章不存在\"}");
        assertEquals(Arrays.asList(false, 404, "文章不存在"), Arrays.asList(r.ok, r.code, r.msg));
        // Code 0 means success even when data is not an object; the value is then null and no
        // error is raised.
        r = newsInfoAnswered("{\"code\":0,\"msg\":\"\",\"data\":\"不是对象\"}");
        assertTrue(r.ok);
        assertNull(r.value);
        r = newsInfoAnswered("{\"code\":0,\"msg\":\"\",\"data\":{\"id\":\"n1\",\"title\":\"新车上市\"}}");
        assertEquals("新车上市", r.value.getTitle());

        // In a list envelope, data is an array. A field missing from one item still leaves that
        // item and its other fields parsed.
        answers.put("/api/news/list", p -> "{\"code\":0,\"data\":[{\"id\":\"n1\",\"actiontime\":5},{\"id\":\"n2\"}]}");
        Reply<List<NewsBean>> list = new Reply<>();
        MainNetManager.getInstance().getNewsList("1", 0, 15, list);
        list.await();
        assertEquals(2, list.value.size());
        assertEquals("n2", list.value.get(1).getId());
        assertEquals(5, list.value.get(0).getActiontime());
    }

    @Test
    public void loginCookieGoesOnLaterCalls() {
        // The test server sends this Set-Cookie header on its next reply, which here is the login.
        setCookie = "token=abc123; Path=/; HttpOnly";
        answers.put("/api/user/sms/login", p -> "{\"code\":0,\"msg\":\"\",\"data\":{\"id\":\"7\",\"username\":\"小王\","
                + "\"tellphone\":\"" + p.get("tellphone") + "\"}}");
        Reply<UserInfo> login = new Reply<>();
        UserNetManager.getInstance().userLogin("13900000011", "1234", login);
        assertTrue(login.await().ok);

        // The cookie goes back without its attributes; a null parameter is left out.
        answers.put("/api/news/list", p -> "{\"code\":0,\"data\":[]}");
        Reply<List<NewsBean>> list = new Reply<>();
        MainNetManager.getInstance().getNewsList(null, 0, 15, list);
        list.await();
        // This is the first request recorded to that path after the login.
        Request later = requestsTo("/api/news/list").get(0);
        assertEquals("token=abc123", later.cookie);
        // Only startPosition and limit are sent, so the null category parameter was left out.
        assertEquals(new HashMap<>(Map.of("startPosition", "0", "limit", "15")), later.params);
    }

    @Test
    public void aRefusedLoginWithNullDataStoresNothing() {
        answers.put("/api/user/sms/login", p -> "{\"code\":1,\"msg\":\"验证码错误\",\"data\":null}");
        Reply<UserInfo> login = new Reply<>();
        UserNetManager.getInstance().userLogin("13900000012", "1234", login);
        // A refused login reports the server's code and msg and leaves the login status unset.
        assertEquals(Arrays.asList(false, 1, "验证码错误"), Arrays.asList(login.await().ok, login.code, login.msg));
        assertFalse(SharePreferenceUtils.getInstance().getLoginStatus());
    }

    @Test
    public void searchHistoryKeepsFirstPlaces() {
        answers.put("/api/search/list", p -> "{\"code\":0,\"data\":[]}");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        // A repeated word keeps its first place and is not added again, so four searches give
        // three entries.
        for (String word : new String[]{"宝马", "奔驰", "宝马", "奥迪"}) {
            input.setText(word);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // The history is stored as a JSON array in first-search order.
        assertEquals("[\"宝马\",\"奔驰\",\"奥迪\"]", SharePreferenceUtils.getInstance().getSearchHistory());

        // 28 hot words leave room for two history chips: the latest searches.
        StringBuilder hot = new StringBuilder("热词1");
        for (int i = 2; i <= 28; i++) {
            hot.append(",热词").append(i);
        }
        // The 28 words are sent as one comma-separated dictvalue string.
        answers.put("/api/dict/hotwords", p -> "{\"code\":0,\"data\":{\"dictvalue\":\"" + hot + "\"}}");
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View chips = again.findViewById(R.id.label_container);
        assertTrue(ServerTestBase.waitUntil(() -> ServerTestBase.texts(chips).contains("热词1")));
        // History chips come first, but only the two latest of the three entries show, followed by
        // the hot words from the first one on.
        assertEquals(Arrays.asList("奔驰", "奥迪", "热词1"), ServerTestBase.texts(chips).subList(0, 3));
    }
}
