/*
 * Sets the text size so that the current text fits inside the view's measured area minus compound
 * padding. adjustTextSize works out the available width and height, then runs a binary search over
 * whole pixel sizes from _minTextSize up to _maxTextSize, asking the SizeTester whether the text
 * laid out at each size fits. The result is applied through super.setTextSize in pixels. Results
 * are cached by text length, and the setters that change size limits or line limits, like a change
 * of view size, clear the cache or re-run the search. Nothing is sized until the constructor has
 * finished and the view has a positive measured width.
 */
package com.meldarix.ecgbox.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
	private interface SizeTester {
		
		/**
		 * Returns -1 when the text at suggestedSize fits availableSPace and 1 when it does not;
		 * the search never receives 0.
		 */
		int onTestSize(int suggestedSize, RectF availableSPace);
	}

	private static final int NO_LINE_LIMIT = -1;
	private TextPaint paint;
	private final RectF _availableSpaceRect = new RectF();
	/**
	 * Maps text length to the size found for it, so any two texts of equal length share a result
	 * until the cache is cleared.
	 */
	private final SparseIntArray _textCachedSizes = new SparseIntArray();
	private final SizeTester _sizeTester;
	/**
	 * _maxTextSize starts at the XML or default text size and is the upper bound of the search;
	 * _minTextSize defaults to 8sp converted to pixels.
	 */
	private float _maxTextSize,
			_minTextSize;
	private float _spacingMult = 1.0f;
	private float _spacingAdd = 0.0f;
	private boolean _enableSizeCache = true;
	private int _maxLines;
	/**
	 * Stays false while TextView's constructor runs, so setter overrides called from there return
	 * from adjustTextSize before _sizeTester exists.
	 */
	private boolean _initiallized = false;
	private int _widthLimit;

	public AutoResizeTextView(Context context) {
		this(context, null, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs,
							  int defStyle) {
		super(context, attrs, defStyle);

		_minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				8, getResources().getDisplayMetrics());
		_maxTextSize = getTextSize();
		// _maxLines has no initializer, so a value set by an overridden line setter during the
		// superclass constructor survives; otherwise it is 0 and becomes NO_LINE_LIMIT.
		if (_maxLines == 0) {

			_maxLines = NO_LINE_LIMIT;
		}

		_sizeTester = new SizeTester() {
			final RectF textRect = new RectF();

			@Override
			public int onTestSize(int suggestedSize, RectF availableSPace) {
				// Measures with the paint field, a copy of the view's paint, so trial sizes do not
				// change what is drawn.
				paint.setTextSize(suggestedSize);
				String text = getText().toString();
				// Single-line text is one font spacing tall and as wide as its measured width.
				boolean singleline = getMaxLines() == 1;
				if (singleline) {
					textRect.bottom = paint.getFontSpacing();
					textRect.right = paint.measureText(text);
				} else {
					// Multi-line text is wrapped at _widthLimit, so only its height and widest
					// line decide the fit.
					final StaticLayout layout = new StaticLayout(text, paint,
							_widthLimit, Layout.Alignment.ALIGN_NORMAL, _spacingMult,
							_spacingAdd, true);

					// A layout with more lines than allowed counts as too large, whatever its
					// height.
					if ((getMaxLines() != NO_LINE_LIMIT)
							&& (layout.getLineCount() > getMaxLines())) {
						return 1;
					}
					textRect.bottom = layout.getHeight();
					int maxWidth = -1;
					for (int i = 0; i < layout.getLineCount(); i++) {
						if (maxWidth < layout.getLineRight(i)
								- layout.getLineLeft(i)) {
							maxWidth = (int) layout.getLineRight(i)
									- (int) layout.getLineLeft(i);
						}
					}
					textRect.right = maxWidth;
				}

				// Moves the measured box to the origin so contains() compares it with the
				// available area from (0,0) to (width,height).
				textRect.offsetTo(0, 0);
				if (availableSPace.contains(textRect)) {

					return -1;
				}

				return 1;
			}
		};

		_initiallized = true;
	}

	@Override
	public void setTypeface(Typeface tf) {
		if (paint == null) {
			// paint is created here, the first time a typeface is set, and the typeface is applied
			// to it before the resize runs.
			paint = new TextPaint(getPaint());
		}

		paint.setTypeface(tf);
		adjustTextSize();
		super.setTypeface(tf);
	}

	@Override
	public void setTextSize(float size) {
		// Records the requested size as the new upper bound instead of applying it; the applied
		// size comes from the search.
		_maxTextSize = size;
		_textCachedSizes.clear();
		adjustTextSize();
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		_maxLines = maxlines;
		reAdjust();
	}

	public int getMaxLines() {
		return _maxLines;
	}

	@Override
	public void setSingleLine() {
		super.setSingleLine();
		_maxLines = 1;
		reAdjust();
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		super.setSingleLine(singleLine);
		if (singleLine) {
			_maxLines = 1;
		} else {
			_maxLines = NO_LINE_LIMIT;
		}
		reAdjust();
	}

	@Override
	public void setLines(int lines) {
		super.setLines(lines);
		_maxLines = lines;
		reAdjust();
	}

	@Override
	public void setTextSize(int unit, float size) {
		Context c = getContext();
		Resources r;

		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();
		// Converts the size in the given unit to pixels; 20sp at a scaled density of 2 gives 40 px
		// as the new upper bound.
		_maxTextSize = TypedValue.applyDimension(unit, size,
				r.getDisplayMetrics());
		_textCachedSizes.clear();
		adjustTextSize();
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		// Spacing changes are stored for the next StaticLayout but neither clear the cache nor
		// start a new search.
		super.setLineSpacing(add, mult);
		_spacingMult = mult;
		_spacingAdd = add;
	}

	public void setMinTextSize(float minTextSize) {
		_minTextSize = minTextSize;
		reAdjust();
	}

	private void reAdjust() {
		adjustTextSize();
	}

	private void adjustTextSize() {

		if (!_initiallized) {
			return;
		}
		int startSize = (int) _minTextSize;
		final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom()
				- getCompoundPaddingTop();
		 _widthLimit = getMeasuredWidth() - getCompoundPaddingLeft()
				- getCompoundPaddingRight();
		// Before the first measure the width is 0 or less, so sizing waits until onSizeChanged
		// calls back in.
		if (_widthLimit <= 0) {
			return;
		}

		_availableSpaceRect.right = _widthLimit;
		_availableSpaceRect.bottom = heightLimit;
		superSetTextSize(startSize);
	}

	private void superSetTextSize(int startSize) {
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, efficientTextSizeSearch(
				startSize, (int) _maxTextSize, _sizeTester, _availableSpaceRect));
	}

	public void setEnableSizeCache(boolean enable) {
		_enableSizeCache = enable;
		_textCachedSizes.clear();
		adjustTextSize();
	}

	private int efficientTextSizeSearch(int start, int end,
			SizeTester sizeTester, RectF availableSPace) {

		if (!_enableSizeCache) {
			return binarySearch(start, end, sizeTester, availableSPace);
		}
		String text = getText().toString();

		// The cache key is the text length, 0 for empty text.
		final int key = (text == null) ? 0 : text.length();
		int size = _textCachedSizes.get(key);
		// SparseIntArray returns 0 for a missing key, so 0 means the size has not been computed
		// yet.
		if (size != 0) {
			return size;
		}
		size = binarySearch(start, end, sizeTester, availableSPace);
		_textCachedSizes.put(key, size);

		return size;
	}

	private int binarySearch(int start, int end,
			SizeTester sizeTester, RectF availableSPace) {
		int lastBest = start;
		int lo = start;
		// The search covers start to end - 1, so end itself is never tried.
		int hi = end - 1;
		int mid = 0;
		// Trace with start 10 and end 20: mid 14 fits (lo becomes 15), mid 17 is too big (hi
		// becomes 16), mid 15 fits (lo 16), mid 16 fits (lo 17), and 16 is returned as lastBest.
		while (lo <= hi) {
			mid = (lo + hi) >>> 1;
			int midValCmp = sizeTester.onTestSize(mid, availableSPace);
			if (midValCmp < 0) {
				lastBest = lo;
				lo = mid + 1;
			} else if (midValCmp > 0) {
				hi = mid - 1;
				lastBest = hi;
			} else {
				return mid;
			}
		}
	
		return lastBest;

	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		reAdjust();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The cache is cleared before the base call because cached sizes depend on the available
		// area; the search only runs again when the width or height actually changed.
		_textCachedSizes.clear();
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			reAdjust();
		}
	}

}
