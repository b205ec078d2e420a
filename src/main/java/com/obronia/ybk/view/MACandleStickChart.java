/*
 * Custom View that draws a market chart from a TreeMap of KlinePayload points. addData and
 * clearData change the map and rebuild mPoints, the indexed copy every drawing step reads. They
 * also drop the cached BOLL and indicator data, which is recomputed from the map on the next draw.
 * onDraw derives the visible window [mStart, mEnd) from mOffset and mMaxCandleSticksNum and splits
 * the height into main, volume and indicator bands. Each band finds its value range and places
 * values with x and y. Drags move mOffset by whole slots. The setters only store values; redraws
 * come from invalidate calls.
 */
package com.obronia.ybk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obronia.ybk.entity.Boll;
import com.obronia.ybk.entity.KlinePayload;
import com.obronia.ybk.entity.LineEntity;
import com.obronia.ybk.utils.CalculateUtils;
import com.obronia.ybk.utils.DateTimeUtils;
import com.obronia.ybk.utils.MiscUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Candles (K-line) or a price line (timeline) over the newest points, with MA or Bollinger lines,
 * volume bars with their MA lines, and an optional indicator sub-chart. Points are kept in key
 * order: datetime in timeline mode, date otherwise. Line data that is shorter than the points
 * belongs to the newest points, and its leading zeros are warm-up values that are not drawn.
 */
public class MACandleStickChart extends View {

	private static final int RISE_COLOR = Color.RED;
	private static final int FALL_COLOR = Color.rgb(0, 192, 96);
	private static final int GRID_COLOR = Color.rgb(48, 48, 48);
	private static final int TEXT_COLOR = Color.LTGRAY;
	private static final int PRICE_LINE_COLOR = Color.CYAN;
	/**
	 * Colours for at most three lines in the BOLL and indicator bands, so drawing stops after the
	 * third series.
	 */
	private static final int[] SERIES_COLORS = { Color.WHITE, Color.YELLOW, Color.MAGENTA };
	/**
	 * Indexed by mChooseTarget. Only choices 1 to 4 reach it, since other values yield no series
	 * and drawTarget returns first.
	 */
	private static final String[] TARGET_TITLES = { "", "MACD", "KDJ", "RSI", "WR" };
	private static final String[] BOLL_TITLES = { "BOLL", "UB", "LB" };

	/**
	 * Points keyed by datetime or date, depending on mTimeFlag when each point was added. A new
	 * point with an existing key replaces the old one.
	 */
	private final TreeMap<Long, KlinePayload> mOhlc = new TreeMap<Long, KlinePayload>();
	/**
	 * Snapshot of mOhlc's values in key order, rebuilt by dataChanged so drawing can index points
	 * by position.
	 */
	private List<KlinePayload> mPoints = new ArrayList<KlinePayload>();
	/**
	 * BOLL bands built lazily by bolls(); null means they need recomputing.
	 */
	private List<List<Float>> mBolls;
	private List<List<Float>> mTargetData;
	/**
	 * The mChooseTarget value that mTargetData was computed for.
	 */
	private int mTargetDataFor;

	private List<LineEntity> mLineData;
	private List<LineEntity> mCountLineData;
	private boolean mTimeFlag;
	private boolean mDayFormat;
	private boolean mDisplayAxisTitle = true;
	private boolean mMA = true;
	private boolean mCountMA = true;
	private boolean mBOLL;
	private boolean mDrawTarget = true;
	private boolean mDragChart;
	private boolean mJump;
	private boolean mCanTouchChange = true;
	private boolean mLandscape;
	private int mChooseTarget = 1;
	/**
	 * Number of equal slots across the width, which is also the most points shown at once.
	 */
	private int mMaxCandleSticksNum = 48;
	/**
	 * Cap on the points kept in mOhlc; addData drops the oldest keys beyond it.
	 */
	private int mMaxDisplayNum = Integer.MAX_VALUE;
	/**
	 * mLatitudeNum splits the width into columns of vertical grid lines, and mLongtitudeNum splits
	 * the main band into rows.
	 */
	private int mLatitudeNum = 4;
	private int mLongtitudeNum = 4;
	private float mMaxPrice;
	private float mMinPrice;
	private String mSymbolId;
	private ITouchEventResponse mResponse;

	/** How many of the newest points are scrolled out to the right. */
	private int mOffset;
	/**
	 * mStart, mEnd and mSlot are set at the start of each onDraw and read by every drawing helper
	 * during that draw.
	 */
	private int mStart;
	private int mEnd;
	private float mSlot;
	/**
	 * X of the last whole-slot step of a drag, not of the first touch.
	 */
	private float mTouchX;
	/**
	 * True once the finger has passed the touch slop, so the gesture is no longer a tap.
	 */
	private boolean mMoved;
	private final int mTouchSlop;

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MACandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes scale with density: at density 1 lines are 1 px and text 10 px, at density 3 they
		// are 3 px and 30 px.
		float density = getResources().getDisplayMetrics().density;
		mFillPaint.setStyle(Paint.Style.FILL);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(density);
		mTextPaint.setTextSize(10 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addData(KlinePayload payload) {
		// The key depends on mTimeFlag at the time of this call, so the mode must be set before
		// points are added.
		mOhlc.put(mTimeFlag ? payload.getDatetime() : payload.getDate(), payload);
		// Drops the oldest keys until at most mMaxDisplayNum remain.
		while (mOhlc.size() > mMaxDisplayNum) {
			mOhlc.remove(mOhlc.firstKey());
		}
		// addData does not invalidate; the view redraws only when something else requests it.
		dataChanged();
	}

	public void clearData() {
		mOhlc.clear();
		// Resets the scroll so the next points appear at the newest end.
		mOffset = 0;
		dataChanged();
	}

	/** Shows the newest points again. */
	public void resetKline() {
		mOffset = 0;
		invalidate();
	}

	private void dataChanged() {
		// Copied so that drawing indexes a stable list instead of walking the map.
		mPoints = new ArrayList<KlinePayload>(mOhlc.values());
		// Both caches are derived from mOhlc, so any change to the map must clear them.
		mBolls = null;
		mTargetData = null;
	}

	public void setTimeFlag(boolean timeFlag) {
		mTimeFlag = timeFlag;
	}

	public void setTimeLineFlag(boolean timeLine) {
		setTimeFlag(timeLine);
	}

	public void setDayFormat(boolean dayFormat) {
		mDayFormat = dayFormat;
	}

	public void setMaxDisplayNum(int maxDisplayNum) {
		// At least 1. Points beyond a lowered cap stay until the next addData trims them.
		mMaxDisplayNum = Math.max(1, maxDisplayNum);
	}

	public void setLineData(List<LineEntity> lineData) {
		mLineData = lineData;
	}

	public void setCountLineData(List<LineEntity> countLineData) {
		mCountLineData = countLineData;
	}

	public void setDisplayAxisTitle(boolean displayAxisTitle) {
		mDisplayAxisTitle = displayAxisTitle;
	}

	public void setMaxCandleSticksNum(int maxCandleSticksNum) {
		// At least 1, since this count divides the width into slots.
		mMaxCandleSticksNum = Math.max(1, maxCandleSticksNum);
	}

	public int getMaxCandleSticksNum() {
		return mMaxCandleSticksNum;
	}

	public void setLatitudeNum(int latitudeNum) {
		mLatitudeNum = Math.max(1, latitudeNum);
	}

	public void setLongtitudeNum(int longtitudeNum) {
		mLongtitudeNum = Math.max(1, longtitudeNum);
	}

	/** The price range shown while there are no points. */
	public void setMaxPrice(float maxPrice) {
		mMaxPrice = maxPrice;
	}

	public void setMinPrice(float minPrice) {
		mMinPrice = minPrice;
	}

	public void setDragChart(boolean dragChart) {
		mDragChart = dragChart;
	}

	public void setContext(Context context, ITouchEventResponse response) {
		// Keeps the listener that receives onTouchMove and landscapeChange.
		mResponse = response;
	}

	/** A tap asks the listener for landscape, unless the chart already is in landscape. */
	public void setJump(boolean jump) {
		mJump = jump;
	}

	/** Whether touches (drag and tap) are handled at all. */
	public void setCanTouchChange(boolean canTouchChange) {
		mCanTouchChange = canTouchChange;
	}

	public void setSymbolId(String symbolId) {
		mSymbolId = symbolId;
	}

	public void setLandscape(boolean landscape) {
		mLandscape = landscape;
	}

	public void setDrawTarget(boolean drawTarget) {
		mDrawTarget = drawTarget;
	}

	/** 1 MACD, 2 KDJ, 3 RSI, 4 WR. */
	public void setChooseTarget(int chooseTarget) {
		// targetData compares this value with mTargetDataFor, so a new choice is computed on the
		// next draw without clearing any data.
		mChooseTarget = chooseTarget;
	}

	public void setBOLL(boolean boll) {
		mBOLL = boll;
	}

	public void setMA(boolean ma) {
		mMA = ma;
	}

	public void setCountMA(boolean countMA) {
		mCountMA = countMA;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mCanTouchChange) {
			// With touches off, the event goes to the default View handling.
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mTouchX;
			// Until the finger passes the touch slop, movement is ignored and the gesture can
			// still end as a tap.
			if (!mMoved && Math.abs(dx) < mTouchSlop) {
				break;
			}
			mMoved = true;
			// Converts pixels to whole slots, truncating toward zero. Example: width 480 and 48
			// slots give 10 px slots, so dx of 25 gives shift 2 and dx of -9 gives 0.
			float slot = (float) getWidth() / mMaxCandleSticksNum;
			int shift = slot > 0 ? (int) (dx / slot) : 0;
			if (mDragChart && shift != 0) {
				// Moves the anchor only by the slots used, so in the example the 5 px remainder
				// counts toward the next step.
				mTouchX += shift * slot;
				// Dragging right raises mOffset and shows older points. The value is clamped
				// between 0 and maxOffset.
				int offset = Math.max(0, Math.min(mOffset + shift, maxOffset()));
				if (offset != mOffset) {
					mOffset = offset;
					invalidate();
					if (mResponse != null) {
						// Called only when the offset actually changed.
						mResponse.onTouchMove();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap is an UP that never passed the slop.
			if (!mMoved) {
				performClick();
				if (mJump && !mLandscape && mResponse != null) {
					mResponse.landscapeChange(true);
				}
			}
			break;
		default:
			break;
		}
		// Returning true claims the gesture, so MOVE and UP events keep arriving.
		return true;
	}

	private int maxOffset() {
		// Furthest scroll back: 100 points and 48 slots give 52, and fewer points than slots give
		// 0.
		return Math.max(0, mPoints.size() - mMaxCandleSticksNum);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		float w = getWidth();
		// One text row plus 6 px, reserved once above the main band for the legend and once below
		// it for time labels.
		float row = mTextPaint.getTextSize() + 6;
		float avail = getHeight() - 2 * row;
		// Nothing is drawn before layout gives the view room.
		if (w <= 0 || avail <= 0) {
			return;
		}
		// Clamped again because points or the slot count may have shrunk since the last drag.
		mOffset = Math.min(mOffset, maxOffset());
		// Window [mStart, mEnd): 100 points, offset 10 and 48 slots give mEnd 90 and mStart 42.
		// With fewer points than slots, the window starts at 0 and the right side stays empty.
		mEnd = mPoints.size() - mOffset;
		mStart = Math.max(0, mEnd - mMaxCandleSticksNum);
		// The slot width comes from the slot count, not the point count, so a few points stay
		// narrow.
		mSlot = w / mMaxCandleSticksNum;

		// The main band takes 55% of the free height when the indicator is shown and 72% when it
		// is not; volume takes 20% or 28%. The indicator gets the rest. Example: height 400 and
		// row 16 give 368 free, so the main band is 202.4, volume starts at 234.4 with 73.6, and
		// the indicator starts at 308 with 92.
		float mainH = avail * (mDrawTarget ? 0.55f : 0.72f);
		float volTop = row + mainH + row;
		float volH = avail * (mDrawTarget ? 0.2f : 0.28f);
		float targetTop = volTop + volH;
		drawGrid(canvas, w, row, mainH, volTop);
		drawMain(canvas, row, mainH, w);
		drawVolume(canvas, volTop, volH);
		if (mDrawTarget) {
			drawTarget(canvas, targetTop, getHeight() - targetTop);
		}
	}

	private void drawGrid(Canvas canvas, float w, float mainTop, float mainH, float volTop) {
		mLinePaint.setColor(GRID_COLOR);
		// Horizontal lines split the main band into mLongtitudeNum rows; the volume band gets only
		// a top line and a bottom line.
		for (int k = 0; k <= mLongtitudeNum; k++) {
			float y = mainTop + mainH * k / mLongtitudeNum;
			canvas.drawLine(0, y, w, y, mLinePaint);
		}
		canvas.drawLine(0, volTop, w, volTop, mLinePaint);
		canvas.drawLine(0, getHeight() - 1, w, getHeight() - 1, mLinePaint);
		for (int k = 0; k <= mLatitudeNum; k++) {
			// The last vertical line is pulled back to w - 1 so it stays inside the view.
			float x = Math.min(w * k / mLatitudeNum, w - 1);
			canvas.drawLine(x, mainTop, x, mainTop + mainH, mLinePaint);
			// Lower vertical lines run from the volume top to the view bottom, crossing the
			// indicator band too.
			canvas.drawLine(x, volTop, x, getHeight(), mLinePaint);
		}
	}

	private void drawMain(Canvas canvas, float top, float h, float w) {
		// r holds [max, min] and starts inverted, so the first value sets both.
		float[] r = { -Float.MAX_VALUE, Float.MAX_VALUE };
		for (int i = mStart; i < mEnd; i++) {
			KlinePayload p = mPoints.get(i);
			// Timeline mode ranges over close prices only; K-line mode ranges over highs and lows.
			extend(r, mTimeFlag ? p.getClosePrice() : p.getHighPrice());
			extend(r, mTimeFlag ? p.getClosePrice() : p.getLowPrice());
		}
		if (mMA && mLineData != null) {
			for (LineEntity line : mLineData) {
				// MA values count toward the range only for visible points past their warm-up
				// zeros.
				extend(r, line.getLineData(), tailShift(line.getLineData()));
			}
		}
		if (mBOLL) {
			for (List<Float> band : bolls()) {
				extend(r, band, 0);
			}
		}
		// A range that is still inverted means nothing was visible, so mMaxPrice and mMinPrice are
		// used in either order.
		if (r[0] < r[1]) {
			r[0] = Math.max(mMaxPrice, mMinPrice);
			r[1] = Math.min(mMaxPrice, mMinPrice);
		}
		// A flat range is widened by 1 each way so y never divides by zero. Example: every close
		// at 10 gives a range of 11 to 9.
		if (r[0] == r[1]) {
			r[0] += 1;
			r[1] -= 1;
		}

		if (mTimeFlag) {
			Path path = new Path();
			for (int i = mStart; i < mEnd; i++) {
				float y = y(mPoints.get(i).getClosePrice(), top, h, r);
				if (i == mStart) {
					path.moveTo(x(i), y);
				} else {
					path.lineTo(x(i), y);
				}
			}
			stroke(canvas, path, PRICE_LINE_COLOR);
		} else {
			// Half the body width is 35% of a slot, at least 1 px; a 10 px slot gives 7 px bodies.
			float half = Math.max(1, mSlot * 0.35f);
			for (int i = mStart; i < mEnd; i++) {
				KlinePayload p = mPoints.get(i);
				// Close equal to open counts as a rise, so flat candles use the rise colour.
				int color = p.getClosePrice() >= p.getOpenPrice() ? RISE_COLOR : FALL_COLOR;
				mLinePaint.setColor(color);
				mFillPaint.setColor(color);
				float cx = x(i);
				canvas.drawLine(cx, y(p.getHighPrice(), top, h, r), cx, y(p.getLowPrice(), top, h, r), mLinePaint);
				float yOpen = y(p.getOpenPrice(), top, h, r);
				float yClose = y(p.getClosePrice(), top, h, r);
				float bodyTop = Math.min(yOpen, yClose);
				// The body is at least 1 px tall, so a candle whose open equals its close still
				// shows.
				canvas.drawRect(cx - half, bodyTop, cx + half, Math.max(Math.max(yOpen, yClose), bodyTop + 1), mFillPaint);
			}
		}

		float legendX = 2;
		// The legend sits in the row above the main band. Each legend call returns the x where the
		// next entry starts.
		float legendY = top - 6;
		if (mSymbolId != null) {
			legendX = legend(canvas, legendX, legendY, mSymbolId, TEXT_COLOR);
		}
		if (mMA && mLineData != null) {
			for (LineEntity line : mLineData) {
				drawSeries(canvas, line.getLineData(), tailShift(line.getLineData()), line.getLineColor(), top, h, r);
				legendX = legend(canvas, legendX, legendY, line.getTitle() + ":"
						+ lastValue(line.getLineData(), tailShift(line.getLineData())), line.getLineColor());
			}
		}
		if (mBOLL) {
			List<List<Float>> bands = bolls();
			for (int k = 0; k < bands.size(); k++) {
				drawSeries(canvas, bands.get(k), 0, SERIES_COLORS[k], top, h, r);
				legendX = legend(canvas, legendX, legendY, BOLL_TITLES[k] + ":" + lastValue(bands.get(k), 0), SERIES_COLORS[k]);
			}
		}
		// The legend is already skipped inside legend(); this also skips the price and time
		// labels.
		if (!mDisplayAxisTitle) {
			return;
		}
		mTextPaint.setColor(TEXT_COLOR);
		float textSize = mTextPaint.getTextSize();
		int step = (int) Math.ceil(2 * textSize / (h / mLongtitudeNum));
		for (int k = 0; k <= mLongtitudeNum; k += Math.max(1, step)) {
			float price = r[0] - (r[0] - r[1]) * k / mLongtitudeNum;
			float y = top + h * k / mLongtitudeNum;
			// The top label sits below its line and the others above theirs, so every label stays
			// inside the band.
			canvas.drawText(MiscUtil.roundFormat(price, 2), 2, k == 0 ? y + textSize : y - 2, mTextPaint);
		}
		if (mEnd > mStart) {
			float labelY = top + h + textSize + 2;
			// Labels the first, middle and last visible points. With one or two points the
			// repeated index is skipped.
			int[] indexes = { mStart, (mStart + mEnd - 1) / 2, mEnd - 1 };
			for (int k = 0; k < indexes.length; k++) {
				if (k > 0 && indexes[k] == indexes[k - 1]) {
					continue;
				}
				String label = timeLabel(mPoints.get(indexes[k]));
				float labelW = mTextPaint.measureText(label);
				// Centred under its point, but clamped to stay within the width.
				float lx = Math.max(0, Math.min(x(indexes[k]) - labelW / 2, w - labelW));
				canvas.drawText(label, lx, labelY, mTextPaint);
			}
		}
	}

	private void drawVolume(Canvas canvas, float top, float h) {
		// The range starts at [0, 0], so bars grow from zero and the maximum comes from visible
		// volumes and volume MA values.
		float[] r = { 0, 0 };
		for (int i = mStart; i < mEnd; i++) {
			extend(r, mPoints.get(i).getVolume());
		}
		boolean lines = mCountMA && mCountLineData != null;
		if (lines) {
			for (LineEntity line : mCountLineData) {
				extend(r, line.getLineData(), tailShift(line.getLineData()));
			}
		}
		// All-zero volumes would leave max equal to min, so max is raised by 1 to keep y defined.
		if (r[0] <= r[1]) {
			r[0] = r[1] + 1;
		}
		float half = Math.max(1, mSlot * 0.35f);
		for (int i = mStart; i < mEnd; i++) {
			KlinePayload p = mPoints.get(i);
			mFillPaint.setColor(p.getClosePrice() >= p.getOpenPrice() ? RISE_COLOR : FALL_COLOR);
			// Each bar runs from its value down to the bottom of the band.
			canvas.drawRect(x(i) - half, y(p.getVolume(), top, h, r), x(i) + half, top + h, mFillPaint);
		}
		if (lines) {
			for (LineEntity line : mCountLineData) {
				drawSeries(canvas, line.getLineData(), tailShift(line.getLineData()), line.getLineColor(), top, h, r);
			}
		}
		if (mDisplayAxisTitle) {
			mTextPaint.setColor(TEXT_COLOR);
			// Only the band's maximum is labelled, without decimals.
			canvas.drawText(MiscUtil.roundFormat(r[0], 0), 2, top + mTextPaint.getTextSize(), mTextPaint);
		}
	}

	private void drawTarget(Canvas canvas, float top, float h) {
		List<List<Float>> data = targetData();
		// At least two series are needed; an unknown choice gives an empty list and draws nothing.
		if (data.size() < 2) {
			return;
		}
		List<Float> first = data.get(0);
		List<Float> second = data.get(1);
		List<Float> third = data.size() > 2 ? data.get(2) : null;
		float[] r = new float[2];
		if (third != null) {
			// The range comes from CalculateUtils over the visible window, including the third
			// series when there is one.
			r[0] = CalculateUtils.getMax(first, second, third, mStart, mEnd);
			r[1] = CalculateUtils.getMin(first, second, third, mStart, mEnd);
		} else {
			r[0] = CalculateUtils.getMax(first, second, mStart, mEnd);
			r[1] = CalculateUtils.getMin(first, second, mStart, mEnd);
		}
		if (r[0] <= r[1]) {
			r[0] = r[1] + 1;
		}
		int lines = data.size();
		// For MACD with three series, the third is drawn as bars from the zero line and only the
		// first two as lines.
		if (mChooseTarget == 1 && third != null) {
			lines = 2;
			// Bars are 40% of a slot wide, at least 2 px; a 10 px slot gives 4 px bars.
			float half = Math.max(1, mSlot * 0.2f);
			float zero = y(0, top, h, r);
			for (int i = mStart; i < mEnd && i < third.size(); i++) {
				float v = third.get(i);
				// Zero values draw no bar.
				if (v != 0) {
					float y = y(v, top, h, r);
					mFillPaint.setColor(v > 0 ? RISE_COLOR : FALL_COLOR);
					canvas.drawRect(x(i) - half, Math.min(y, zero), x(i) + half, Math.max(y, zero), mFillPaint);
				}
			}
		}
		for (int k = 0; k < lines && k < SERIES_COLORS.length; k++) {
			// Indicator series come from the same map as mPoints, so they are drawn index for
			// index with shift 0.
			drawSeries(canvas, data.get(k), 0, SERIES_COLORS[k], top, h, r);
		}
		if (mDisplayAxisTitle) {
			float textSize = mTextPaint.getTextSize();
			// The title and the range maximum go at the top of the band, and the minimum at its
			// bottom.
			float x = legend(canvas, 2, top + textSize, TARGET_TITLES[mChooseTarget], TEXT_COLOR);
			legend(canvas, x, top + textSize, MiscUtil.roundFormat(r[0], 2), TEXT_COLOR);
			legend(canvas, 2, top + h - 2, MiscUtil.roundFormat(r[1], 2), TEXT_COLOR);
		}
	}

	private List<List<Float>> bolls() {
		if (mBolls == null) {
			mBolls = new ArrayList<List<Float>>();
			for (int k = 0; k < 3; k++) {
				mBolls.add(new ArrayList<Float>());
			}
			// Computed once per data change over the whole map, then split into the middle, upper
			// and lower lists in BOLL_TITLES order.
			for (Boll boll : CalculateUtils.getBollList(mOhlc)) {
				mBolls.get(0).add(boll.getBoll());
				mBolls.get(1).add(boll.getUboll());
				mBolls.get(2).add(boll.getLboll());
			}
		}
		return mBolls;
	}

	private List<List<Float>> targetData() {
		// Recomputed after a data change or when a different indicator has been chosen.
		if (mTargetData == null || mTargetDataFor != mChooseTarget) {
			switch (mChooseTarget) {
			case 1:
				mTargetData = CalculateUtils.getMACD(mOhlc);
				break;
			case 2:
				mTargetData = CalculateUtils.getKDJ(mOhlc);
				break;
			case 3:
				mTargetData = CalculateUtils.getRSI(mOhlc);
				break;
			case 4:
				mTargetData = CalculateUtils.getWR(mOhlc);
				break;
			default:
				mTargetData = new ArrayList<List<Float>>();
				break;
			}
			mTargetDataFor = mChooseTarget;
		}
		return mTargetData;
	}

	/** Polyline of the values after their leading warm-up zeros; value j belongs to point j + shift. */
	private void drawSeries(Canvas canvas, List<Float> values, int shift, int color, float top, float h, float[] r) {
		if (values == null) {
			return;
		}
		int first = firstValue(values);
		Path path = new Path();
		boolean started = false;
		for (int i = mStart; i < mEnd; i++) {
			// j is the value index for screen point i.
			int j = i - shift;
			if (j < first || j >= values.size()) {
				continue;
			}
			float y = y(values.get(j), top, h, r);
			// The path starts at the first visible value past the warm-up, so no line is drawn
			// from zero.
			if (started) {
				path.lineTo(x(i), y);
			} else {
				path.moveTo(x(i), y);
				started = true;
			}
		}
		if (started) {
			stroke(canvas, path, color);
		}
	}

	private void stroke(Canvas canvas, Path path, int color) {
		mLinePaint.setColor(color);
		canvas.drawPath(path, mLinePaint);
	}

	private float legend(Canvas canvas, float x, float y, String text, int color) {
		if (!mDisplayAxisTitle) {
			return x;
		}
		mTextPaint.setColor(color);
		canvas.drawText(text, x, y, mTextPaint);
		// Returns x after the text plus a gap of one text size, where the next legend entry
		// starts.
		return x + mTextPaint.measureText(text) + mTextPaint.getTextSize();
	}

	private String lastValue(List<Float> values, int shift) {
		// Uses the value under the newest visible point; "--" when that point is still in the
		// warm-up or outside the list.
		int j = mEnd - 1 - shift;
		if (values == null || j < firstValue(values) || j >= values.size()) {
			return "--";
		}
		return MiscUtil.roundFormat(values.get(j), 2);
	}

	private String timeLabel(KlinePayload p) {
		// Formats the same time that keyed the point; mDayFormat picks the DateTimeUtils format.
		long time = mTimeFlag ? p.getDatetime() : p.getDate();
		return mDayFormat ? DateTimeUtils.getKLineDayData(time) : DateTimeUtils.getKLineData(time);
	}

	private int tailShift(List<Float> values) {
		// Aligns a shorter list to the newest points. Example: 120 points and 100 values give
		// shift 20, so value 0 belongs to point 20.
		return values == null ? 0 : mPoints.size() - values.size();
	}

	private static int firstValue(List<Float> values) {
		int first = 0;
		// Any leading exact zero counts as warm-up, so an all-zero list draws nothing.
		while (first < values.size() && values.get(first) == 0) {
			first++;
		}
		return first;
	}

	private void extend(float[] r, float value) {
		r[0] = Math.max(r[0], value);
		r[1] = Math.min(r[1], value);
	}

	private void extend(float[] r, List<Float> values, int shift) {
		if (values == null) {
			return;
		}
		int first = firstValue(values);
		for (int i = mStart; i < mEnd; i++) {
			int j = i - shift;
			if (j >= first && j < values.size()) {
				extend(r, values.get(j));
			}
		}
	}

	private float x(int index) {
		// The centre of the point's slot: with 10 px slots the first visible point sits at 5 px.
		return (index - mStart + 0.5f) * mSlot;
	}

	private float y(float value, float top, float h, float[] r) {
		// Linear map with the maximum at top and the minimum at top + h. Example: range 11 to 9,
		// top 16 and h 200 place 10 at 116.
		return top + (r[0] - value) / (r[0] - r[1]) * h;
	}
}
