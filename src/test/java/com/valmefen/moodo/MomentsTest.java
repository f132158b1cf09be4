/*
 * Robolectric tests that drive the app's baby timeline screens end to end against stub servers.
 * The static helpers seed data on the server before the app starts: they call the biz classes
 * directly with `TApplication.userInfoBean` swapped to the given user, so each test creates its
 * users, babies, moments, comments and machine brews first. Only then does the test call
 * `host.launch(WelcomeActivity.class)`, walk to the baby tab and check lists, toasts and dialogs.
 * Views load from the network asynchronously, so nearly every check goes through `host.until` and
 * only reads a row once it has been found.
 */
package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valmefen.moodo.activity.AddBabyActivity;
import com.valmefen.moodo.activity.BabyGrowingDataActivity;
import com.valmefen.moodo.activity.ImageBrowseActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.MessageCenterActivity;
import com.valmefen.moodo.activity.MomentDetailActivity;
import com.valmefen.moodo.activity.SendMomentPhotoActivity;
import com.valmefen.moodo.activity.SharePasswordActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valmefen.moodo.bean.BabyBean;
import com.valmefen.moodo.bean.BabyMomentBean;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.ShareBean;
import com.valmefen.moodo.bean.UploadFileBean;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.BabyBiz;
import com.valmefen.moodo.biz.BaseBiz;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.biz.MomentBiz;
import com.valmefen.moodo.configs.ConfigFile;
import com.valmefen.moodo.multiimageselector.MultiImageSelectorActivity;
import com.valmefen.moodo.utils.ShareDialogUtil;
import com.valmefen.moodo.widget.ImageBrowseViewpager;
import com.valmefen.moodo.widget.pullview.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import uk.co.senab.photoview.PhotoView;

/** The baby's timeline: moments paged, photos posted, a moment's comments and likes, the message center and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsTest {

    /**
     * Each test method runs on a new instance under JUnit 4, so each starts with a fresh Host. The
     * aCommentAndALike test replaces it midway to model a second start of the app.
     */
    private Host host = new Host(true);

    /** Runs the calls as the user makes them on a phone of their own. */
    private static <T> T as(UserInfoBean user, Callable<T> calls) throws Exception {
        // The app-wide current user is saved so the finally block can put it back even when a call
        // throws. Otherwise the signed-in user the app reads later would be left as whoever the
        // seeding ran as.
        UserInfoBean here = TApplication.userInfoBean;
        TApplication.userInfoBean = user;
        try {
            return calls.call();
        } finally {
            TApplication.userInfoBean = here;
        }
    }

    /** A photo moment posted on an earlier start, with a photo of each colour. */
    private static BabyMomentBean moment(UserInfoBean user, String babyId, String message, int... colors) throws Exception {
        // Each colour is uploaded as its own photo, then one moment is posted that lists all the
        // uploaded URLs. Type 2 is used for photo moments here; the video test posts type 3.
        return as(user, () -> {
            StringBuilder urls = new StringBuilder();
            for (int color : colors) {
                ResponseBean up = new MineBiz().upLoadFile(Session.photoInAlbum(color), "", "no");
                // The upload reply is converted to an UploadFileBean by setResponseObject before
                // getObject is cast, so the cast below depends on this step.
                BaseBean.setResponseObject(up, UploadFileBean.class);
                // A comma goes in only before the second and later URLs. For colours RED and BLUE
                // the path becomes "url1,url2", with no leading or trailing comma.
                urls.append(urls.length() > 0 ? "," : "").append(((UploadFileBean) up.getObject()).getUrl());
            }
            BabyMomentBean m = new BabyMomentBean();
            m.setBabyId(babyId);
            m.setMessage(message);
            m.setType(2);
            m.setImagePath(urls.toString());
            // The returned bean carries the server-given id, which the tests use to comment on or
            // interact with this moment.
            return (BabyMomentBean) new MomentBiz().addBabyMoment(m).getObject();
        });
    }

    /** The family member scans the baby's share QR, as the parent's phone shows it, and is linked. */
    private static void link(UserInfoBean parent, BabyBean baby, UserInfoBean member) throws Exception {
        // The QR request's object is a JSON string with a "url" field. The image at that URL is
        // downloaded as the parent's phone would show it, and its payload is then read by
        // Session.qr.
        String url = new JSONObject((String) as(parent, () -> new BabyBiz().getBabyQr(baby.getId()).getObject())).getString("url");
        String data = Session.qr(BitmapFactory.decodeStream(new URL(url).openStream()));
        // The bind runs as the member, so it is the member's account that gets linked to the baby.
        // The test fails here if the server reports anything other than success.
        assertTrue(BaseBiz.checkSuccess(as(member, () -> new BabyBiz().bindLinkBaby(data))));
    }

    /** The page that the link in the share sheet shown last opens, with the query given. */
    private String sharedPage(String query) throws Exception {
        // Requiring share_grid in the dialog makes sure the latest dialog is the share sheet, not
        // some other dialog opened earlier.
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.share_grid) != null));
        // The cancel button's listener is an inner-class instance, and its this$0 field holds the
        // enclosing ShareDialogUtil. The shareBean read from that object gives the link exactly as
        // the sheet would share it.
        Object cancel = shadowOf((View) ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel)).getOnClickListener();
        Field sheet = cancel.getClass().getDeclaredField("this$0"), bean = ShareDialogUtil.class.getDeclaredField("shareBean");
        sheet.setAccessible(true);
        bean.setAccessible(true);
        String url = ((ShareBean) bean.get(sheet.get(cancel))).getContentUrl();
        // The query is appended as is, so callers pass "" or a string starting with "?". The whole
        // body is read as UTF-8, and the stream closes when the block ends.
        try (InputStream in = new URL(url + query).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The machine's cloud tells of a finished brew, as the machine does. */
    private static void brewed(String did, String kind, int ml) throws Exception {
        // Writing a body after setDoOutput makes this a POST to the stub cloud.
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.1:805/api/device/brew").openConnection();
        c.setDoOutput(true);
        // The values are joined without URL encoding, for example
        // "did=machine-7&kind=milk&ml=180". They therefore must not contain '&' or '='.
        c.getOutputStream().write(("did=" + did + "&kind=" + kind + "&ml=" + ml).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** The baby tab of the main screen: its moments list. */
    private ListView timeline() {
        // The main screen must be on top before the baby tab radio button can be clicked.
        host.reach(MainActivity.class);
        host.click(R.id.main_radio_btn_baby);
        // The inner ListView is returned, not the pull wrapper. Its count includes the header: a
        // baby with one moment and no message row gives a count of 2.
        return ((PullToRefreshListView) host.top().findViewById(R.id.list_moment)).getRefreshableView();
    }

    /** The shown row of the list whose view holds the id (the first when several do). */
    private static View row(ListView list, int id) {
        // Only rows currently laid out are searched, not every adapter item, so a row scrolled off
        // screen is not found. The method returns null when no shown row matches.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(id) != null)
                return list.getChildAt(i);
        return null;
    }

    /** A finger dragging over the view by dy and lifting. */
    private void drag(View view, int dy) {
        // The finger starts at the view's centre and moves in ten equal steps. With dy = -600 it
        // moves up 60 px per step and lifts 600 px higher, a pull-up; a positive dy pulls down.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + dy, 0));
        // The settle lets the pull view finish reacting to the lifted finger before the caller
        // checks anything.
        host.settle(0);
    }

    /** Taps the view of the id in the first shown row of the list that holds one. */
    private static void tap(ListView list, int id) {
        // This throws NullPointerException if no shown row holds the id, so callers first wait
        // until row finds one.
        row(list, id).findViewById(id).performClick();
    }

    private static String text(View view, int id) {
        // The view found must be a TextView, or the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the view of the id on the top screen. */
    private String text(int id) {
        // The whole decor view of the top activity is searched, so ids inside list rows match too.
        return text(host.top().getWindow().getDecorView(), id);
    }

    @Test
    public void withoutABabyTheTimelineOffersToAddOrLinkOne() throws Exception {
        // The user is signed in with no baby added, which is what puts the add-or-link view on the
        // timeline.
        Session.signedIn("13900001106", "Mum");
        host.launch(WelcomeActivity.class);
        timeline();
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.view_add_baby).getVisibility());
        assertEquals(View.GONE, host.top().findViewById(R.id.view_baby_main).getVisibility());
        host.click(R.id.btn_add);
        // The add button is expected to open AddBabyActivity, and Back returns to the main screen.
        host.reach(AddBabyActivity.class);
        host.back();
        host.reach(MainActivity.class);
        host.click(R.id.btn_connect);
        // The link button opens the QR capture screen, the same kind of share QR that the link
        // helper reads.
        host.reach(CaptureActivity.class);
    }

    @Test
    public void theTimelineShowsTodaysBrewsLeadsWithAPostedPhotoAndPagesAndRefreshes() throws Exception {
        // Eleven moments are seeded before launch, each with its own photo colour. Red runs 20 to
        // 220, inside the 0..255 range.
        UserInfoBean mum = Session.signedIn("13900001107", "Mum");
        BabyBean lily = Session.babyAdded(mum, "Lily", "2024-01-01");
        for (int i = 1; i <= 11; i++)
            moment(mum, lily.getId(), "day " + i, Color.rgb(20 * i, 100, 200));
        // The machine bound to Lily made two bottles of milk and one of water today.
        as(mum, () -> new BabyBiz().babyBindDevice(lily.getId(), "machine-7"));
        // All three brews go to the device id bound just above, so they count toward Lily.
        brewed("machine-7", "milk", 180);
        brewed("machine-7", "water", 120);
        brewed("machine-7", "milk", 150);
        // A green photo is put in the album now, so the picker has something to offer when the
        // camera button is used later.
        Session.photoInAlbum(Color.GREEN);
        host.launch(WelcomeActivity.class);
        ListView list = timeline();
        // The first load gives 11 list items. After the pull-up at the end it reaches 14.
        assertTrue(host.until(() -> list.getCount() == 11));
        assertEquals("Lily", text(R.id.txt_baby_nickname));
        // The header totals all that the machine made for Lily.
        assertTrue(host.until(() -> text(R.id.txt_milk_count).equals("0.33L") && text(R.id.txt_water_count).equals("0.12L")));
        // The two milk brews are 180 + 150 = 330 ml, shown in the header as 0.33L and here with a
        // plural "bottles". The single 120 ml water brew is 0.12L with "bottle".
        assertEquals("Milk today: 330 ml in 2 bottles", text(row(list, R.id.view_milk_content), R.id.txt_content));
        assertEquals("Water today: 120 ml in 1 bottle", text(row(list, R.id.view_water_content), R.id.txt_content));
        // Pulled up at the end, the next page follows.
        PullToRefreshListView pull = host.top().findViewById(R.id.list_moment);
        // Selecting the last item puts the list at its end, where a pull-up asks for the next
        // page.
        list.setSelection(list.getCount() - 1);
        host.settle(0);
        drag(pull, -600);
        assertTrue(host.until(() -> list.getCount() == 14));
        // Back from the milk records, the timeline loads again all that it showed, with what is new, no row twice.
        moment(mum, lily.getId(), "Bath time", Color.CYAN);
        // The new moment exists only on the server, so the list can show it only after a reload.
        list.setSelection(0);
        host.settle(0);
        tap(list, R.id.view_milk_content);
        host.reach(BabyGrowingDataActivity.class);
        host.watch(1000);
        host.back();
        host.reach(MainActivity.class);
        assertTrue(host.until(() -> row(list, R.id.view_photo_content) != null
                && "Bath time".equals(text(row(list, R.id.view_photo_content), R.id.txt_content))));
        // 14 items before, plus the new moment, gives 15. Any row loaded twice would raise the
        // count.
        assertEquals(15, list.getCount());
        // The camera button: photos picked in the album, a few words, sent; the post leads the list.
        host.click(R.id.img_baby_right);
        MultiImageSelectorActivity album = host.reach(MultiImageSelectorActivity.class);
        GridView photos = album.findViewById(R.id.grid);
        assertTrue(host.until(() -> photos.getCount() > 1));
        // The album item at position 1 is picked. The post screen then shows 2 grid items.
        photos.performItemClick(null, 1, 1);
        host.click(R.id.view_right);
        SendMomentPhotoActivity post = host.reach(SendMomentPhotoActivity.class);
        assertEquals(2, ((GridView) post.findViewById(R.id.grid_photos)).getCount());
        host.type(R.id.et_content, "First steps");
        host.click(R.id.view_right);
        host.reach(MainActivity.class);
        // The toast is read right after reaching the main screen, so it must already have been
        // shown by then.
        assertEquals("Posted", ShadowToast.getTextOfLatestToast());
        assertTrue(host.until(() -> row(list, R.id.view_photo_content) != null
                && "First steps".equals(text(row(list, R.id.view_photo_content), R.id.txt_content))));
        // 15 + 1 posted moment = 16.
        assertEquals(16, list.getCount());
        // Pulled down, all that is shown is loaded again, with what is new.
        moment(mum, lily.getId(), "Nap", Color.MAGENTA);
        // The list must be at its top for a downward drag to act as a pull-to-refresh.
        list.setSelection(0);
        host.settle(0);
        drag(pull, 600);
        // 16 + the "Nap" moment seeded on the server = 17.
        assertTrue(host.until(() -> list.getCount() == 17));
        assertTrue(host.until(() -> row(list, R.id.view_photo_content) != null
                && "Nap".equals(text(row(list, R.id.view_photo_content), R.id.txt_content))));
    }

    @Test
    public void momentDetailPagesCommentsTakesANewOneAndLikesAndSavesAPhoto() throws Exception {
        UserInfoBean mum = Session.signedIn("13900001102", "Mum");
        BabyBean lily = Session.babyAdded(mum, "Lily", "2024-01-01");
        BabyMomentBean park = moment(mum, lily.getId(), "In the park", Color.RED, Color.BLUE);
        for (int i = 1; i <= 7; i++) {
            String text = "comment " + i;
            // The text is copied into a fresh local each round so the lambda can capture it. The
            // seven comments span two pages of the detail list.
            as(mum, () -> new MomentBiz().addMomentComment(park.getId(), text, ""));
        }
        host.launch(WelcomeActivity.class);
        ListView list = timeline();
        assertTrue(host.until(() -> row(list, R.id.view_photo_content) != null));
        tap(list, R.id.view_photo_content);
        MomentDetailActivity detail = host.reach(MomentDetailActivity.class);
        ListView comments = detail.findViewById(R.id.list_view);
        // Five of the seven comments come on the first page. The rest come only with the pull-up
        // below.
        assertTrue(host.until(() -> comments.getCount() == 5 && text(R.id.txt_content).equals("In the park")));
        // Pulled up at the end offline, the next page of comments fails; pulled up again, it follows.
        ScrollView scroll = (ScrollView) comments.getParent().getParent();
        // The comments list sits two levels inside this ScrollView. Scrolling it fully down puts
        // the pull view at its end so a drag up asks for more.
        scroll.fullScroll(View.FOCUS_DOWN);
        host.settle(500);
        // The pull made inside this block must end in the "Network error" toast. The next pull,
        // outside it, must then load the remaining 2 comments.
        Session.offline(() -> {
            drag(detail.findViewById(R.id.view_pullrefresh), -600);
            assertTrue(host.until(() -> "Network error".equals(ShadowToast.getTextOfLatestToast())));
        });
        host.settle(500);
        drag(detail.findViewById(R.id.view_pullrefresh), -600);
        assertTrue(host.until(() -> comments.getCount() == 7));
        // The send button shows only once there is text; blank text is refused by the server.
        View send = detail.findViewById(R.id.details_linear_send);
        assertEquals(View.GONE, send.getVisibility());
        host.type(R.id.details_edit_content, "  ");
        host.click(R.id.details_txt_send_content);
        assertTrue(host.until(() -> "Please write a comment".equals(ShadowToast.getTextOfLatestToast())));
        host.type(R.id.details_edit_content, "Lovely");
        assertEquals(View.VISIBLE, send.getVisibility());
        host.click(R.id.details_txt_send_content);
        // The new comment is appended as the eighth row, index 7, after the seven loaded ones.
        // Sending also clears the edit box.
        assertTrue(host.until(() -> comments.getCount() == 8 && comments.getChildAt(7) != null));
        assertEquals("Lovely", text(comments.getChildAt(7), R.id.txt_content));
        assertEquals("", text(R.id.details_edit_content));
        // A like, then the same like again takes it back.
        GridView likes = detail.findViewById(R.id.grid_view);
        // Each round opens the praise popup and taps the same like. The first round must give 1
        // like and the second 0.
        for (int count : new int[] { 1, 0 }) {
            host.click(R.id.details_img_add_praise);
            Host.popup().findViewById(R.id.img_praise).performClick();
            assertTrue(host.until(() -> likes.getCount() == count));
        }
        // The photos full screen, paged; the one shown is saved to the photo folder.
        host.click(R.id.img_cover_photo);
        // The cover opens the two photos of the moment, one dot each.
        ImageBrowseActivity browse = host.reach(ImageBrowseActivity.class);
        ViewGroup dots = browse.findViewById(R.id.view_dot);
        assertEquals(2, dots.getChildCount());
        ((ImageBrowseViewpager) browse.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The settle lets the page change update the dots. Then only the dot of page 1 is enabled.
        host.settle(0);
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        host.click(R.id.img_more);
        Host.popup().findViewById(R.id.item_btn_select_photo).performClick();
        // The toast gives the saved file's path after "Saved to ", and it must lie in the app's
        // photo folder.
        assertTrue(host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to " + ConfigFile.PATH_PHOTOS)));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length()));
        // A blue pixel shows the saved file is the second photo, the one on the page shown, not
        // the first, which is red.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(saved.getPath()).getPixel(0, 0));
    }

    @Test
    public void aCommentAndALikeByOneParentReachTheOthersMessageCenter() throws Exception {
        UserInfoBean mum = Session.signedIn("13900001103", "Mum");
        BabyBean lily = Session.babyAdded(mum, "Lily", "2024-01-01");
        BabyMomentBean home = moment(mum, lily.getId(), "At home", Color.GREEN);
        moment(mum, lily.getId(), "In the park", Color.RED);
        UserInfoBean dad = Session.signedIn("13900001104", "Dad");
        link(mum, lily, dad);
        // Ten comments on "At home" plus Dad's comment and hug on "In the park" make the 12
        // notices Mum is later told of.
        for (int i = 1; i <= 10; i++) {
            String text = "comment " + i;
            as(dad, () -> new MomentBiz().addMomentComment(home.getId(), text, ""));
        }
        // On his phone Dad comments on the moment in the park and hugs it.
        host.launch(WelcomeActivity.class);
        ListView list = timeline();
        assertTrue(host.until(() -> row(list, R.id.img_comment) != null));
        // The first shown row with a comment button belongs to "In the park", the moment posted
        // last, as the wait below confirms.
        tap(list, R.id.img_comment);
        MomentDetailActivity detail = host.reach(MomentDetailActivity.class);
        // He waits for the moment to show before he writes: a first page of comments that came later would replace his.
        assertTrue(host.until(() -> text(R.id.txt_content).equals("In the park")));
        host.type(R.id.details_edit_content, "So cute");
        host.click(R.id.details_txt_send_content);
        ListView comments = detail.findViewById(R.id.list_view);
        assertTrue(host.until(() -> comments.getCount() == 1));
        host.click(R.id.details_img_add_praise);
        Host.popup().findViewById(R.id.img_hug).performClick();
        assertTrue(host.until(() -> ((GridView) detail.findViewById(R.id.grid_view)).getCount() == 1));
        // The app is ended and a new Host made, so Mum's check starts from a fresh launch, not
        // from Dad's screens.
        host.end();
        // Mum's next start: the timeline tells of the new messages, the center lists them by pages.
        Session.signedIn("13900001103", "Mum");
        host = new Host(true);
        host.launch(WelcomeActivity.class);
        ListView mine = timeline();
        assertTrue(host.until(() -> row(mine, R.id.txt_message_count) != null));
        // 12 = the 10 seeded comments + "So cute" + the hug.
        assertEquals("12", text(row(mine, R.id.txt_message_count), R.id.txt_message_count));
        tap(mine, R.id.view_message_content);
        MessageCenterActivity center = host.reach(MessageCenterActivity.class);
        ListView notices = ((PullToRefreshListView) center.findViewById(R.id.list_message)).getRefreshableView();
        // Ten notices make the first page, newest first: the hug at index 0, then Dad's comment.
        assertTrue(host.until(() -> notices.getCount() == 10 && notices.getChildAt(1) != null));
        assertEquals("Dad", text(notices.getChildAt(0), R.id.txt_nickname));
        assertEquals("sent a hug", text(notices.getChildAt(0), R.id.txt_content));
        assertEquals("So cute", text(notices.getChildAt(1), R.id.txt_content));
        // A notice opens its moment and is read.
        notices.performItemClick(notices.getChildAt(1), 1, 1);
        // Opening the notice at position 1, Dad's comment, is expected to show its moment and mark
        // that notice read.
        MomentDetailActivity opened = host.reach(MomentDetailActivity.class);
        ListView thread = opened.findViewById(R.id.list_view);
        assertTrue(host.until(() -> thread.getCount() == 1 && text(R.id.txt_content).equals("In the park")));
        // Mum answers Dad's comment.
        thread.getChildAt(0).performClick();
        host.type(R.id.details_edit_content, "Thanks");
        host.click(R.id.details_txt_send_content);
        assertTrue(host.until(() -> thread.getCount() == 2 && thread.getChildAt(1) != null));
        // Tapping Dad's comment row first makes the reply go to him. The row then shows
        // "Reply@Dad:" before the text.
        assertEquals("Reply@Dad:Thanks", text(thread.getChildAt(1), R.id.txt_content));
        host.back();
        host.reach(MessageCenterActivity.class);
        // With one notice read, 11 remain. The reloaded first page is full at 10, and the read
        // comment is no longer second.
        assertTrue(host.until(() -> notices.getCount() == 10 && notices.getChildAt(1) != null
                && !"So cute".equals(text(notices.getChildAt(1), R.id.txt_content))));
        // Selecting the tenth notice brings the end of the list into view, where a pull-up asks
        // for the next page.
        notices.setSelection(9);
        host.settle(0);
        // Pulled up offline, the next page fails and the list springs back; pulled up again, it follows.
        PullToRefreshListView pull = center.findViewById(R.id.list_message);
        Session.offline(() -> {
            drag(pull, -600);
            assertTrue(host.until(() -> "Network error".equals(ShadowToast.getTextOfLatestToast())));
        });
        // A scroll of 0 means the pull view has returned to rest after the failed load.
        assertEquals(0, pull.getScrollY());
        drag(pull, -600);
        // Of the 11 unread notices, the second page adds the one not on the first: 10 + 1 = 11.
        assertTrue(host.until(() -> notices.getCount() == 11));
        // With the second page shown, the hug is opened and read: back in the center it is gone, no notice twice.
        notices.setSelection(0);
        host.settle(0);
        // Position 0 is the hug notice, now read while the second page is loaded.
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        host.reach(MomentDetailActivity.class);
        assertTrue(host.until(() -> text(R.id.txt_content).equals("In the park")));
        host.back();
        host.reach(MessageCenterActivity.class);
        // 10 notices remain after the hug is read, and the reload must show exactly them, none
        // repeated from the second page.
        assertTrue(host.until(() -> notices.getCount() == 10 && notices.getChildAt(0) != null
                && !"sent a hug".equals(text(notices.getChildAt(0), R.id.txt_content))));
        host.back();
        host.reach(MainActivity.class);
        // The count on the timeline falls from 12 to 10, one less for each notice read.
        assertTrue(host.until(() -> row(mine, R.id.txt_message_count) != null
                && "10".equals(text(row(mine, R.id.txt_message_count), R.id.txt_message_count))));
    }

    @Test
    public void thePhotosToPostZoomAfterAPageChangeAndTheFirstOfTwoIsDeleted() throws Exception {
        Session.babyAdded(Session.signedIn("13900001110", "Mum"), "Lily", "2024-01-01");
        Session.photoInAlbum(Color.RED);
        Session.photoInAlbum(Color.BLUE);
        host.launch(WelcomeActivity.class);
        timeline();
        host.click(R.id.img_baby_right);
        GridView album = host.reach(MultiImageSelectorActivity.class).findViewById(R.id.grid);
        assertTrue(host.until(() -> album.getCount() > 2));
        album.performItemClick(null, 1, 1);
        album.performItemClick(null, 2, 2);
        host.click(R.id.view_right);
        GridView photos = host.reach(SendMomentPhotoActivity.class).findViewById(R.id.grid_photos);
        photos.performItemClick(null, 0, 0);
        ImageBrowseViewpager pager = host.reach(ImageBrowseActivity.class).findViewById(R.id.view_pager);
        // The title counts from 1, so the first of the two photos shows as "1/2".
        assertEquals("1/2", text(R.id.txt_title));
        // On the second photo a double tap zooms it.
        pager.setCurrentItem(1);
        host.settle(0);
        PhotoView second = (PhotoView) pager.getChildAt(1);
        assertTrue(host.until(() -> second.getDrawable() != null));
        float x = second.getWidth() / 2f, y = second.getHeight() / 2f;
        // Unlike drag, these events carry real uptime timestamps. The two taps, 100 ms apart, must
        // register as a double tap.
        long t = android.os.SystemClock.uptimeMillis();
        for (long at : new long[] { t, t + 100 }) {
            second.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            second.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // The drawable must have loaded before the taps can zoom the photo. A scale above 1.5
        // shows the zoom took effect.
        assertTrue(host.until(() -> second.getScale() > 1.5f));
        // Back on the first, it is deleted: the second is 1 of 1.
        pager.setCurrentItem(0);
        host.settle(0);
        host.click(R.id.view_right);
        // In this popup the item with the take-photo id deletes the photo shown, which is the
        // first.
        Host.popup().findViewById(R.id.item_btn_take_photo).performClick();
        // One photo is left, so the title becomes "1/1".
        assertEquals("1/1", text(R.id.txt_title));
        host.click(R.id.view_left);
        host.reach(SendMomentPhotoActivity.class);
        // With one of the two photos removed, the post grid holds 2 items, the count the post
        // screen showed for a single picked photo in the timeline test.
        assertEquals(2, photos.getCount());
    }

    @Test
    public void noticesReadBeyondTheCountTheTimelineShowedLeaveItWithoutTheMessageRow() throws Exception {
        UserInfoBean mum = Session.signedIn("13900002801", "Mum");
        BabyBean lily = Session.babyAdded(mum, "Lily", "2024-01-01");
        BabyMomentBean home = moment(mum, lily.getId(), "At home", Color.GREEN);
        UserInfoBean dad = Session.signedIn("13900002802", "Dad");
        link(mum, lily, dad);
        as(dad, () -> new MomentBiz().addMomentComment(home.getId(), "Hello", ""));
        Session.signedIn("13900002801", "Mum");
        host.launch(WelcomeActivity.class);
        ListView list = timeline();
        assertTrue(host.until(() -> row(list, R.id.txt_message_count) != null));
        // Only Dad's first comment exists when the timeline loads, so the row says 1.
        assertEquals("1", text(row(list, R.id.txt_message_count), R.id.txt_message_count));
        // Dad comments again while Mum looks at the timeline; she reads both notices.
        as(dad, () -> new MomentBiz().addMomentComment(home.getId(), "Again", ""));
        // The second comment exists only on the server, so the message center loads 2 notices
        // while the timeline still holds a count of 1.
        tap(list, R.id.view_message_content);
        MessageCenterActivity center = host.reach(MessageCenterActivity.class);
        ListView notices = ((PullToRefreshListView) center.findViewById(R.id.list_message)).getRefreshableView();
        // Each round waits for the unread count, 2 then 1, opens the first notice, and returns.
        // Reading one must take one notice off the list.
        for (int unread = 2; unread > 0; unread--) {
            // A copy of the loop counter, since the lambda can only capture an effectively final
            // value.
            int shown = unread;
            assertTrue(host.until(() -> notices.getCount() == shown && notices.getChildAt(0) != null));
            notices.performItemClick(notices.getChildAt(0), 0, 0);
            host.reach(MomentDetailActivity.class);
            assertTrue(host.until(() -> text(R.id.txt_content).equals("At home")));
            host.back();
            host.reach(MessageCenterActivity.class);
        }
        assertTrue(host.until(() -> notices.getCount() == 0));
        host.back();
        host.reach(MainActivity.class);
        // The header and the one moment, with no message row.
        assertTrue(host.until(() -> list.getCount() == 2 && row(list, R.id.view_photo_content) != null));
        // Reading 2 notices when the timeline counted 1 must remove the message row, not leave a
        // row with a count below zero.
        assertEquals(null, row(list, R.id.txt_message_count));
    }

    @Test
    public void backOfflineTheTimelineShowsItsMomentsOnce() throws Exception {
        UserInfoBean mum = Session.signedIn("13900002803", "Mum");
        BabyBean lily = Session.babyAdded(mum, "Lily", "2024-01-01");
        moment(mum, lily.getId(), "At home", Color.GREEN);
        moment(mum, lily.getId(), "In the park", Color.RED);
        host.launch(WelcomeActivity.class);
        ListView list = timeline();
        // 3 = the header + the two moments.
        assertTrue(host.until(() -> list.getCount() == 3));
        host.click(R.id.img_baby_right);
        host.reach(MultiImageSelectorActivity.class);
        host.back();
        // Backing out of the album lands on the post screen, and Back from there returns to the
        // timeline.
        host.reach(SendMomentPhotoActivity.class);
        Session.offline(() -> {
            // The toast count is taken before going back, so only toasts from the failed reloads
            // are counted.
            int toasts = ShadowToast.shownToastCount();
            host.back();
            host.reach(MainActivity.class);
            // The baby's details and the moments fail to load again; the moments kept from the last load show once.
            assertTrue(host.until(() -> ShadowToast.shownToastCount() >= toasts + 2));
            // The list keeps the same 3 items. A reload that added the kept moments again would
            // raise the count.
            assertEquals(3, list.getCount());
        });
    }

    @Test
    public void aMomentLeftBeforeItsDetailArrivesKeepsTheAppRunning() throws Exception {
        UserInfoBean mum = Session.signedIn("13900002804", "Mum");
        BabyMomentBean park = moment(mum, Session.babyAdded(mum, "Lily", "2024-01-01").getId(), "In the park", Color.RED);
        host.launch(WelcomeActivity.class);
        ListView list = timeline();
        assertTrue(host.until(() -> row(list, R.id.view_photo_content) != null));
        tap(list, R.id.view_photo_content);
        host.reach(MomentDetailActivity.class);
        assertTrue(host.until(() -> text(R.id.txt_content).equals("In the park")));
        host.back();
        host.reach(MainActivity.class);
        // This runs as Mum on the moment just opened. The detail request made in the block below
        // then carries her hug in its reply.
        as(mum, () -> new MomentBiz().addMomentInteractive(park.getId(), "3"));
        // The server is slow (it answers no request meanwhile): she opens the moment, sees it as kept, and goes back.
        MomentDetailActivity detail;
        // The detail screen is held in a variable declared outside the block, so its views can
        // still be checked after the screen has closed.
        synchronized (StubServer.class) {
            tap(list, R.id.view_photo_content);
            detail = host.reach(MomentDetailActivity.class);
            assertTrue(host.until(() -> text(R.id.txt_content).equals("In the park")));
            host.back();
            host.reach(MainActivity.class);
        }
        // The moment's reply, her hug in it, reaches the closed screen without ending the app.
        android.widget.ImageView hug = detail.findViewById(R.id.details_img_add_praise);
        // The drawable is captured before the reply arrives, so a change proves the late reply was
        // applied to the closed screen.
        android.graphics.drawable.Drawable kept = hug.getDrawable();
        // Once the lock is released the waiting reply comes in. This check, and the test finishing
        // without the app crashing, show it was handled.
        assertTrue(host.until(() -> hug.getDrawable() != kept));
    }

    @Test
    public void theTimelineSharedInPublicOrBehindAQuestionAndOneMomentShared() throws Exception {
        UserInfoBean mum = Session.signedIn("13900001105", "Mum");
        BabyBean lily = Session.babyAdded(mum, "Lily", "2024-01-01");
        moment(mum, lily.getId(), "In the park", Color.RED);
        host.launch(WelcomeActivity.class);
        ListView list = timeline();
        assertTrue(host.until(() -> row(list, R.id.img_share) != null));
        // In public: the link opens the timeline's page.
        host.click(R.id.txt_baby_moment_share);
        // In the share popup the select-photo item is the public choice.
        Host.popup().findViewById(R.id.item_btn_select_photo).performClick();
        // The page is fetched with no query, and the moment's text shows openly.
        assertTrue(sharedPage("").contains("<p>In the park</p>"));
        ShadowDialog.getLatestDialog().dismiss();
        // In private: a question picked and answered guards the page.
        host.click(R.id.txt_baby_moment_share);
        // The take-photo item in the same popup is the private choice, which opens the question
        // screen.
        Host.popup().findViewById(R.id.item_btn_take_photo).performClick();
        SharePasswordActivity secret = host.reach(SharePasswordActivity.class);
        host.type(R.id.et_answer, "Rex");
        // An answer alone is not enough: the save button stays disabled until a question is
        // picked.
        assertFalse(secret.findViewById(R.id.view_right).isEnabled());
        host.click(R.id.view_select_question);
        ListView questions = secret.findViewById(R.id.list_view);
        // The first listed question is picked. The locked page shows its text.
        questions.performItemClick(questions.getChildAt(0), 0, 0);
        host.click(R.id.view_right);
        String locked = sharedPage("");
        assertTrue(locked.contains("What is the baby's nickname?"));
        assertFalse(locked.contains("In the park"));
        // A wrong answer in the query still hides the moment. Only "Rex", the answer typed
        // earlier, reveals it.
        assertFalse(sharedPage("?answer=Max").contains("In the park"));
        assertTrue(sharedPage("?answer=Rex").contains("In the park"));
        ShadowDialog.getLatestDialog().dismiss();
        host.back();
        // One moment, from its row.
        host.reach(MainActivity.class);
        tap(list, R.id.img_share);
        // A single moment's page carries its photo as an image served from the upload host.
        assertTrue(sharedPage("").contains("<img src=\"http://203.0.113.2:800/upload/"));
    }

    @Test
    public void aVideoMomentHasARowOfItsOwnInTheTimeline() throws Exception {
        UserInfoBean mum = Session.signedIn("13900002701", "Mum");
        BabyBean lily = Session.babyAdded(mum, "Lily", "2024-01-01");
        moment(mum, lily.getId(), "In the park", Color.RED);
        as(mum, () -> {
            BabyMomentBean video = new BabyMomentBean();
            video.setBabyId(lily.getId());
            video.setMessage("First bath");
            // The video moment has no image path, unlike the photo moments made by moment.
            video.setType(3);
            return new MomentBiz().addBabyMoment(video);
        });
        host.launch(WelcomeActivity.class);
        ListView list = timeline();
        // 3 = the header + the photo moment + the video moment, all laid out at once.
        assertTrue(host.until(() -> list.getCount() == 3 && list.getChildCount() == 3 && row(list, R.id.view_photo_content) != null));
        // Child 1, the first moment row after the header, is the video posted last. It must use a
        // row layout without the photo content view.
        assertEquals(null, list.getChildAt(1).findViewById(R.id.view_photo_content));
        assertEquals("In the park", text(row(list, R.id.view_photo_content), R.id.txt_content));
    }
}
