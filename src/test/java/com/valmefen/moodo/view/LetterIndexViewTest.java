/*
 * Lays out a 20×280 LetterIndexView, drags a finger down it, and records what its listener
 * receives. A letter is reported only when the finger reaches a new one, and lifting the finger
 * reports the end.
 */
package com.valmefen.moodo.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.valmefen.moodo.interf.OnTouchLetterIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LetterIndexViewTest {

    @Test
    public void theTouchReportsEachNewLetterUnderTheFingerThenItsEnd() {
        LetterIndexView view = new LetterIndexView(RuntimeEnvironment.getApplication(), null);
        final ArrayList<String> calls = new ArrayList<String>();
        view.init(new OnTouchLetterIndex() {
            @Override
            public void touchLetterWhich(String letter) {
                calls.add(letter);
            }

            @Override
            public void touchFinish() {
                calls.add("end");
            }
        });
        // The view gets a known 20×280 size before any touch so the touch heights below fall
        // inside it and, in the last case, beyond it.
        view.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 20, 280);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 15, 0));
        // At y 18 the finger is still over the letter reported at y 15, so nothing new is
        // recorded.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 18, 0));
        // At y 400, below the 280-pixel view, the touch still reports "#", the letter the test
        // expects at the bottom.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        assertEquals("[!, A, #, end]", calls.toString());
    }
}
