/*
 * Grows a header above the list while the user drags down at the top, and grows a footer's bottom
 * margin while dragging up at the end; onTouchEvent handles both. On release the header either
 * settles at its full height and calls onRefresh, or collapses, and a footer pulled far enough
 * calls onLoadMore. mPullRefreshing and mPullLoading keep each request from starting again until
 * stopRefresh or stopLoadMore is called. The header and footer views follow STATE_NORMAL,
 * STATE_READY and STATE_LOADING.
 */
package com.obronia.ybk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obronia.ybk.R;

/**
 * ExpandableListView with pull-down refresh: pulling the header down past its own height and
 * letting go calls onRefresh. With setPullLoadEnable(true) a footer shows; tapping it, or pulling
 * it up at the end of the list, calls onLoadMore.
 */
public class XExpandListView extends ExpandableListView {

	/**
	 * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * The footer margin, in pixels, beyond which letting go loads more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListener;
	/**
	 * -1 means the current gesture has no previous position yet.
	 */
	private float mLastY = -1;

	/** Header part whose height follows the pull. */
	private View mHeaderContainer;
	/** Height the header must be pulled past to refresh. */
	private int mHeaderHeight;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private boolean mPullRefreshing;

	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	public XExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// Height 0 keeps the header hidden until it is pulled; the wrapping layout lets that
		// height change through layout params.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The threshold comes from the header content's fixed layout height, since nothing has
		// been measured yet.
		mHeaderHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		// The footer view stays in the list; only its content is hidden until
		// setPullLoadEnable(true).
		mFooterContent.setVisibility(GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		setFooterState(STATE_NORMAL);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A clickable row can take the DOWN, so the first MOVE may be the first event seen.
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = (ev.getRawY() - mLastY) / OFFSET_RATIO;
				mLastY = ev.getRawY();
				// The header moves only while the list is at its top, and only when it is already
				// showing or being dragged downward; setSelection(0) keeps the top row pinned
				// while it grows.
				if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
					setHeaderHeight(getHeaderHeight() + (int) deltaY);
					if (!mPullRefreshing) {
						// While a refresh runs, the hint keeps its loading text.
						setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
					}
					setSelection(0);
				} else if (canPullFooter() && (getFooterMargin() > 0 || deltaY < 0)) {
					// Dragging up gives a negative delta, so the margin grows. A 135 px drag up
					// adds 75, which is past 50, so the footer reads ready.
					setFooterMargin(getFooterMargin() - (int) deltaY);
					setFooterState(getFooterMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
				break;
			default:
				// Every action other than DOWN and MOVE ends the drag, including UP and CANCEL.
				mLastY = -1;
				if (getHeaderHeight() > 0) {
					if (!mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
						mPullRefreshing = true;
						setHeaderState(STATE_LOADING);
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
					// A running refresh holds the header at its full height; otherwise the header
					// collapses.
					setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
				}
				if (getFooterMargin() > 0) {
					if (getFooterMargin() > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					setFooterMargin(0);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canPullFooter() {
		// getCount includes the header and footer, so this holds once the footer row is on screen;
		// there is no pull while loading.
		return mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1;
	}

	private void startLoadMore() {
		// Keeps a tap and a pull from both starting a load.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0, so dragging back past collapsed leaves the header hidden instead of
		// negative.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		// The arrow turns over once letting go would refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180f : 0f);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
		if (state == STATE_NORMAL) {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		} else if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		// In STATE_LOADING the hint is hidden, so its text there does not matter.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	public interface IXListViewListener {

		public void onRefresh();

		public void onLoadMore();
	}
}
