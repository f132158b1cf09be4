package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.valmefen.moodo.activity.GuidePagesActivity;
import com.valmefen.moodo.activity.LoginActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.widget.CustomViewPager4ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start: the replacement server, then the app as Android starts it (TApplication, then the
 * launcher WelcomeActivity), with Host playing Android's part. On a first launch a user pages
 * through the guide, which opens the sign-in screen. Each screen reached is printed and saved as a
 * PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void firstLaunchReachesSignInWithTheCountryCodesImported() throws Exception {
        StubServer.start();
        Host host = new Host(true);
        host.launch(WelcomeActivity.class);
        GuidePagesActivity guide = host.reach(GuidePagesActivity.class);
        CustomViewPager4ScrollView pages = guide.findViewById(R.id.view_pager);
        for (int page = 1; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page);
            host.settle(500);
        }
        LoginActivity login = host.reach(LoginActivity.class);
        TextView areaCode = login.findViewById(R.id.txt_area_code);
        host.until(() -> areaCode.getText().length() > 0);
        assertEquals("+86", areaCode.getText().toString());
        assertFalse(new DataBaseUtil().getCountryList().isEmpty());
    }
}
