/*
 * Checks SMS login, profile editing, feedback and LoginActivity.openLoginSingleTask by building
 * activities in Robolectric and driving their views against the test server. Screens are chained
 * through open, which takes the last started intent, checks its target and builds that activity
 * from it, so each step runs with the extras the previous screen sent. Verification codes come
 * from server.lastCode for the number typed. Results are checked on screen, in the login state and
 * user info stored by SharePreferenceUtils, and in the server's records.
 */
package com.prilevio.prilevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilevio.prilevio.common.utils.SharePreferenceUtils;
import com.prilevio.prilevio.main.view.ProtocolWebActivity;
import com.prilevio.prilevio.mine.bean.UserInfo;
import com.prilevio.prilevio.mine.view.ChooseAvatarActivity;
import com.prilevio.prilevio.mine.view.EditProfileActivity;
import com.prilevio.prilevio.mine.view.FeedbackActivity;
import com.prilevio.prilevio.mine.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** SMS login, editing the profile, feedback and LoginActivity.openLoginSingleTask. */
@RunWith(RobolectricTestRunner.class)
public class UserTest extends ServerTestBase {

    /**
     * TAB_INDEX 3 opens the mine tab.
     */
    private static MainActivity openMine() {
        Intent intent = new Intent().putExtra(MainActivity.TAB_INDEX, 3);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        // Takes the next activity started by from; a class mismatch fails the test before the new
        // screen is built from that intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Types the number and taps the get-code button; returns the code the server sent. */
    private static String askCode(LoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.tv_get_verify).performClick();
        // The code exists only once the server has answered, so the wait polls lastCode for this
        // number.
        assertTrue(waitUntil(() -> server.lastCode(mobile) != null));
        return server.lastCode(mobile);
    }

    @Test
    public void logInBySmsCodeFromTheMineTab() {
        MainActivity main = openMine();
        // While logged out, the mine tab shows a login entry that starts LoginActivity.
        tap(main.findViewById(R.id.fl_main), "登录");
        LoginActivity login = open(LoginActivity.class, main);
        EditText phone = login.findViewById(R.id.et_phone);
        TextView getCode = login.findViewById(R.id.tv_get_verify);
        TextView logIn = login.findViewById(R.id.tv_login);
        // The get-code button is not clickable while the field is empty or holds ten digits, and
        // becomes clickable at eleven.
        assertFalse(getCode.isClickable());
        phone.setText("1390000111");
        assertFalse(getCode.isClickable());
        phone.setText("13900001111");
        assertTrue(getCode.isClickable());

        getCode.performClick();
        // Idling the main looper runs the first countdown tick, which shows 60 seconds and
        // disables the button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60S后重新发送", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        assertTrue(waitUntil(() -> server.lastCode("13900001111") != null));
        // Login stays disabled until a code has been typed.
        assertFalse(logIn.isEnabled());
        ((EditText) login.findViewById(R.id.et_verify)).setText(server.lastCode("13900001111"));
        logIn.performClick();

        // A successful login finishes the screen; the stored status, a token cookie and the user's
        // phone number show that the session was saved.
        assertTrue(waitUntil(login::isFinishing));
        SharePreferenceUtils prefs = SharePreferenceUtils.getInstance();
        assertTrue(prefs.getLoginStatus());
        assertTrue(prefs.getCookie(), prefs.getCookie().startsWith("token="));
        assertEquals("13900001111", new Gson().fromJson(prefs.getUserInfo(), UserInfo.class).getTellphone());
        TextView name = main.findViewById(R.id.tv_user_name);
        // The mine tab's name updates without reopening; here and in the profile test the default
        // name carries the number's last four digits.
        assertTrue(waitUntil(() -> name.isShown() && "用户1111".equals(name.getText().toString())));
    }

    @Test
    public void aSecondCodeWithin60sGets414sMessageAndTheCountdownEnds() {
        // The first screen gets a code and starts its countdown.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        askCode(first, "13900002222");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView getCode = again.findViewById(R.id.tv_get_verify);
        ((EditText) again.findViewById(R.id.et_phone)).setText("13900002222");
        // A second request for the same number during the countdown, from another screen, is
        // refused with the login_verify_error toast.
        getCode.performClick();
        String message = again.getString(R.string.login_verify_error);
        assertTrue(waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast())));
        // After a refused request the button returns to its idle text and becomes clickable again.
        assertEquals(again.getString(R.string.login_get_verify), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        TextView firstButton = first.findViewById(R.id.tv_get_verify);
        assertFalse(firstButton.isClickable());
        // Sixty seconds of simulated main-looper time run the first screen's countdown to its end
        // and restore its button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(first.getString(R.string.login_get_verify), firstButton.getText().toString());
        assertTrue(firstButton.isClickable());
    }

    @Test
    public void aWrongCodeFailsAndStaysLoggedOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = askCode(login, "13900003333");
        // Adds one to the first digit and wraps 9 to 0, so the code differs in one place: 4821
        // becomes 5821 and 9821 becomes 0821.
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        ((EditText) login.findViewById(R.id.et_verify)).setText(wrong);
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast())));
        // A failed login keeps the screen open and stores no login.
        assertFalse(login.isFinishing());
        assertFalse(SharePreferenceUtils.getInstance().getLoginStatus());
    }

    @Test
    public void privacyLinkOpensTheProtocolPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView protocol = login.findViewById(R.id.tv_login_protocol);
        Spanned text = (Spanned) protocol.getText();
        // The protocol text holds exactly one clickable span; calling its onClick does what a tap
        // would do.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(protocol);
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(ProtocolWebActivity.class.getName(), web.getComponent().getClassName());
        // The page's URL and title travel as the webUrl and webTitle extras.
        assertEquals("http://static.app.example/pub/privacy.htm", web.getStringExtra("webUrl"));
        assertEquals("隐私政策", web.getStringExtra("webTitle"));
    }

    @Test
    public void openLoginSingleTaskOntoAnOpenLoginReturnsToMainAfterLogin() {
        ActivityController<LoginActivity> open = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = open.get();
        LoginActivity.openLoginSingleTask(login);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The flags must equal exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        // CLEAR_TOP | SINGLE_TOP reaches the login screen that is already open as a new intent.
        open.newIntent(intent);
        ((EditText) login.findViewById(R.id.et_verify)).setText(askCode(login, "13900004444"));
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(waitUntil(login::isFinishing));
        // After a login reached this way, the screen starts MainActivity as it finishes.
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileSavesNameSummaryAndBuiltInAvatar() {
        // Logging in first gives the mine tab a user name to tap.
        logIn("13900005555");
        MainActivity main = openMine();
        tap(main.findViewById(R.id.fl_main), "用户5555");
        EditProfileActivity edit = open(EditProfileActivity.class, main);
        EditText name = edit.findViewById(R.id.et_profile_nickname);
        // The edit screen opens with the current name filled in.
        assertEquals("用户5555", name.getText().toString());

        edit.findViewById(R.id.iv_profile_avatar).performClick();
        ChooseAvatarActivity choose = open(ChooseAvatarActivity.class, edit);
        tap(choose.getWindow().getDecorView(), "头像3");
        tap(choose.getWindow().getDecorView(), "确定");
        // Confirming on the chooser returns RESULT_OK with the chosen avatar's name in
        // CHOOSE_AVATAR.
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent chosen = shadowOf(choose).getResultIntent();
        assertEquals("header_icon_003", chosen.getStringExtra(ChooseAvatarActivity.CHOOSE_AVATAR));
        // The chooser's result is delivered against the request that the edit screen started for a
        // result, as the system would.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, chosen);

        name.setText("周末去兜风的人");
        ((EditText) edit.findViewById(R.id.et_profile_desc)).setText("喜欢开车看风景");
        edit.findViewById(R.id.tv_confirm_edit).performClick();
        // Saving finishes the edit screen once the server has answered; stored user info and the
        // mine tab then both show the change.
        assertTrue(waitUntil(edit::isFinishing));
        UserInfo saved = new Gson().fromJson(SharePreferenceUtils.getInstance().getUserInfo(), UserInfo.class);
        assertEquals("header_icon_003", saved.getAvatar());
        TextView shown = main.findViewById(R.id.tv_user_name);
        assertTrue(waitUntil(() -> "周末去兜风的人".equals(shown.getText().toString())));
        assertEquals("喜欢开车看风景", ((TextView) main.findViewById(R.id.tv_user_desc)).getText().toString());
    }

    @Test
    public void profileOpenedWithoutAUserStillSaves() {
        logIn("13900005556");
        // Built without a userInfo extra; the typed name and the avatar set through the result
        // still end up in stored user info.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.iv_profile_avatar).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(ChooseAvatarActivity.CHOOSE_AVATAR, "header_icon_002"));
        ((EditText) edit.findViewById(R.id.et_profile_nickname)).setText("没有带资料的人");
        edit.findViewById(R.id.tv_confirm_edit).performClick();
        assertTrue(waitUntil(edit::isFinishing));
        UserInfo saved = new Gson().fromJson(SharePreferenceUtils.getInstance().getUserInfo(), UserInfo.class);
        assertEquals(Arrays.asList("没有带资料的人", "header_icon_002"), Arrays.asList(saved.getUsername(), saved.getAvatar()));
    }

    @Test
    public void nicknameRulesAndLengthCaps() {
        UserInfo user = new UserInfo();
        user.setUsername("爱车的老王");
        // The user reaches the screen as the userInfo extra.
        Intent intent = new Intent().putExtra("userInfo", user);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        EditText name = edit.findViewById(R.id.et_profile_nickname);
        EditText desc = edit.findViewById(R.id.et_profile_desc);
        TextView save = edit.findViewById(R.id.tv_confirm_edit);

        // Names are trimmed before checking: spaces alone count as empty, and " 老王开车 " counts as
        // four characters, under the five required.
        name.setText("   ");
        save.performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText(" 老王开车 ");
        save.performClick();
        assertEquals("昵称不能少于5个字", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // The field keeps at most 50 characters, so a longer text ends up exactly 50 long.
        desc.setText("这是一段很长的个人简介，用来看看五十个字以后的内容会不会被截掉。这里再多写一些字，一直写到超过五十个字为止吧。");
        assertEquals(50, desc.getText().length());
    }

    @Test
    public void feedbackIsSent() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("  希望能增加夜间模式  ");
        feedback.findViewById(R.id.tv_report).performClick();
        assertTrue(waitUntil(feedback::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The last stored feedback record is the one this test sent.
        List<Map<String, String>> stored = server.records("feedback");
        assertEquals("希望能增加夜间模式", stored.get(stored.size() - 1).get("content"));
    }

    @Test
    public void feedbackLengthRules() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_feedback);
        TextView send = feedback.findViewById(R.id.tv_report);
        // The count of stored records before the attempts must be unchanged after them.
        int sent = server.records("feedback").size();
        StringBuilder long501 = new StringBuilder();
        for (int i = 0; i < 501; i++) {
            long501.append('字');
        }
        // Each row pairs an input with its expected toast; after trimming, a blank input is empty,
        // three characters are too few and 501 are too many for the 5 to 500 range.
        String[][] cases = {
                {"    ", "意见反馈内容不能为空"},
                {" 太慢了 ", "意见反馈内容为5到500个字"},
                {long501.toString(), "意见反馈内容为5到500个字"},
        };
        for (String[] c : cases) {
            text.setText(c[0]);
            send.performClick();
            // The input serves as the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // The wait lets any stray request arrive before checking that nothing was stored and the
        // screen stayed open.
        settle(300);
        assertFalse(feedback.isFinishing());
        assertEquals(sent, server.records("feedback").size());
    }
}
