/*
 * A grid that measures to the full height of its rows, so it does not scroll by itself inside a
 * scrolling parent.
 */
package com.obronia.ybk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid as tall as all its items, so that every item is laid out and reachable by getChildAt.
 */
public class VisaGridView extends GridView {

	public VisaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold, so AT_MOST with it
		// lets GridView grow to fit all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
