package com.valmefen.moodo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valmefen.moodo.Host;
import com.valmefen.moodo.R;
import com.valmefen.moodo.Session;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.widget.wheel.horizontal.AbstractWheel;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.BrewApi;

/** Making milk and warming water: the wheels and the start written to the machine, its reports shown, each brew kept for the baby. */
@RunWith(RobolectricTestRunner.class)
public class MakeMilkTest {
	private Host host;
	private String babyId;

	@After
	public void tankFull() {
		System.clearProperty("moodo.machine.lacks");
	}

	/** A parent with a baby starts the app and binds the machine; the device tab opens on the milk screen. */
	private MainActivity start(String mobile) throws Exception {
		UserInfoBean user = Session.signedIn(mobile, "Mia");
		TApplication.setUserInfoBean(user);
		BabyBean baby = new BabyBean();
		baby.setNickName("Lily");
		baby.setSex("2");
		baby.setBirthday("2026-01-01");
		baby.setRelations("1");
		baby.setAvatar("");
		ResponseBean added = new BabyBiz().addBaby(baby);
		babyId = ((BabyBean) added.getObject()).getId();
		TApplication.setUserInfoBean(new UserInfoBean());
		Session.onWifi("HomeNet");
		host = new Host(true);
		host.launch(WelcomeActivity.class);
		host.reach(MainActivity.class);
		MainActivity main = Session.machineBound(host);
		assertTrue(host.until(() -> text(R.id.img_milk_bottle, R.id.txt_total_milk).equals("Powder: 16.8 g")));
		return main;
	}

	/** The view of the device screen's page (milk or warm water) that holds the view with the given id. */
	private View page(int idOnPage) {
		View v = host.top().findViewById(idOnPage);
		while (!(v.getParent() instanceof ViewPager)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private String text(int page, int id) {
		return ((TextView) page(page).findViewById(id)).getText().toString();
	}

	private void tap(View view) {
		view.performClick();
		host.settle(0);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Turns the wheel of the popup shown to the item and confirms. */
	private void wheel(int wheel, int item) {
		((AbstractWheel) popup().getContentView().findViewById(wheel)).setCurrentItem(item);
		tap(popup().getContentView().findViewById(R.id.txt_ok));
	}

	private static String point(String name) {
		return ((XPGWifiDevice) TApplication.controlDevice.getDevice()).points.optString(name);
	}

	private String lastBrew() {
		List<JSONObject> brews = BrewApi.brews(babyId);
		return brews.isEmpty() ? "" : brews.get(0).optString("kind") + " " + brews.get(0).optInt("ml");
	}

	@Test
	public void milkIsMadeAsTheWheelsSetItAndKeptForTheBaby() throws Exception {
		start("13900000091");
		View milk = page(R.id.img_milk_bottle);
		tap(milk.findViewById(R.id.view_temp));
		wheel(R.id.wheel_temp, 15);
		tap(milk.findViewById(R.id.view_milk_ml));
		wheel(R.id.view_canvas, 15);
		tap(milk.findViewById(R.id.et_milk_powder).findViewById(R.id.img_add));
		assertTrue(host.until(() -> text(R.id.img_milk_bottle, R.id.txt_total_milk).equals("Powder: 27.0 g")));
		assertEquals("50 180 15", point("brewing_temperature") + " " + point("water_ml") + " " + point("water_milk"));

		tap(milk.findViewById(R.id.view_start));
		assertEquals("5", point("status"));
		assertTrue(host.until(() -> popup() != null && popup().isShowing()));
		assertEquals("Making 180 ml of milk", ((TextView) popup().getContentView().findViewById(R.id.txt_content)).getText());
		assertTrue(host.until(() -> lastBrew().equals("milk 180")));
	}

	@Test
	public void warmWaterIsMadeAtTheWheelsTemperatureAndKeptForTheBaby() throws Exception {
		MainActivity main = start("13900000092");
		tap(main.findViewById(R.id.radio_btn_water));
		View water = page(R.id.img_water_bottle);
		tap(water.findViewById(R.id.view_temp));
		wheel(R.id.wheel_temp, 5);
		assertTrue(host.until(() -> point("brewing_temperature").equals("40")));
		tap(water.findViewById(R.id.view_start));
		assertTrue(host.until(() -> popup() != null && popup().isShowing()
				&& popup().getContentView().findViewById(R.id.txt_know) != null));
		assertEquals("Warming 120 ml of water", ((TextView) popup().getContentView().findViewById(R.id.txt_content)).getText());
		assertTrue(host.until(() -> lastBrew().equals("water 120")));
	}

	@Test
	public void anOfflineMachineIsNotWrittenAndAnEmptyTankIsShownWithoutSuccess() throws Exception {
		start("13900000093");
		View milk = page(R.id.img_milk_bottle);
		TApplication.controlDevice.disconnect();
		tap(milk.findViewById(R.id.view_start));
		assertEquals("The device is offline", Host.toast());
		assertEquals("0", point("status"));

		// The check logged the machine in again, so the next tap is written; the tank is empty.
		assertTrue(host.until(() -> TApplication.controlDevice.isConnected()));
		System.setProperty("moodo.machine.lacks", "water");
		tap(milk.findViewById(R.id.view_start));
		assertTrue(host.until(() -> milk.findViewById(R.id.view_warring).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, milk.findViewById(R.id.txt_warring_water_tip).getVisibility());
		assertEquals(View.GONE, milk.findViewById(R.id.txt_warring_milk_tip).getVisibility());
		host.settle(4000);
		assertFalse(popup() != null && popup().isShowing());
		assertEquals("", lastBrew());
	}
}
