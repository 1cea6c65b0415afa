/*
 * Replaces the linear layout manager's smooth scroll with one that stops when the target item's
 * center lines up with the center of the list's visible area, and logs the target position before
 * starting.
 */
package ua.lormelor.lormelor.adapters;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

public class CenterLayoutManager extends LinearLayoutManager {

	public CenterLayoutManager(Context context) {
		super(context);
	}

	public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
		RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
		smoothScroller.setTargetPosition(position);
		Logger.log("position %s", position);
		startSmoothScroll(smoothScroller);
	}

	private static class CenterSmoothScroller extends LinearSmoothScroller {

		CenterSmoothScroller(Context context) {
			super(context);
		}

		@Override
		public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
			// Returns the box center minus the view center. For a box of 0..1000 and a view at
			// 800..900 this gives 500 - 850 = -350, moving the item 350 px toward the start so its
			// center lands at 500. The result does not depend on snapPreference.
			return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
		}
	}
}
