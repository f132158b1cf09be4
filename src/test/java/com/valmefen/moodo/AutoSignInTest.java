/*
 * Starts the app the way a returning parent does, with a session already saved, and checks the
 * screen reached. The first test checks the main screen, with the same user and a connected
 * control device. The second checks the profile screen for an empty nickname. The third checks the
 * sign-in screen for a token the server has dropped.
 */
package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valnotra.wifisdk.JMGWifiDevice;
import com.valmefen.moodo.activity.LoginActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.UserInfoActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valmefen.moodo.biz.BaseBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.bean.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The next start of a parent who signed in before: signed in by the saved token, on to the main screen, the profile or sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoSignInTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Host.
     */
    private final Host host = new Host(false);

    @Test
    public void signedInParentReachesTheMainScreenLoggedInToTheSavedMachine() throws Exception {
        UserInfoBean parent = Session.signedIn("13900000001", "Dad");
        // A bound machine is saved too; after the start the control device has its did and is
        // connected.
        JMGWifiDevice machine = Session.machineBound();
        host.launch(WelcomeActivity.class);
        host.reach(MainActivity.class);
        assertEquals(parent.getId(), TApplication.getUserInfoBean().getId());
        assertEquals(machine.getDid(), TApplication.controlDevice.getDid());
        assertTrue(TApplication.controlDevice.getDevice().isConnected());
    }

    @Test
    public void emptyNicknameOpensTheProfileToFillIn() throws Exception {
        Session.signedIn("13900000002", "");
        host.launch(WelcomeActivity.class);
        // The profile opens in fill-in mode, with its done button shown.
        assertEquals(View.VISIBLE, host.reach(UserInfoActivity.class).findViewById(R.id.txt_done).getVisibility());
    }

    @Test
    public void tokenTheServerNoLongerKnowsOpensSignIn() throws Exception {
        UserInfoBean parent = Session.signedIn("13900000003", "Dad");
        // Signs the saved token out on the server first, so the start finds it no longer valid.
        assertTrue(BaseBiz.checkSuccess(new MineBiz().loginOut(parent.getUser_token())));
        host.launch(WelcomeActivity.class);
        host.reach(LoginActivity.class);
    }
}
