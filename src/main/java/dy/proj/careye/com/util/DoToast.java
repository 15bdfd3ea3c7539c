/*
 * Shows a short message as a toast with a custom layout near the top of the screen, using the
 * application-wide context. The one-argument call forwards to the two-argument one with a null
 * duration.
 */
package dy.proj.careye.com.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import dy.proj.careye.CareyeApplication;
import dy.proj.careye.R;

public class DoToast {
	private final int SHORTTIME;

	public DoToast() {
		super();
		this.SHORTTIME = Toast.LENGTH_SHORT;
	}

	public void doDispToast(String msg) {
		doDispToast(msg, null);
	}

	public void doDispToast(String msg, Integer dispTime) {
		// A null dispTime falls back to Toast.LENGTH_SHORT, and any other value is passed through
		// as the duration.
		int showTime = dispTime == null ? SHORTTIME : dispTime;
		Toast toast = Toast.makeText(CareyeApplication.context, msg, showTime);
		// The toast is centered horizontally and sits 110 pixels below the top edge.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 110);
		// The inflated view replaces the default toast view, so msg must also be set on its own
		// text view.
		View viewTosat = LayoutInflater.from(CareyeApplication.context).inflate(
				R.layout.toast_layout, null);
		TextView toastAlert = (TextView) viewTosat.findViewById(R.id.toastAlert);
		toastAlert.setText(msg);
		toast.setView(viewTosat);
		toast.show();
	}
}
