/*
 * Draws a gray track, a highlighted stretch between two values in 0..100, and a circle for each
 * value. onTouchEvent converts the finger's x to a value, picks the nearer thumb on press, and
 * sends every move through move. move clamps that thumb against the other, notifies the listener
 * and redraws; toX maps values back to pixels for drawing. The density-scaled radius sets both the
 * thumb size and the inset at each end of the track.
 */
package dy.proj.careye.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块进度条(剪辑起止), 取值 0..100。拖动离触点近的滑块, 低值不超过高值。
 * 按下时 onProgressBefore, 拖动时 onLow/onHighSeekBarChanged 与 onProgressChanged, 抬起时 onProgressAfter。
 */
public class SeekBarPressure extends View {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

		void onProgressBefore();

		void onProgressAfter();

		void onLowSeekBarChanged(SeekBarPressure seekBar, double progressLow);

		void onHighSeekBarChanged(SeekBarPressure seekBar, double progressHigh);
	}

	private static final double MAX = 100;
	private static final int NONE = 0, LOW = 1, HIGH = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 10 dp in pixels; also the horizontal inset, so thumbs at 0 and 100 are drawn fully inside
	 * the view.
	 */
	private final float radius;
	private double progressLow = 0;
	private double progressHigh = MAX;
	/**
	 * The thumb the current gesture moves; NONE between gestures, so stray move events change
	 * nothing.
	 */
	private int dragging = NONE;
	private OnSeekBarChangeListener listener;

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 10 * getResources().getDisplayMetrics().density;
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	public double getProgressLow() {
		return progressLow;
	}

	public double getProgressHigh() {
		return progressHigh;
	}

	public void setProgressLow(double progressLow) {
		// Clamped against the other value so low never exceeds high; these setters do not call the
		// listener.
		this.progressLow = clamp(progressLow, 0, progressHigh);
		invalidate();
	}

	public void setProgressHigh(double progressHigh) {
		this.progressHigh = clamp(progressHigh, progressLow, MAX);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for three radii so the circles fit; the width takes what the parent
		// offers.
		int h = resolveSize((int) (radius * 3), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		float xLow = toX(progressLow);
		float xHigh = toX(progressHigh);
		paint.setStrokeWidth(radius / 3);
		paint.setColor(Color.GRAY);
		canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
		canvas.drawLine(xLow, cy, xHigh, cy, paint);
		paint.setColor(Color.rgb(0x22, 0xaa, 0x44));
		canvas.drawCircle(xLow, cy, radius, paint);
		paint.setColor(Color.rgb(0xee, 0x66, 0x11));
		canvas.drawCircle(xHigh, cy, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Computed before the switch so press, move and lift all use the same clamped value.
		double value = toValue(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 两滑块重合时, 往右按拖高值, 往左按拖低值
			double dLow = Math.abs(value - progressLow);
			double dHigh = Math.abs(value - progressHigh);
			// The nearer thumb wins; on a tie the low thumb is taken only when pressing left of
			// it. With both at 50, a press at 40 moves low to 40 and a press at 60 moves high to
			// 60, so thumbs stacked at either end can still be pulled apart.
			dragging = dLow < dHigh || (dLow == dHigh && value < progressLow) ? LOW : HIGH;
			if (listener != null) {
				listener.onProgressBefore();
			}
			move(value);
			// Returning true keeps the move and lift events coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			move(value);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A lift with no thumb selected changes nothing and reports no end.
			if (dragging != NONE) {
				move(value);
				dragging = NONE;
				if (listener != null) {
					listener.onProgressAfter();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void move(double value) {
		if (dragging == LOW) {
			progressLow = clamp(value, 0, progressHigh);
			if (listener != null) {
				listener.onLowSeekBarChanged(this, progressLow);
			}
		} else if (dragging == HIGH) {
			progressHigh = clamp(value, progressLow, MAX);
			if (listener != null) {
				listener.onHighSeekBarChanged(this, progressHigh);
			}
		} else {
			// With no thumb selected, no value changes and no callback fires.
			return;
		}
		if (listener != null) {
			listener.onProgressChanged(this, progressLow, progressHigh);
		}
		invalidate();
	}

	private float toX(double value) {
		// Width 220 px with radius 10 px maps value 50 to 10 + 0.5 × 200 = 110 px.
		return (float) (radius + value / MAX * (getWidth() - 2 * radius));
	}

	private double toValue(float x) {
		float width = getWidth() - 2 * radius;
		// Inverse of toX, clamped to 0..100: with width 220 and radius 10, x = 60 gives 50/200 ×
		// 100 = 25. Before layout the usable width is 0 or less and every touch reads 0.
		return width <= 0 ? 0 : clamp((x - radius) / width * MAX, 0, MAX);
	}

	private static double clamp(double v, double min, double max) {
		return Math.max(min, Math.min(max, v));
	}
}
