/*
 * Drives the device flows on Robolectric from a signed-in user: binding a machine from the bind
 * screen, refusals and failure popups, unbinding on My device and binding again from the device
 * list or the search list, and the device screen's tabs, child lock and instructions. Each test
 * sets up its account and Wi-Fi through Session before launching, then walks the screens through
 * the host field, which launches and reaches activities, clicks by id, waits with until and
 * settle, and exposes the latest popup and toast. The shared XPGWifiSDK instance is read for the
 * network name and password sent to the machine, and its userLogout call makes a later lookup or
 * bind fail part way through. The private helpers chain: start reaches the main screen, connect
 * finishes a bind from the bind screen, and unboundAfterBinding uses both, so each must be called
 * from the screen it expects.
 */
package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.moodo.activity.DeviceBindActivity;
import com.valmefen.moodo.activity.HelpActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.MyDeviceActivity;
import com.valmefen.moodo.activity.SearchDeviceListActivity;
import com.valmefen.moodo.activity.WebViewActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valnotra.wifisdk.JMGWifiDevice;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BabyApi;

/** Binding the machine, the device list, my device and the device screen, from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * JUnit makes a new DeviceTest for each test, so each test gets its own Host; AppStart's
     * first-launch run passes true here instead.
     */
    private final Host host = new Host(false);
    /**
     * Tests read the ssid and password this object was given, and set ssid back to null so that a
     * resend shows up as a new value.
     */
    private final XPGWifiSDK machine = XPGWifiSDK.sharedInstance();

    @Test
    public void bindingTellsTheMachineTheWifiAndMakesItTheDeviceInUse() throws Exception {
        // The user is signed in before the launch so that start lands on the main screen rather
        // than on sign-in.
        UserInfoBean user = Session.signedIn("13800000801", "Ann");
        // The baby's id is kept for the last assertion, which checks that binding linked this baby
        // to the machine.
        String baby = Session.babyAdded(user, "Lily", "2026-01-01").getId();
        Session.onWifi("HomeNet");
        MainActivity main = start();
        // With no machine bound, the main screen keeps the device screen's fragment hidden.
        assertTrue(fragment(main, R.id.fragment_action).isHidden());
        host.click(R.id.txt_add);
        DeviceBindActivity bind = host.reach(DeviceBindActivity.class);
        assertEquals("Current Wi-Fi: HomeNet", text(bind, R.id.txt_current_wifi));
        // connect ends on a new MainActivity, so main is replaced rather than reused.
        main = connect("secret123");
        assertEquals("HomeNet", machine.ssid);
        assertEquals("secret123", machine.password);
        assertTrue(TApplication.controlDevice.isBind() && TApplication.controlDevice.isConnected());
        // The bound machine's id and a flag saying it is in use are kept in the device preferences
        // file; formula-0001 is the id the bound machine reports.
        PreferencesUtil saved = PreferencesUtil.getSpUtil(main.getString(R.string.spkey_file_device), Context.MODE_PRIVATE);
        assertEquals("formula-0001", saved.getSPValue(main.getString(R.string.spkey_value_did), ""));
        assertTrue(saved.getSPValue(main.getString(R.string.spkey_value_use), false));
        assertFalse(fragment(main, R.id.fragment_action).isHidden());
        assertTrue(fragment(main, R.id.fragment_list).isHidden());
        // The baby is linked to the machine in the background, so the test polls instead of
        // asserting at once.
        assertTrue(host.until(() -> baby.equals(BabyApi.babyOfDevice("formula-0001"))));
    }

    @Test
    public void anEmptyPasswordIsRefusedAndNoMachineFoundOffersRetryAndHelp() throws Exception {
        Session.signedIn("13800000802", "Bea");
        // No Wi-Fi is set yet, so the bind screen's button offers to open Wi-Fi settings instead
        // of connecting.
        start();
        host.click(R.id.main_radio_btn_settings);
        host.click(R.id.view_device);
        MyDeviceActivity none = host.reach(MyDeviceActivity.class);
        // With no device, My device's bottom button reads as add instead of disconnect.
        assertEquals(none.getString(R.string.activity_device_add), text(none, R.id.btn_disconnect));
        host.click(R.id.btn_disconnect);
        DeviceBindActivity bind = host.reach(DeviceBindActivity.class);
        assertEquals(bind.getString(R.string.device_fragment_wifi_open), text(bind, R.id.btn_connect));
        host.back();
        // After going back, Wi-Fi is set and the bind screen is opened again so that it reads the
        // network anew.
        Session.onWifi("HomeNet");
        host.click(R.id.btn_disconnect);
        bind = host.reach(DeviceBindActivity.class);
        host.click(R.id.btn_connect);
        tap(Host.popup().findViewById(R.id.txt_confirm));
        assertEquals(bind.getString(R.string.dialog_password_empty), Host.toast());
        // An empty password is stopped in the app: nothing reached the machine, so ssid is still
        // null.
        assertNull(machine.ssid);
        // The SDK's cloud session drops, so the machine that joined cannot be looked up.
        machine.userLogout("phone-0001");
        host.click(R.id.btn_connect);
        ((TextView) Host.popup().findViewById(R.id.et_password)).setText("secret123");
        tap(Host.popup().findViewById(R.id.txt_confirm));
        assertTrue(host.until(() -> Host.popup().findViewById(R.id.txt_retry) != null));
        // Clearing ssid lets the next assertion prove that retry sends the network again.
        machine.ssid = null;
        tap(Host.popup().findViewById(R.id.txt_retry));
        assertEquals("HomeNet", machine.ssid);
        // The retry fails the same way, so the failure popup is shown again, and its help link is
        // used next.
        assertTrue(host.until(() -> Host.popup().findViewById(R.id.txt_retry) != null && Host.popup().isShown()));
        tap(Host.popup().findViewById(R.id.txt_help));
        HelpActivity help = host.reach(HelpActivity.class);
        assertEquals("http://203.0.113.10:805/common/show_page/connection-help-en",
                shadowOf((WebView) help.findViewById(R.id.webview_html)).getLastLoadedUrl());
        host.back();
        host.reach(DeviceBindActivity.class);
        host.click(R.id.btn_connect);
        ((TextView) Host.popup().findViewById(R.id.et_password)).setText("secret123");
        tap(Host.popup().findViewById(R.id.txt_confirm));
        // The third attempt also fails; its popup's cancel leaves the bind flow for My device with
        // no device in use.
        assertTrue(host.until(() -> Host.popup().findViewById(R.id.txt_cancel) != null && Host.popup().isShown()));
        tap(Host.popup().findViewById(R.id.txt_cancel));
        host.reach(MyDeviceActivity.class);
        assertNull(TApplication.controlDevice);
    }

    @Test
    public void aMachineFoundThatCannotBeBoundIsToldAndConnectIsOfferedAgain() throws Exception {
        Session.signedIn("13800000806", "Fay");
        Session.onWifi("HomeNet");
        start();
        host.click(R.id.txt_add);
        DeviceBindActivity bind = host.reach(DeviceBindActivity.class);
        host.click(R.id.btn_connect);
        ((TextView) Host.popup().findViewById(R.id.et_password)).setText("secret123");
        // The click is not settled here, so the loop below can run main-looper tasks one at a
        // time.
        Host.popup().findViewById(R.id.txt_confirm).performClick();
        // The machine joins and is looked up; before the app binds it, the SDK's cloud session drops.
        View searching = bind.findViewById(R.id.view_bind_device);
        // At most twenty single tasks are run; if the binding view never shows, the test goes on
        // and the assertions below decide.
        for (int i = 0; i < 20 && searching.getVisibility() != View.VISIBLE; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        machine.userLogout("phone-0001");
        // settle then runs what the drop left queued, which ends in the failure toast.
        host.settle(0);
        assertEquals(bind.getString(R.string.device_bind_failed), Host.toast());
        assertTrue(bind.findViewById(R.id.btn_connect).isShown());
        assertNull(TApplication.controlDevice);
    }

    @Test
    public void myDeviceUnbindsAndTheListPicksTheMachineAgain() throws Exception {
        Session.signedIn("13800000803", "Cai");
        Session.onWifi("HomeNet");
        // The helper leaves the main screen with the machine unbound and no device in use.
        MainActivity main = unboundAfterBinding();
        ListView list = (ListView) fragment(main, R.id.fragment_list).getView().findViewById(R.id.list_device);
        // The device list fills in the background, so its single row is waited for.
        assertTrue(host.until(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        // The row's status shows the app's not-bound label, since the machine was unbound just
        // before.
        assertEquals("未绑定", text(row, R.id.txt_status));
        // Picking the row binds it and makes it the device in use, again in the background.
        list.performItemClick(row, 0, 0);
        assertTrue(host.until(() -> TApplication.controlDevice != null));
        assertTrue(TApplication.controlDevice.isBind() && TApplication.controlDevice.isConnected());
        assertFalse(fragment(main, R.id.fragment_action).isHidden());
        assertTrue(fragment(main, R.id.fragment_list).isHidden());
    }

    @Test
    public void theListRefreshedWhileItsDiscoveryOrABindIsUnderwayKeepsTheMachine() throws Exception {
        Session.signedIn("13800000807", "Fay");
        Session.onWifi("HomeNet");
        MainActivity main = unboundAfterBinding();
        View screen = fragment(main, R.id.fragment_list).getView();
        ListView list = screen.findViewById(R.id.list_device);
        assertTrue(host.until(() -> list.getAdapter().getCount() == 1));
        // Refresh, and again (out of its wait) once the machine was found but before the list shows it.
        screen.findViewById(R.id.view_right).performClick();
        // Posting puts this second refresh behind the tasks the first refresh has already queued,
        // and the latest dialog cancelled is the wait it shows.
        new Handler(Looper.getMainLooper()).post(() -> {
            ShadowDialog.getLatestDialog().cancel();
            screen.findViewById(R.id.view_right).performClick();
        });
        // After both refreshes the list still holds the one machine, neither doubled nor dropped.
        assertTrue(host.until(() -> list.getAdapter().getCount() == 1));
        // The machine picked to bind, then out of the wait a refresh before the bind's answer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Cancelling the bind's wait lets the refresh run before the bind's answer arrives; the
        // bind must still finish.
        ShadowDialog.getLatestDialog().cancel();
        screen.findViewById(R.id.view_right).performClick();
        assertTrue(host.until(() -> TApplication.controlDevice != null));
        assertTrue(TApplication.controlDevice.isBind() && TApplication.controlDevice.isConnected());
        assertFalse(fragment(main, R.id.fragment_action).isHidden());
    }

    @Test
    public void theSearchListBindsThePickedMachine() throws Exception {
        Session.signedIn("13800000804", "Dai");
        Session.onWifi("HomeNet");
        unboundAfterBinding();
        // DeviceBindActivity opens the list when it finds several machines; the stand-in has one.
        host.top().startActivity(new Intent(host.top(), SearchDeviceListActivity.class));
        // On this screen view_right starts a new search for machines.
        SearchDeviceListActivity search = host.reach(SearchDeviceListActivity.class);
        host.click(R.id.view_right);
        ListView list = search.findViewById(R.id.list_device);
        assertTrue(host.until(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking the row binds the machine and returns to the main screen.
        MainActivity main = host.reach(MainActivity.class);
        assertTrue(TApplication.controlDevice.isBind() && TApplication.controlDevice.isConnected());
        // The same machine id as in the bind from the bind screen is saved as the device in use.
        assertEquals("formula-0001", PreferencesUtil.getSpUtil(main.getString(R.string.spkey_file_device), Context.MODE_PRIVATE)
                .getSPValue(main.getString(R.string.spkey_value_did), ""));
    }

    @Test
    public void theDeviceScreenShowsTheMachineLocksItAndOpensTheInstructions() throws Exception {
        Session.signedIn("13800000805", "Eve");
        Session.onWifi("HomeNet");
        start();
        host.click(R.id.txt_add);
        host.reach(DeviceBindActivity.class);
        MainActivity main = connect("secret123");
        View screen = fragment(main, R.id.fragment_action).getView();
        // The title is the app's default name followed by the machine's name.
        assertEquals(main.getString(R.string.default_name) + "Formula machine", text(screen, R.id.txt_title));
        tap(screen.findViewById(R.id.radio_btn_water));
        // The water tab turns the device screen's pager to its second page, index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        tap(screen.findViewById(R.id.radio_btn_milk));
        // The status that the machine reported on the milk tab reached the screen: the more menu has the lock.
        tap(screen.findViewById(R.id.img_right));
        // The lock starts closed, as the machine reported it.
        assertEquals("Child lock: " + main.getString(R.string.closed), text(Host.popup(), R.id.txt_child_lock));
        tap(Host.popup().findViewById(R.id.txt_child_lock));
        // Time is given for the machine's answer to the lock command before the menu is reopened.
        host.settle(100);
        tap(screen.findViewById(R.id.img_right));
        // The reopened menu reads the new state, so the command reached the machine and its report
        // came back.
        assertEquals("Child lock: " + main.getString(R.string.open), text(Host.popup(), R.id.txt_child_lock));
        tap(Host.popup().findViewById(R.id.txt_action_desc));
        WebViewActivity page = host.reach(WebViewActivity.class);
        // The instructions page is passed to WebViewActivity as an intent extra under the
        // intent_key_url key.
        assertEquals("http://203.0.113.10:805/common/show_page/instructions-en", page.getIntent().getExtras()
                .getString(page.getString(R.string.intent_key_url)));
    }

    /** The signed-in start up to the main screen. */
    private MainActivity start() {
        host.launch(WelcomeActivity.class);
        MainActivity main = host.reach(MainActivity.class);
        // Every helper settles after reaching its screen, so a caller starts from a screen whose
        // queued work has run.
        host.settle(500);
        return main;
    }

    /** On the bind screen: Connect, the password, and the machine bound and logged in: the new main screen. */
    private MainActivity connect(String password) {
        // Connect opens a popup whose password field and confirm button are used next.
        host.click(R.id.btn_connect);
        ((TextView) Host.popup().findViewById(R.id.et_password)).setText(password);
        tap(Host.popup().findViewById(R.id.txt_confirm));
        MainActivity main = host.reach(MainActivity.class);
        host.settle(500);
        return main;
    }

    /** A machine bound from the device tab, then unbound on My device with its confirm: the main screen after. */
    private MainActivity unboundAfterBinding() {
        start();
        host.click(R.id.txt_add);
        host.reach(DeviceBindActivity.class);
        connect("secret123");
        host.click(R.id.main_radio_btn_settings);
        host.click(R.id.view_device);
        MyDeviceActivity mine = host.reach(MyDeviceActivity.class);
        // With a machine bound, My device's button reads disconnect.
        assertEquals(mine.getString(R.string.disconnect), text(mine, R.id.btn_disconnect));
        // The device is kept here because TApplication.controlDevice is null once the unbind is
        // confirmed.
        JMGWifiDevice bound = TApplication.controlDevice;
        host.click(R.id.btn_disconnect);
        assertEquals(mine.getString(R.string.device_disconnect_dialog), text(Host.popup(), R.id.txt_content));
        tap(Host.popup().findViewById(R.id.txt_cancel));
        // Cancel on the confirm popup leaves the machine bound.
        assertTrue(bound.isBind());
        host.click(R.id.btn_disconnect);
        tap(Host.popup().findViewById(R.id.txt_confirm));
        MainActivity main = host.reach(MainActivity.class);
        // Confirming unbinds the machine, returns to the main screen and shows the success toast.
        assertFalse(bound.isBind());
        assertEquals(mine.getString(R.string.device_unbind_success), Host.toast());
        assertNull(TApplication.controlDevice);
        host.settle(500);
        // With no device in use, the device screen's fragment is hidden again.
        assertTrue(fragment(main, R.id.fragment_action).isHidden());
        return main;
    }

    private static Fragment fragment(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentById(id);
    }

    private void tap(View view) {
        view.performClick();
        // settle runs what the click posted, so the next assertion sees its result.
        host.settle(0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * This overload reads from any view, such as a popup, a list row or a fragment's view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
