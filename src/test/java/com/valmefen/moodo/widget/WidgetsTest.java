/*
 * Exercises four widgets on a plain activity created fresh for each test. QuantityEditText must
 * step by one within its bounds, AutoSizeListView must measure as tall as all its rows,
 * CustomPopupWindow must close only on a tap outside its content, and TitleView's back button must
 * finish the activity.
 */
package com.valmefen.moodo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.moodo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
	}

	@Test
	public void quantityStepsByOneWithinItsBoundsAndReportsEachStep() {
		QuantityEditText et = new QuantityEditText(activity, null);
		final List<String> reported = new ArrayList<String>();
		et.setItemClick(new QuantityEditText.QuantityOnClick() {
			@Override
			public void onClick(ImageView imgReduce, String number) {
				reported.add(number);
			}
		});
		et.setMinNumber(12);
		et.setMaxNumber(22);
		// Once the bounds are set, the text shows the minimum.
		assertEquals("12", et.getText());
		View add = et.findViewById(R.id.img_add), reduce = et.findViewById(R.id.img_reduce);
		// Reduce at the minimum changes nothing and reports nothing; the add after it moves to 13
		// and reports it.
		reduce.performClick();
		add.performClick();
		assertEquals("13", et.getText());
		// setText moves to the maximum without a report, so the add is refused and only the reduce
		// to 21 is reported.
		et.setText("22");
		add.performClick();
		reduce.performClick();
		assertEquals("21", et.getText());
		assertEquals(List.of("13", "21"), reported);

		// A picker field only reports taps, with its number unchanged.
		et.isClick(true);
		// In this mode each tap, on add or on the value itself, reports the current "21" and
		// leaves the number unchanged.
		add.performClick();
		et.findViewById(R.id.txt_value).performClick();
		assertEquals("21", et.getText());
		assertEquals(List.of("13", "21", "21", "21"), reported);

		// Equal bounds fix the number.
		QuantityEditText fixed = new QuantityEditText(activity, null);
		fixed.setMinNumber(120);
		fixed.setMaxNumber(120);
		// With both bounds at 120, neither add nor reduce can move the number.
		fixed.findViewById(R.id.img_add).performClick();
		fixed.findViewById(R.id.img_reduce).performClick();
		assertEquals("120", fixed.getText());
	}

	@Test
	public void autoSizeListViewIsAsTallAsAllItsRows() {
		AutoSizeListView list = new AutoSizeListView(activity, null);
		list.setDividerHeight(0);
		// Resource 0 is never inflated because getView builds each 40-pixel row itself.
		list.setAdapter(new ArrayAdapter<String>(activity, 0, List.of("a", "b", "c", "d", "e")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = new View(activity);
				row.setLayoutParams(new AbsListView.LayoutParams(100, 40));
				return row;
			}
		});
		// As inside a ScrollView: no height limit given.
		list.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Five rows of 40 px with no divider give 200; a divider would add four gaps.
		assertEquals(200, list.getMeasuredHeight());
	}

	@Test
	public void popupClosesOnATapOutsideItsContentOnly() {
		TextView content = new TextView(activity);
		CustomPopupWindow popup = new CustomPopupWindow(activity, content);
		popup.showPopupWindowNew(content, Gravity.BOTTOM);
		ShadowLooper.idleMainLooper();
		assertTrue(popup.isShowing());
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) content.getLayoutParams()).gravity);
		// A tap on the content keeps the popup open.
		content.performClick();
		assertTrue(popup.isShowing());
		((View) content.getParent()).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void titleBackButtonClosesTheScreen() {
		TitleView title = new TitleView(activity, null);
		activity.setContentView(title);
		// The back button is hidden until setLeftBtnImg shows it, and tapping it then finishes the
		// activity.
		assertEquals(View.GONE, title.findViewById(R.id.view_left).getVisibility());
		title.setLeftBtnImg();
		title.findViewById(R.id.view_left).performClick();
		assertTrue(activity.isFinishing());
	}
}
