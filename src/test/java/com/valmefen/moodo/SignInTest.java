/*
 * Runs the sign-in flows against the stub server, starting from WelcomeActivity. These cover the
 * phone code with its resend countdown, the country code look-up and picker, the third-party
 * accounts that must bind a mobile first, the guide's timer and the agreement page. Each test
 * starts either by walking the guide on a first launch or from a login that Session saved.
 * nextStart logs out so that the following launch lands on the sign-in screen. Codes are taken
 * from the stub server's console through Session.codeSentTo.
 */
package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.moodo.activity.DeviceBindActivity;
import com.valmefen.moodo.activity.GuidePagesActivity;
import com.valmefen.moodo.activity.LoginActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.PhoneLoginActivity;
import com.valmefen.moodo.activity.SelectCountryCodeActivity;
import com.valmefen.moodo.activity.UserInfoActivity;
import com.valmefen.moodo.activity.ValidateCodeActivity;
import com.valmefen.moodo.activity.WebViewActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valmefen.moodo.adapter.SelectCountryCodeAdapter;
import com.valmefen.moodo.bean.CountryBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.utils.UserInfoUtil;
import com.valmefen.moodo.widget.CustomViewPager4ScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Sign-in by phone, the country code picker, sign-in with a third-party account, the profile and the agreement page, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Host host = new Host(false);

    /**
     * The system properties set by the tests are cleared here, so a country or a third-party
     * account cannot carry over into the next test in the same JVM.
     */
    @After
    public void forgetAccounts() {
        System.clearProperty("stubserver.loopbackCountry");
        for (String platform : new String[] { "Wechat", "QQ", "SinaWeibo", "Facebook", "Twitter" }) {
            System.clearProperty("sharesdk." + platform + ".account");
        }
    }

    /** The first launch: the guide, then the sign-in screen once its country code is filled in. */
    private LoginActivity firstLaunch() throws Exception {
        StubServer.start();
        host.launch(WelcomeActivity.class);
        CustomViewPager4ScrollView pages = host.reach(GuidePagesActivity.class).findViewById(R.id.view_pager);
        // Page 0 shows at launch, so paging starts at 1 and settles 500 ms on each page up to the
        // last one.
        for (int page = 1; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page);
            host.settle(500);
        }
        return signInScreen();
    }

    private LoginActivity signInScreen() {
        LoginActivity login = host.reach(LoginActivity.class);
        // The area code is filled in after the screen appears, so the wait holds until it is not
        // empty.
        host.until(() -> text(R.id.txt_area_code).length() > 0);
        return login;
    }

    /** A later start of a parent who signed out: straight to the sign-in screen. */
    private void nextStart() {
        // Dropping the saved login sends the launch to the sign-in screen instead of signing in by
        // itself.
        UserInfoUtil.logout();
        host.launch(WelcomeActivity.class);
        signInScreen();
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private String toastAfter(Runnable action) {
        // The toast shadow is reset first, so a toast from an earlier step cannot count as the
        // answer.
        ShadowToast.reset();
        action.run();
        host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the mobile on a sign-in screen, asks for the code and returns the code that the server sent. */
    private String askCode(String mobile) {
        host.type(R.id.et_phone, mobile);
        // The console is searched for the area code joined to the mobile, for example "+86" +
        // "13800000001" gives "+8613800000001", followed by the first six-digit run.
        return Session.codeSentTo(text(R.id.txt_area_code) + mobile, () -> {
            host.click(R.id.txt_mobile);
            host.reach(ValidateCodeActivity.class);
        });
    }

    private void confirm(String code) {
        host.type(R.id.et_code, code);
        host.click(R.id.txt_confirm);
    }

    @Test
    public void phoneSignInCountsDownThenCompletesTheProfileAndAfterBindingTheMachineGoesToTheMainScreen() throws Exception {
        LoginActivity login = firstLaunch();
        // An empty number and the five-digit "12345" both get the same hint toast, and no code is
        // requested.
        for (String phone : new String[] { "", "12345" }) {
            host.type(R.id.et_phone, phone);
            assertEquals(login.getString(R.string.hint_please_input_phone), toastAfter(() -> host.click(R.id.txt_mobile)));
        }
        askCode("13800000001");
        assertEquals("The code was sent to +86 13800000001", text(R.id.txt_tip));
        View resend = host.top().findViewById(R.id.txt_resend);
        host.settle(1000);
        // After one second the countdown reads "Resend in 5" plus one more digit, so somewhere
        // from 50 to 59 seconds, and the resend view cannot be clicked.
        assertTrue(text(R.id.txt_resend).matches("Resend in 5\\ds") && !resend.isClickable());
        assertFalse(host.top().findViewById(R.id.txt_confirm).isEnabled());
        assertEquals("Wrong verification code", toastAfter(() -> confirm("000000")));
        // 61 more seconds take the countdown past its end, and resend becomes clickable again.
        host.settle(61000);
        assertTrue(text(R.id.txt_resend).equals("Resend") && resend.isClickable());
        // Resending gets a new code, and only that code is confirmed. The first code was never
        // read.
        String code = Session.codeSentTo("+8613800000001", () -> {
            host.click(R.id.txt_resend);
            host.until(() -> !resend.isClickable());
        });
        confirm(code);

        // A new parent fills in the profile: a photo from the album, cropped, a nickname and a sex.
        UserInfoActivity profile = host.reach(UserInfoActivity.class);
        View done = profile.findViewById(R.id.txt_done);
        ProfileTest.pickAndCropPhoto(host, Color.BLUE);
        host.type(R.id.et_name, "Mum");
        // The photo and nickname alone leave "done" disabled. It becomes enabled only once a sex
        // is picked.
        assertFalse(done.isEnabled());
        ((RadioGroup) profile.findViewById(R.id.radiogroup_sex)).check(R.id.radio_btn_female);
        assertTrue(done.isEnabled());
        host.click(R.id.txt_done);
        host.reach(MainActivity.class);
        UserInfoBean user = TApplication.getUserInfoBean();
        // Picking the female button gives the sex "0".
        assertEquals("Mum 0", user.getNickname() + " " + user.getSex());
        ProfileTest.assertServed(user.getAvatar());
        // The login was saved: the next start signs in by itself, and the parent adds the machine from the device tab.
        Session.onWifi("HomeNet");
        host.launch(WelcomeActivity.class);
        host.reach(MainActivity.class);
        Session.bindMachine(host);

        // Signed in again on this phone, which has connected a machine, the parent goes on to the main screen.
        nextStart();
        confirm(askCode("13800000001"));
        host.reach(MainActivity.class);
    }

    @Test
    public void onAPhoneThatNeverConnectedAMachineTheParentIsSentToBindOneOnce() throws Exception {
        // The mobile already carries "+86". That is the same string askCode builds from the area
        // code and the typed "13800000003".
        Session.signedIn("+8613800000003", "Ann");
        nextStart();
        confirm(askCode("13800000003"));
        // The profile has no photo yet: the parent adds one.
        host.reach(UserInfoActivity.class);
        ProfileTest.pickAndCropPhoto(host, Color.GREEN);
        host.click(R.id.txt_done);
        host.reach(MainActivity.class);
        // The second sign-in is sent to bind a machine. The third goes straight to the main
        // screen, so the bind screen shows only once.
        nextStart();
        confirm(askCode("13800000003"));
        host.reach(DeviceBindActivity.class);
        nextStart();
        confirm(askCode("13800000003"));
        host.reach(MainActivity.class);
    }

    @Test
    public void countryCodeComesFromTheLookUpOrIsPickedFromTheIndexedSearchableList() throws Exception {
        // The stub server's country look-up answers with this name, and the sign-in screen has to
        // show "+1" for it.
        System.setProperty("stubserver.loopbackCountry", "美国");
        firstLaunch();
        assertEquals("+1", text(R.id.txt_area_code));
        host.click(R.id.txt_area_code);
        SelectCountryCodeActivity picker = host.reach(SelectCountryCodeActivity.class);
        ListView list = picker.findViewById(R.id.activity_country_listview);
        // The list is filled in asynchronously. 48 entries means it is loaded, and it is sorted so
        // that the first entry is the one checked next.
        host.until(() -> list.getCount() == 48);
        assertEquals("阿根廷", ((CountryBean) list.getItemAtPosition(0)).getCountryNameZh());
        View index = picker.findViewById(R.id.view_LetterIndexView);
        TextView letter = picker.findViewById(R.id.activity_country_txt_letter);
        long now = SystemClock.uptimeMillis();
        // 25.5 of 28 is the middle of the 26th of 28 equal slots on the index, which the test
        // expects to be "Y".
        float y = index.getHeight() * 25.5f / 28;
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        host.settle(0);
        assertEquals("Y", letter.getText().toString());
        // Touching the letter scrolls the list to the head row that the adapter's map_IsHead
        // records for "Y".
        assertEquals((int) ((SelectCountryCodeAdapter<?>) list.getAdapter()).map_IsHead.get("Y"), list.getFirstVisiblePosition());
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(View.GONE, letter.getVisibility());
        // The search "ying" leaves one entry, and picking it returns to sign-in with "+44".
        host.type(R.id.edit_search, "ying");
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        host.reach(LoginActivity.class);
        assertEquals("+44", text(R.id.txt_area_code));
    }

    @Test
    public void thirdPartyAccountBindsAMobileFirstThenSignsInByItself() throws Exception {
        LoginActivity login = firstLaunch();
        // No account property is set for QQ, so the authorisation fails with the auth_error toast.
        assertEquals(login.getString(R.string.auth_error), toastAfter(() -> host.click(R.id.txt_qq)));
        System.setProperty("sharesdk.Wechat.account", "wx-1");
        host.click(R.id.txt_wechat);
        // The server refuses an account that no mobile is bound to: the parent binds one.
        host.reach(PhoneLoginActivity.class);
        host.until(() -> text(R.id.txt_area_code).length() > 0);
        assertEquals("+86", text(R.id.txt_area_code));
        confirm(askCode("13800000002"));
        host.reach(UserInfoActivity.class);
        // The server's id for the bound account is kept, so the next start can be shown to sign in
        // as the same parent.
        String id = TApplication.getUserInfoBean().getId();

        nextStart();
        // After the mobile has been bound, the same Wechat account skips the binding screen and
        // reaches the profile directly.
        host.click(R.id.txt_wechat);
        host.reach(UserInfoActivity.class);
        assertEquals(id, TApplication.getUserInfoBean().getId());

        int[] buttons = { R.id.txt_sina, R.id.txt_qq, R.id.img_facebook, R.id.img_twitter };
        String[] platforms = { "SinaWeibo", "QQ", "Facebook", "Twitter" };
        for (int i = 0; i < buttons.length; i++) {
            // Each remaining platform gets a fresh account. Each one has to bind a mobile, and the
            // bind screen receives the platform's name in its intent.
            System.setProperty("sharesdk." + platforms[i] + ".account", "id-" + i);
            nextStart();
            host.click(buttons[i]);
            PhoneLoginActivity bind = host.reach(PhoneLoginActivity.class);
            assertEquals(platforms[i], bind.getIntent().getStringExtra(bind.getString(R.string.intent_key_name)));
        }
    }

    @Test
    public void theGuideOpensSignInThreeSecondsAfterTheLastPageIsShownAgain() throws Exception {
        StubServer.start();
        host.launch(WelcomeActivity.class);
        GuidePagesActivity guide = host.reach(GuidePagesActivity.class);
        CustomViewPager4ScrollView pages = guide.findViewById(R.id.view_pager);
        int last = pages.getAdapter().getCount() - 1;
        pages.setCurrentItem(last);
        host.settle(1000);
        pages.setCurrentItem(last - 1);
        host.settle(500);
        // Back on the last page, the user has three seconds from now, not from the first visit.
        pages.setCurrentItem(last);
        // 2500 ms after coming back is under three seconds, so the guide is still on top. Counted
        // from the first visit it would already be 1000 + 500 + 2500 = 4000 ms.
        host.settle(2500);
        assertTrue(host.top() == guide);
        host.settle(1000);
        signInScreen();
    }

    @Test
    public void agreementLinkShowsTheProtocolPageInThePhonesLanguage() throws Exception {
        TextView tip = firstLaunch().findViewById(R.id.txt_tip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        host.settle(0);
        WebView page = host.reach(WebViewActivity.class).findViewById(R.id.webview_html);
        String url = shadowOf(page).getLastLoadedUrl();
        // The address ends in "-en", the language part this test expects for the phone.
        assertEquals("http://203.0.113.10:805/common/show_page/protocol-en", url);
        // The page is fetched from the stub server, and its heading shows it is the agreement.
        try (InputStream html = new URL(url).openStream()) {
            assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>User agreement</h1>"));
        }
    }
}
