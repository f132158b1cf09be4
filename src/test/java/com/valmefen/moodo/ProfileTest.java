/*
 * Drives the app from its start to the profile screen of a parent that Session.signedIn prepared,
 * gives the profile a new photo and nickname, saves it, and then reads the account back from the
 * server. The two static helpers are shared with SignInTest, so they expect a Host that is already
 * on UserInfoActivity or that holds the saved avatar address.
 */
package com.valmefen.moodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.valmefen.moodo.activity.ClipPictureActivity;
import com.valmefen.moodo.activity.MainActivity;
import com.valmefen.moodo.activity.UserInfoActivity;
import com.valmefen.moodo.activity.WelcomeActivity;
import com.valmefen.moodo.bean.UserInfoBean;
import com.valmefen.moodo.biz.MineBiz;
import com.valmefen.moodo.multiimageselector.MultiImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/** The profile opened from the settings tab: a new photo and nickname, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Host host = new Host(false);

    /** On the profile screen: a photo taken into the album, picked there and cropped. */
    static void pickAndCropPhoto(Host host, int color) throws Exception {
        // Session.photoInAlbum puts the picture at the front of the album provider's paths, ahead
        // of any photo added earlier.
        Session.photoInAlbum(color);
        host.click(R.id.img_portrait);
        GridView album = host.reach(MultiImageSelectorActivity.class).findViewById(R.id.grid);
        // Position 1 is clicked next, so the grid must first list more than one item.
        host.until(() -> album.getCount() > 1);
        album.performItemClick(null, 1, 1);
        host.reach(ClipPictureActivity.class);
        host.click(R.id.txt_confirm);
        // Confirming the crop returns to the profile screen, and the caller goes on from there.
        host.reach(UserInfoActivity.class);
    }

    /** The avatar's address serves the uploaded picture. */
    static void assertServed(String avatar) throws Exception {
        try (InputStream picture = new URL(avatar).openStream()) {
            assertTrue(picture.readAllBytes().length > 0);
        }
    }

    @Test
    public void settingsProfileSavesANewPhotoAndNickname() throws Exception {
        UserInfoBean parent = Session.signedIn("13700000001", "Dad");
        host.launch(WelcomeActivity.class);
        host.reach(MainActivity.class);
        host.click(R.id.main_radio_btn_settings);
        host.click(R.id.view_userinfo);
        View submit = host.reach(UserInfoActivity.class).findViewById(R.id.view_right);
        // With nothing changed yet, the submit view stays disabled.
        assertFalse(submit.isEnabled());
        pickAndCropPhoto(host, Color.GREEN);
        host.type(R.id.et_name, "Papa");
        assertTrue(submit.isEnabled());
        host.click(R.id.view_right);
        host.reach(MainActivity.class);
        // The account is read from the server with the token that signedIn returned. signedIn
        // leaves the app's in-memory user empty, so that user is no source for the saved values.
        UserInfoBean saved = (UserInfoBean) new MineBiz().getUserInfo(parent.getUser_token()).getObject();
        // The sex "1" comes from signedIn's updateUser call. Only the nickname changes here, from
        // "Dad" to "Papa".
        assertEquals("Papa 1", saved.getNickname() + " " + saved.getSex());
        assertServed(saved.getAvatar());
    }
}
