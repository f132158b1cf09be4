/*
 * Checks row recycling in SimpleBaseAdapter with an anonymous subclass over "a" and "b". The
 * subclass inflates the custom toast layout and records each holder it is given. Getting row 0 and
 * then row 1 with row 0 as convertView must return the same view, reuse the same holder and show
 * "b".
 */
package com.valmefen.moodo.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valmefen.moodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleBaseAdapterTest {

	@Test
	public void aRecycledRowKeepsItsHolderAndShowsTheNewItem() {
		// Holders are kept in the order getItemView receives them, so index 0 belongs to row 0 and
		// index 1 to row 1.
		final List<SimpleBaseAdapter<String>.ViewHolder> holders = new ArrayList<SimpleBaseAdapter<String>.ViewHolder>();
		SimpleBaseAdapter<String> adapter = new SimpleBaseAdapter<String>(
				RuntimeEnvironment.getApplication(), new ArrayList<String>(List.of("a", "b"))) {
			@Override
			public int getItemResource() {
				return R.layout.view_custom_toast;
			}

			@Override
			public View getItemView(int position, View convertView, ViewHolder holder) {
				holders.add(holder);
				((TextView) holder.getView(R.id.tv_common_custom_toast)).setText(datas.get(position));
				// Returns the row the adapter passes in; the asserts expect this to be the
				// inflated or recycled layout, so getView returns that row.
				return convertView;
			}
		};
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("b", ((TextView) row).getText().toString());
		assertSame(holders.get(0), holders.get(1));
		// The layout's root is itself the TextView, so the holder's lookup of its id gives the row
		// view.
		assertSame(row, holders.get(1).getView(R.id.tv_common_custom_toast));
		assertEquals(2, adapter.getCount());
	}
}
