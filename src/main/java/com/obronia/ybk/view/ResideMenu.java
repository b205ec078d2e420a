/*
 * Wraps an activity's content in a frame that also holds a background, a shadow and left and right
 * menu lists. openMenu and closeMenu scale the content and shadow through moveContent, and may
 * also rotate them; setOpened reports each change to OnMenuListener. dispatchTouchEvent watches
 * every gesture: it remembers where the gesture went down, then tells a horizontal swipe from a
 * tap on the shrunk content, and through swipe opens or closes the menu. attachToActivity must run
 * before any open, close or swipe, since those use the moved content view.
 */
package com.obronia.ybk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obronia.ybk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu wrapped around an activity's content. While open, the content shrinks towards one side
 * and the menu items show beside it. The activity must route every touch through
 * dispatchTouchEvent, which hands the touches it does not use on to the content.
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private static final int ANIMATION_DURATION = 250;
	/**
	 * The shadow is drawn this much larger than the content, for example 0.56 against 0.5, so its
	 * edge shows around the shrunk content.
	 */
	private static final float SHADOW_EXTRA_SCALE = 0.06f;
	/**
	 * Degrees about the Y axis the content turns while open after setUse3D(true); the sign depends
	 * on the side.
	 */
	private static final float ROTATION_3D = 10f;

	private ImageView ivBackground;
	private ImageView ivShadow;
	private ScrollView svLeftMenu;
	private ScrollView svRightMenu;
	private LinearLayout layoutLeftMenu;
	private LinearLayout layoutRightMenu;
	private View viewActivity;
	private View mLoginInfoItem;
	private OnMenuListener menuListener;
	/** Touches that start on these views never open or close the menu by swiping. */
	private List<View> ignoredViews = new ArrayList<View>();
	private Rect tmpRect = new Rect();

	private float scaleValue = 0.5f;
	private boolean use3D;
	private boolean opened;
	/**
	 * The side opened last; swipe uses it to tell which swipe direction closes the menu.
	 */
	private int direction = DIRECTION_LEFT;
	private int swipeSlop;

	private float downX;
	private float downY;
	/** The current gesture belongs to the menu and no longer reaches the content. */
	private boolean taken;
	/**
	 * A swipe has already acted in this gesture, so its later moves open or close nothing more.
	 */
	private boolean swiped;
	/**
	 * The gesture went down on an ignored view, so it never counts as a swipe.
	 */
	private boolean ignoring;

	public ResideMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.residemenu, this);
		ivBackground = (ImageView) findViewById(R.id.iv_background);
		ivShadow = (ImageView) findViewById(R.id.iv_shadow);
		svLeftMenu = (ScrollView) findViewById(R.id.sv_left_menu);
		svRightMenu = (ScrollView) findViewById(R.id.sv_right_menu);
		layoutLeftMenu = (LinearLayout) findViewById(R.id.layout_left_menu);
		layoutRightMenu = (LinearLayout) findViewById(R.id.layout_right_menu);
		// A swipe must cover more than twice the system touch slop horizontally before it counts.
		swipeSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
	}

	/**
	 * Moves the activity's content from the decor view into this menu, and puts the menu in its
	 * place. Call after setContentView.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor view's first child is the activity's root, so setContentView must have run
		// first; the menu takes its place at index 0.
		viewActivity = decor.getChildAt(0);
		decor.removeView(viewActivity);
		addView(viewActivity);
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setUse3D(boolean use3D) {
		this.use3D = use3D;
	}

	public void setBackground(int drawableRes) {
		ivBackground.setImageResource(drawableRes);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/** The content's scale while the menu is open. */
	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		menuLayout(direction).addView(item);
	}

	public void addMenuBigItem(ResideMenuBigItem item, int direction) {
		// Only the last big item added is kept for getmLoginInfoItem; earlier ones stay in the
		// layout.
		mLoginInfoItem = item;
		menuLayout(direction).addView(item);
	}

	public View getmLoginInfoItem() {
		return mLoginInfoItem;
	}

	public void clearIgnoredViewList() {
		ignoredViews.clear();
	}

	/**
	 * Opens the menu on the side given by direction (DIRECTION_LEFT or DIRECTION_RIGHT). The
	 * content moves over duration milliseconds; 0 moves it at once.
	 */
	public void openMenu(int direction, int duration) {
		this.direction = direction;
		svLeftMenu.setVisibility(direction == DIRECTION_LEFT ? VISIBLE : GONE);
		svRightMenu.setVisibility(direction == DIRECTION_LEFT ? GONE : VISIBLE);
		ivShadow.setVisibility(VISIBLE);
		// The pivot lies half a width beyond the far edge, so shrinking pushes the content away
		// from the menu. With width 1000, scale 0.5 and pivot 1500, the content ends up from 750
		// to 1250, which leaves the left side free.
		float pivotX = viewActivity.getWidth() * (direction == DIRECTION_LEFT ? 1.5f : -0.5f);
		float rotation = use3D ? (direction == DIRECTION_LEFT ? -ROTATION_3D : ROTATION_3D) : 0f;
		moveContent(pivotX, scaleValue, rotation, duration);
		setOpened(true);
	}

	public void closeMenu() {
		svLeftMenu.setVisibility(GONE);
		svRightMenu.setVisibility(GONE);
		ivShadow.setVisibility(GONE);
		// Scaling back about the pivot that opening used brings the content back along the same
		// path.
		moveContent(viewActivity.getPivotX(), 1f, 0f, ANIMATION_DURATION);
		setOpened(false);
	}

	/**
	 * While the menu is open, a tap on the shrunk content closes it and the content gets no
	 * touches. A horizontal swipe opens or closes the menu unless it starts on an ignored view.
	 * Everything else goes on to the children: the menu items and the content.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// These are computed before DOWN resets the start point; only MOVE uses them.
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiped = false;
				ignoring = isInIgnoredView(ev);
				taken = opened && isOnContent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// A swipe needs horizontal travel beyond the slop that is also more than twice the
				// vertical travel. With a slop of 16, dx 40 and dy 15 counts, but dx 40 and dy 25
				// does not.
				if (!swiped && !ignoring && Math.abs(dx) > swipeSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
					swiped = true;
					if (!taken) {
						taken = true;
						// The children have already seen part of this gesture, so they get a
						// CANCEL copy that drops their pressed states before the menu keeps the
						// rest.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					swipe(dx);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A touch that went down on the shrunk content and never swiped is a tap, and it
				// closes the menu.
				if (taken && !swiped && opened) {
					closeMenu();
				}
				break;
			default:
				break;
		}
		// Taken is read before the reset, so the UP or CANCEL that ends a taken gesture is also
		// kept from the children.
		boolean wasTaken = taken;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			taken = false;
		}
		return wasTaken || super.dispatchTouchEvent(ev);
	}

	private void swipe(float dx) {
		if (opened) {
			// With the left menu open the content sits on the right, so only a leftward swipe
			// closes it, and the reverse holds for the right menu; other swipes do nothing.
			if ((direction == DIRECTION_LEFT) == (dx < 0)) {
				closeMenu();
			}
		} else {
			// A rightward swipe opens the left menu; a side with no items never opens.
			int side = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
			if (menuLayout(side).getChildCount() > 0) {
				openMenu(side, ANIMATION_DURATION);
			}
		}
	}

	private LinearLayout menuLayout(int direction) {
		return direction == DIRECTION_LEFT ? layoutLeftMenu : layoutRightMenu;
	}

	private void setOpened(boolean open) {
		// Repeated opens or closes do not call the listener again.
		if (opened == open) {
			return;
		}
		opened = open;
		if (menuListener != null) {
			if (open) {
				menuListener.openMenu();
			} else {
				menuListener.closeMenu();
			}
		}
	}

	/** Scales the content (and the shadow just behind it) about a pivot at mid height. */
	private void moveContent(float pivotX, float scale, float rotation, int duration) {
		View[] views = { ivShadow, viewActivity };
		for (View v : views) {
			float s = v == ivShadow ? scale + SHADOW_EXTRA_SCALE : scale;
			// A running animation is cancelled first, so a new move replaces it instead of ending
			// at the old target.
			v.animate().cancel();
			v.setPivotX(pivotX);
			// Both views take the content's height, so the shadow scales about the same point as
			// the content.
			v.setPivotY(viewActivity.getHeight() / 2f);
			if (duration > 0) {
				v.animate().scaleX(s).scaleY(s).rotationY(rotation).setDuration(duration);
			} else {
				v.setScaleX(s);
				v.setScaleY(s);
				v.setRotationY(rotation);
			}
		}
	}

	/** Whether the touch falls on the content as scaled by the open menu. */
	private boolean isOnContent(MotionEvent ev) {
		float s = viewActivity.getScaleX();
		float px = viewActivity.getPivotX();
		float py = viewActivity.getPivotY();
		// Scaling about the pivot moves an edge by the pivot times (1 - scale). Left 0, pivot 1500
		// and scale 0.5 give 750, and the width of 1000 shrinks to 500.
		float left = viewActivity.getLeft() + px * (1 - s);
		float top = viewActivity.getTop() + py * (1 - s);
		return ev.getX() >= left && ev.getX() <= left + viewActivity.getWidth() * s
				&& ev.getY() >= top && ev.getY() <= top + viewActivity.getHeight() * s;
	}

	private boolean isInIgnoredView(MotionEvent ev) {
		for (View v : ignoredViews) {
			// A view counts only while part of it is visible on screen; the touch point is
			// truncated to whole pixels.
			if (v.getGlobalVisibleRect(tmpRect) && tmpRect.contains((int) ev.getX(), (int) ev.getY())) {
				return true;
			}
		}
		return false;
	}

	public interface OnMenuListener {

		public void openMenu();

		public void closeMenu();
	}
}
