package dy.proj.careye.com.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 在代码中添加的双滑块范围条, 取值 absoluteMin..absoluteMax。
 * 拖动离触点近的滑块, 抬起时通知新的范围。
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMin;
	private final double absMin, absMax;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	/** 选中范围, 0..1 */
	private double normMin = 0, normMax = 1;
	private int dragging;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absMin = absoluteMin.doubleValue();
		this.absMax = absoluteMax.doubleValue();
		radius = 10 * getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = resolveSize((int) (radius * 3), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		paint.setStrokeWidth(radius / 3);
		paint.setColor(Color.GRAY);
		canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
		canvas.drawLine(toX(normMin), cy, toX(normMax), cy, paint);
		paint.setColor(Color.rgb(0x22, 0xaa, 0x44));
		canvas.drawCircle(toX(normMin), cy, radius, paint);
		paint.setColor(Color.rgb(0xee, 0x66, 0x11));
		canvas.drawCircle(toX(normMax), cy, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float width = getWidth() - 2 * radius;
		double v = width <= 0 ? 0 : Math.max(0, Math.min(1, (event.getX() - radius) / width));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			double dMin = Math.abs(v - normMin);
			double dMax = Math.abs(v - normMax);
			dragging = dMin < dMax || (dMin == dMax && v < normMin) ? 1 : 2;
			move(v);
			return true;
		case MotionEvent.ACTION_MOVE:
			move(v);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging != 0) {
				move(v);
				dragging = 0;
				if (listener != null) {
					listener.onRangeSeekBarValuesChanged(this, toValue(normMin), toValue(normMax));
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void move(double v) {
		if (dragging == 1) {
			normMin = Math.min(v, normMax);
		} else if (dragging == 2) {
			normMax = Math.max(v, normMin);
		}
		invalidate();
	}

	private float toX(double norm) {
		return (float) (radius + norm * (getWidth() - 2 * radius));
	}

	/** 把 0..1 换回 T 类型的值 */
	@SuppressWarnings("unchecked")
	private T toValue(double norm) {
		double v = absMin + norm * (absMax - absMin);
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (absoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (absoluteMin instanceof Float) {
			return (T) Float.valueOf((float) v);
		} else if (absoluteMin instanceof Short) {
			return (T) Short.valueOf((short) Math.round(v));
		} else if (absoluteMin instanceof Byte) {
			return (T) Byte.valueOf((byte) Math.round(v));
		}
		return (T) Double.valueOf(v);
	}
}
