/*
 * Adapts SeekBarPressure's 0..100 progress to a caller's numeric range. The two bounds are kept as
 * doubles, and the listener hears the low and high values converted back to T only when a drag
 * ends.
 */
package dy.proj.careye.com.util;

import android.content.Context;

import dy.proj.careye.view.SeekBarPressure;

/**
 * 在代码中添加的双滑块范围条, 取值 absoluteMin..absoluteMax。
 * 拖动离触点近的滑块, 抬起时通知新的范围。
 */
public class RangeSeekBar<T extends Number> extends SeekBarPressure {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMin;
	/**
	 * Stored as doubles so toValue computes the same way for any Number type.
	 */
	private final double absMin, absMax;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context, null);
		this.absoluteMin = absoluteMin;
		this.absMin = absoluteMin.doubleValue();
		this.absMax = absoluteMax.doubleValue();
	}

	public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarChangeListener<T> listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressAfter() {
				// Only the end of a drag is forwarded; every other callback is left empty, so the
				// listener is silent while the thumb moves.
				listener.onRangeSeekBarValuesChanged(RangeSeekBar.this, toValue(getProgressLow()), toValue(getProgressHigh()));
			}

			@Override
			public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
			}

			@Override
			public void onProgressBefore() {
			}

			@Override
			public void onLowSeekBarChanged(SeekBarPressure seekBar, double progressLow) {
			}

			@Override
			public void onHighSeekBarChanged(SeekBarPressure seekBar, double progressHigh) {
			}
		});
	}

	/** 把 0..100 换回 T 类型的值: Integer 取整, 其他为 Double */
	@SuppressWarnings("unchecked")
	private T toValue(double progress) {
		// Linear map: with bounds 0 and 60, progress 25 gives 0 + 25/100 × 60 = 15; with Integer
		// bounds 0..10, progress 33 gives 3.3, rounded to 3.
		double v = absMin + progress / 100 * (absMax - absMin);
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		}
		return (T) Double.valueOf(v);
	}
}
