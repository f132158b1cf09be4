/*
 * Tests babies end to end, with native graphics so the shared QR image can be rendered and
 * decoded. turn drags a wheel by whole items, and qr reads the code an image view shows. born
 * creates a baby through the biz classes as if on an earlier start, and start launches the app to
 * the main screen. The tests cover adding a baby with a photo and birthday, and editing and
 * deleting from the list. The last covers sharing by QR and a second phone linking, selecting and
 * unlinking the baby.
 */
package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmefen.moodo.activity.AddBabyActivity;
import com.valmefen.moodo.activity.BabyListActivity;
import com.valmefen.moodo.activity.ChangeBabyActivity;
import com.valmefen.moodo.activity.ClipPictureActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.ScanConnectBabyActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UploadFileBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.configs.BroadcastFilters;
import com.valmefen.moodo.database.DataBaseUtil;
import com.valmefen.moodo.multiimageselector.MultiImageSelectorActivity;
import com.valmefen.moodo.utils.DateUtil;
import com.valmefen.moodo.utils.PreferencesUtil;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.BabyApi;

/** The babies: added or edited, listed, changed, shared by QR and linked by a family member's scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyTest {

    /**
     * JUnit builds a new instance per test, so each test starts with its own Host.
     */
    private final Host host = new Host(true);

    /** Drags the wheel by items (positive: to earlier values), as a finger does. */
    private static void turn(View wheel, int items) {
        // Pixels to drag: items * scaledDensity * 36 + 2. At a scaledDensity of 1 that is 38 for
        // one item and -34 for minus one.
        float step = items * wheel.getResources().getDisplayMetrics().scaledDensity * 18 * 2 + 2;
        // All events share one down time, and move and up come a second apart, so the release ends
        // a slow drag rather than a swipe.
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 100 + step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 100 + step, 0));
    }

    /** The QR code that the image view shows, or null while it shows none. */
    private static String qr(ImageView view) {
        // Null while no code is set, which lets the tests wait on qr(view) != null.
        Drawable d = view.getDrawable();
        if (d == null) {
            return null;
        }
        // Renders the drawable at its own size into a bitmap, which Session.qr decodes.
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bitmap));
        return Session.qr(bitmap);
    }

    /** A baby the parent added on an earlier start, with a photo. */
    private static BabyBean born(UserInfoBean parent, String name) throws Exception {
        // The parent is TApplication's user only for the upload and addBaby calls. An empty
        // UserInfoBean takes its place afterwards.
        TApplication.setUserInfoBean(parent);
        ResponseBean photo = new MineBiz().upLoadFile(Session.photoInAlbum(Color.GREEN), "", "no");
        // The raw upload response is turned into an UploadFileBean, whose URL becomes the avatar.
        BaseBean.setResponseObject(photo, UploadFileBean.class);
        BabyBean baby = new BabyBean();
        baby.setNickName(name);
        baby.setSex("1");
        // One year and two months ago; the list test expects the age text 1 year 2 months from
        // this.
        baby.setBirthday(java.time.LocalDate.now().minusYears(1).minusMonths(2).toString());
        baby.setRelations(TApplication.context.getString(R.string.activity_add_baby_father));
        baby.setAvatar(((UploadFileBean) photo.getObject()).getUrl());
        // Returns the server's copy of the baby, which carries its id.
        baby = (BabyBean) new BabyBiz().addBaby(baby).getObject();
        TApplication.setUserInfoBean(new UserInfoBean());
        return baby;
    }

    private MainActivity start() {
        host.launch(WelcomeActivity.class);
        return host.reach(MainActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addBabyWithPhotoAndBirthdayMakesItCurrent() throws Exception {
        Session.signedIn("13900000101", "Mum");
        start();
        // Puts a blue photo in the album before the picker opens. The grid is waited on until it
        // has a second cell, and cell 1 is picked.
        Session.photoInAlbum(Color.BLUE);
        host.click(R.id.main_radio_btn_baby);
        host.click(R.id.btn_add);
        AddBabyActivity add = host.reach(AddBabyActivity.class);
        host.click(R.id.img_portrait);
        MultiImageSelectorActivity album = host.reach(MultiImageSelectorActivity.class);
        GridView grid = album.findViewById(R.id.grid);
        assertTrue(host.until(() -> grid.getCount() > 1));
        grid.performItemClick(null, 1, 1);
        host.reach(ClipPictureActivity.class);
        host.click(R.id.txt_confirm);
        host.reach(AddBabyActivity.class);
        host.click(R.id.radio_btn_female);
        host.click(R.id.radio_btn_mother);
        host.type(R.id.et_name, "Lily");
        // With all but the birthday submit stays off.
        assertFalse(add.findViewById(R.id.view_right).isEnabled());
        View root = add.getWindow().getDecorView();
        // A birthday next year is refused and today's date put in its place.
        host.click(R.id.view_birthday);
        // Turning the year wheel one item toward later values picks next year. That date is
        // refused with the hint toast, and today's date is filled in.
        View sheet = Host.popup(), years = sheet.findViewById(R.id.view_wheel_accurate1);
        turn(years, -1);
        sheet.findViewById(R.id.txt_confirm).performClick();
        assertEquals(add.getString(R.string.activity_add_baby_birthday_hint), Host.toast());
        assertEquals(DateUtil.getDate("yyyy-MM-dd"), text(root, R.id.txt_birthday));
        host.click(R.id.view_birthday);
        turn(years, 2);
        sheet.findViewById(R.id.txt_confirm).performClick();
        String birthday = text(root, R.id.txt_birthday);
        // The accepted birthday must fall in last year.
        assertEquals(Integer.parseInt(DateUtil.getDate("yyyy")) - 1 + "", birthday.substring(0, 4));
        // The birthday picked last turns submit on; without a nickname it is off.
        assertTrue(add.findViewById(R.id.view_right).isEnabled());
        host.type(R.id.et_name, "");
        assertFalse(add.findViewById(R.id.view_right).isEnabled());
        host.type(R.id.et_name, "Lily");
        host.click(R.id.view_right);
        // After submitting, the new baby is current on the main screen, in TApplication, in the
        // local database and on the stub server. The avatar is the uploaded photo's URL.
        MainActivity main = host.reach(MainActivity.class);
        assertTrue(host.until(() -> "Lily".equals(text(main.getWindow().getDecorView(), R.id.txt_baby_nickname))));
        assertEquals("Lily", TApplication.babyBean.getNickName());
        assertEquals("Lily", new DataBaseUtil().getBabyBean().getNickName());
        org.json.JSONObject stored = BabyApi.baby(TApplication.babyBean.getId());
        assertEquals(birthday, stored.getString("birthday"));
        assertTrue(stored.getString("avatar").startsWith("http://203.0.113.2:800/upload/"));
    }

    @Test
    public void babyListEditsABabyAndDeletingTheCurrentOneMovesToTheNext() throws Exception {
        UserInfoBean dad = Session.signedIn("13900000102", "Dad");
        // Two babies from earlier starts; the first added is current after the start.
        BabyBean max = born(dad, "Max"), ben = born(dad, "Ben");
        start();
        assertEquals(max.getId(), TApplication.babyBean.getId());
        host.click(R.id.main_radio_btn_settings);
        host.click(R.id.view_baby);
        BabyListActivity list = host.reach(BabyListActivity.class);
        ListView mine = list.findViewById(R.id.list_my_baby);
        // Both rows are shown; the first row's age comes from the birthday born sets.
        assertTrue(host.until(() -> mine.getChildCount() == 2));
        assertEquals("1 year 2 months", text(mine.getChildAt(0), R.id.txt_baby_age));
        mine.getChildAt(0).findViewById(R.id.txt_action).performClick();
        AddBabyActivity edit = host.reach(AddBabyActivity.class);
        assertEquals("Max", text(edit.getWindow().getDecorView(), R.id.et_name));
        host.type(R.id.et_name, "Maxi");
        host.click(R.id.view_right);
        host.reach(BabyListActivity.class);
        assertTrue(host.until(() -> mine.getChildAt(0) != null && "Maxi".equals(text(mine.getChildAt(0), R.id.txt_nickname))));
        assertEquals("Maxi", TApplication.babyBean.getNickName());
        assertEquals("Maxi", BabyApi.baby(max.getId()).getString("name"));
        // Editing also broadcasts ACTION_GET_BABY_INFO, as recorded by the application shadow.
        assertTrue(shadowOf(list.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> BroadcastFilters.ACTION_GET_BABY_INFO.equals(i.getAction())));

        // Swipes the first row left: down 20 pixels inside the right edge, five moves of 100
        // pixels, up 500 pixels left. Then the first child of the row's second child is tapped,
        // which opens the delete dialog.
        View row = mine.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f, from = mine.getWidth() - 20;
        mine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            mine.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, from - i * 100, y, 0));
        }
        mine.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, from - 500, y, 0));
        ((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(list.getString(R.string.delete_baby_content_dialog), text(Host.popup(), R.id.txt_content));
        Host.popup().findViewById(R.id.txt_confirm).performClick();
        // After confirming, only the other baby is left, the server no longer has the deleted one,
        // and the current baby moves to the one left.
        assertTrue(host.until(() -> mine.getChildCount() == 1));
        assertEquals("Ben", text(mine.getChildAt(0), R.id.txt_nickname));
        assertEquals(null, BabyApi.baby(max.getId()));
        assertEquals(ben.getId(), TApplication.babyBean.getId());
    }

    @Test
    public void aFamilyMemberScansTheSharedQrLinksTheBabyMakesItCurrentAndUnlinksIt() throws Exception {
        UserInfoBean mum = Session.signedIn("13900000103", "Mum");
        BabyBean max = born(mum, "Max");
        start();
        host.click(R.id.main_radio_btn_baby);
        host.click(R.id.txt_baby_moment_scan);
        ScanConnectBabyActivity share = host.reach(ScanConnectBabyActivity.class);
        ImageView code = share.findViewById(R.id.img_scan);
        assertTrue(host.until(() -> qr(code) != null));
        // The share code as drawn; the share response is also cached in preferences under the
        // baby's id and the share path.
        String shareData = qr(code);
        assertTrue(PreferencesUtil.getSpUtil(max.getId(), 0).getSPValue("/api/baby/share_qr", "").contains("url"));

        // Grandma's phone: her own baby first, then Max by the code.
        UserInfoBean grandma = Session.signedIn("13900000104", "Grandma");
        BabyBean zoe = born(grandma, "Zoe");
        // A second Host plays the family member's phone. It starts after Session.signedIn has
        // saved the second user's session.
        Host phone = new Host(true);
        phone.launch(WelcomeActivity.class);
        phone.reach(MainActivity.class);
        phone.click(R.id.main_radio_btn_baby);
        phone.click(R.id.img_baby_left);
        ChangeBabyActivity change = phone.reach(ChangeBabyActivity.class);
        // Each scan here is set up by the moodo.scan.text property. An unknown share text is
        // refused, and the scan screen stays open showing the server's message.
        System.setProperty("moodo.scan.text", "moodo-baby:unknown");
        phone.click(R.id.view_connect_baby);
        phone.reach(CaptureActivity.class);
        assertTrue(phone.until(() -> "This QR code is not a baby's share code".equals(Host.toast())));
        // Going back closes the scan screen. The real share data then links the baby and returns
        // to the change screen.
        phone.back();
        System.setProperty("moodo.scan.text", shareData);
        phone.click(R.id.view_connect_baby);
        phone.reach(ChangeBabyActivity.class);
        ListView linked = change.findViewById(R.id.list_connected_baby);
        // The linked baby shows as one row in the connected section, with its creator.
        assertTrue(phone.until(() -> linked.getChildCount() == 1 && change.findViewById(R.id.view_connected_baby).isShown()));
        assertEquals("Created by Mum", text(linked.getChildAt(0), R.id.txt_baby_creator));
        // Choosing the linked baby and confirming makes it current, and the main screen shows its
        // nickname.
        linked.performItemClick(linked.getChildAt(0), 0, 0);
        phone.click(R.id.view_right);
        MainActivity main = phone.reach(MainActivity.class);
        assertTrue(phone.until(() -> "Max".equals(text(main.getWindow().getDecorView(), R.id.txt_baby_nickname))));

        phone.click(R.id.main_radio_btn_settings);
        phone.click(R.id.view_baby);
        BabyListActivity list = phone.reach(BabyListActivity.class);
        ListView connected = list.findViewById(R.id.list_connected_baby);
        assertTrue(phone.until(() -> connected.getChildCount() == 1));
        // Unlinking from the baby list and confirming makes the family member's own baby current
        // again. The connected section is then hidden.
        connected.getChildAt(0).findViewById(R.id.txt_action).performClick();
        assertEquals(list.getString(R.string.disconnect_baby_content_dialog), text(Host.popup(), R.id.txt_content));
        Host.popup().findViewById(R.id.txt_confirm).performClick();
        assertTrue(phone.until(() -> TApplication.babyBean != null && zoe.getId().equals(TApplication.babyBean.getId())));
        assertFalse(list.viewConnectedBaby.isShown());
    }
}
