/*
 * Pull-to-refresh header that inflates one container view, adds it at zero height and pins it to
 * the header's bottom edge. A caller grows or shrinks it through setVisibleHeight while dragging.
 * It moves it through three states with setState, which swaps the hint text and shows the progress
 * bar only while refreshing. getVisibleHeight reads back the laid-out height.
 */
package com.valmefen.moodo.widget.refreshlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmefen.moodo.R;

/**
 * Pull-to-refresh header. Its container starts at height 0, so nothing shows until
 * setVisibleHeight grows it.
 */
public class RefreshHeader extends LinearLayout {

	/**
	 * The three states setState accepts; any other value changes only the progress bar and mState.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	
	private Context mContext;
	private View mContainer;
	private TextView mHintTextView;
	private ProgressBar mProgressBar;
	
	/**
	 * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) returns early and leaves the
	 * inflated hint text unchanged.
	 */
	private int mState = STATE_NORMAL;
	
	public RefreshHeader(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		mContainer = View.inflate(context, R.layout.refresh_header_view, null);
		// LinearLayout.addView swaps these RelativeLayout params for LinearLayout params, which is
		// why setVisibleHeight can cast them.
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		
		mProgressBar = (ProgressBar)findViewById(R.id.pull_to_refresh_progress);
		mHintTextView = (TextView)findViewById(R.id.pull_to_refresh_text);
	}

	public void setState(int state) {
		// Repeating the current state is a no-op, so calling this on every drag event doesn't
		// reset the text each time.
		if(state == mState) return ;
		
		if(state == STATE_REFRESHING) {  
			mProgressBar.setVisibility(View.VISIBLE);
		} else {  
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		
		switch(state){
		case STATE_NORMAL:
			mHintTextView.setText(mContext.getString(R.string.pull_to_refresh_pull_label));
			break;
		case STATE_READY:
			if(mState != STATE_READY){
				mHintTextView.setText(mContext.getString(R.string.pull_to_refresh_release_label));
			}
			break;
		case STATE_REFRESHING:		
			mHintTextView.setText(mContext.getString(R.string.pull_to_refresh_refreshing_label));
			break;
		default:
		}
		mState = state;
	}
	
	public void setVisibleHeight(int height) {
		// Negative heights clamp to zero, so a drag of -30 hides the container.
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}
	
	public int getVisibleHeight() {
		// Returns the laid-out height, which can lag a setVisibleHeight call until the next
		// layout pass.
		return mContainer.getHeight();
	}
	
}
