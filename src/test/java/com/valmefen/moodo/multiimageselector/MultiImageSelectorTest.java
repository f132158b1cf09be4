/*
 * Starts MultiImageSelector from a plain activity and takes the intent it launches. It then builds
 * MultiImageSelectorActivity from that intent over a stub Album content provider. Each test taps
 * grid tiles by position and checks the "select_result" list of the result intent. Tile positions
 * shift by one depending on whether the camera tile is shown.
 */
package com.valmefen.moodo.multiimageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.valmefen.moodo.Host;
import com.valmefen.moodo.R;
import com.valmefen.moodo.Session.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiImageSelectorTest {

	/** Opens the picker and waits until its grid shows the tiles. */
	private Activity open(MultiImageSelector selector, int tiles) throws Exception {
		// The album: two pictures that exist and one whose file is gone.
		Album.paths.clear();
		// Two real temp files stand for pictures that exist, while /gone.jpg never exists, and the
		// grid is expected to leave it out.
		Album.paths.addAll(Arrays.asList(File.createTempFile("pic", ".jpg").getPath(), File.createTempFile("pic", ".jpg").getPath(), "/gone.jpg"));
		// Registers the stub Album provider under the authority "media" so the picker lists these
		// paths.
		Robolectric.setupContentProvider(Album.class, "media");
		Activity host = Robolectric.setupActivity(Activity.class);
		selector.start(host, 10);
		// start only asks for the screen to be launched. Its intent is taken here and the screen
		// is built from it by hand.
		Intent intent = shadowOf(host).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
		GridView grid = screen.findViewById(R.id.grid);
		// The grid count is polled until it reaches the expected number of tiles rather than read
		// once.
		assertTrue(new Host(false).until(() -> grid.getCount() >= tiles));
		return screen;
	}

	private void tap(Activity screen, int position) {
		GridView grid = (GridView) screen.findViewById(R.id.grid);
		// Clicks by position, passing no row view and using the position as the item id too.
		grid.performItemClick(null, position, position);
	}

	@Test
	public void singleModeReturnsTheTappedPicture() throws Exception {
		MultiImageSelector selector = MultiImageSelector.create(null);
		selector.single();
		Activity screen = open(selector, 3);
		// The camera tile comes first, then the pictures whose files exist.
		assertEquals(3, ((GridView) screen.findViewById(R.id.grid)).getCount());
		// Position 2 is the second picture, Album.paths.get(1), because the camera tile sits at
		// position 0.
		tap(screen, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(Arrays.asList(Album.paths.get(1)), shadowOf(screen).getResultIntent().getStringArrayListExtra("select_result"));
	}

	@Test
	public void multiModeStopsAtCountAndReturnsThePicked() throws Exception {
		MultiImageSelector selector = MultiImageSelector.create(null);
		selector.showCamera(false);
		selector.count(1);
		selector.origin(new ArrayList<String>());
		Activity screen = open(selector, 2);
		// Without the camera tile, position 1 is the second picture. The next tap would be a
		// second pick over the count of one, so it is refused with the limit toast.
		tap(screen, 1);
		tap(screen, 0);
		assertEquals(screen.getString(R.string.msg_amount_limit), ShadowToast.getTextOfLatestToast());
		// Confirming returns only the one picture that was kept.
		screen.findViewById(R.id.view_right).performClick();
		assertEquals(Arrays.asList(Album.paths.get(1)), shadowOf(screen).getResultIntent().getStringArrayListExtra("select_result"));
	}
}
