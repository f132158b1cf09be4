/*
 * Tests the articles tab against the stub server. The first test opens the tab and checks the
 * first page and the newest article's page, URL and share sheet. It then pages on by pull-up,
 * refreshes by pull-down and checks how a refresh fails once the token is signed out. The second
 * test calls InformationBiz directly for categories, one category's page and an article's detail.
 */
package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.valmefen.moodo.activity.InformationDetailActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valmefen.moodo.bean.InformationBean;
import com.valmefen.moodo.biz.InformationBiz;
import com.valmefen.moodo.biz.MineBiz;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * The bean behind a row, read from the adapter, not from the row's views.
     */
    private static InformationBean item(ListView list, int position) {
        return (InformationBean) list.getAdapter().getItem(position);
    }

    @Test
    public void theArticlesTabPagesRefreshesAndOpensAnArticle() throws Exception {
        Session.signedIn("13800000013", "Ann");
        Host host = new Host(true);
        host.launch(WelcomeActivity.class);
        host.reach(MainActivity.class);
        host.click(R.id.main_radio_btn_information);
        ListView list = host.top().findViewById(android.R.id.list);
        // The first page holds 10 articles, newest first.
        assertTrue(host.until(() -> list.getAdapter().getCount() == 10));
        InformationBean newest = item(list, 0);
        assertEquals("First solid foods", newest.getTitle());
        // The read count is kept as text and compared after the refresh below.
        String reads = newest.getBrowse();

        list.performItemClick(list.getChildAt(0), 0, 0);
        host.reach(InformationDetailActivity.class);
        // The detail screen loads the article's URL with source=app appended, as the WebView
        // shadow records.
        assertEquals(newest.getUrl() + "?source=app", shadowOf((WebView) host.top().findViewById(R.id.web_desc)).getLastLoadedUrl());
        assertTrue(host.page(R.id.web_desc).contains("<h1>First solid foods</h1>"));
        host.click(R.id.img_right);
        // The share button opens a dialog; tapping its first platform shows the share_start toast.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView platforms = sheet.findViewById(R.id.share_grid);
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);
        // A zero-millisecond settle still runs the work already posted, so the toast exists when
        // read.
        host.settle(0);
        assertEquals(host.top().getString(R.string.share_start), Host.toast());
        host.click(R.id.img_left);
        host.reach(MainActivity.class);

        // The end of the list, then a pull up: the next page; back at the top, a pull down
        // reloads every page loaded so far, with the read just counted.
        host.drag(R.id.list_information, -3000);
        // The first drag reaches the end of the list and the second pulls up for the next page.
        // Ten plus two gives 12, and the oldest article, id 1, comes last.
        host.drag(R.id.list_information, -300);
        assertTrue(host.until(() -> list.getAdapter().getCount() == 12));
        assertEquals("1", item(list, 11).getId());
        host.drag(R.id.list_information, 3000);
        host.drag(R.id.list_information, 300);
        // The check is on identity, because a refresh replaces the bean objects. The count stays
        // 12, and the newest article's reads are one more, counting the visit above.
        assertTrue(host.until(() -> item(list, 0) != newest));
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(Integer.parseInt(reads) + 1, Integer.parseInt(item(list, 0).getBrowse()));

        // Signed out elsewhere: a pull down shows the server's refusal and keeps the list.
        new MineBiz().loginOut(TApplication.userInfoBean.getUser_token());
        host.drag(R.id.list_information, 300);
        assertTrue(host.until(() -> "Please sign in again".equals(Host.toast())));
        // The refused refresh leaves all 12 rows in place.
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theBizReadsTheCategoriesTheArticlesOfOneAndAnArticle() throws Exception {
        // Puts the signed-in user into TApplication so the biz calls below run as that user.
        TApplication.setUserInfoBean(Session.signedIn("13800000113", "Bo"));
        InformationBiz biz = new InformationBiz();
        // Three categories are expected.
        assertEquals(3, ((List<?>) biz.getCategoryList(null).getObject()).size());
        // Sleep holds articles 11, 8, 5 and 2, newest first: the second page of three is the last.
        List<InformationBean> sleep = (List<InformationBean>) biz.getInformationList("2", "2", "3", null).getObject();
        assertEquals(1, sleep.size());
        assertEquals("2", sleep.get(0).getId());
        // One article's detail by id, with its title and page URL.
        InformationBean article = (InformationBean) biz.getInformationDetail("3").getObject();
        assertEquals("Growth charts explained", article.getTitle());
        assertEquals("http://203.0.113.10:805/news/3.html", article.getUrl());
    }
}
