/*
 * Fills two text views from the launching intent's string extras; a missing extra yields null,
 * which leaves the view empty.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import dy.proj.careye.R;

/**
 * 常见问题详情："TT"为问题，"LP"为解答
 */
public class ProblemDetails extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problemdetails);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("TT"));
		((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("LP"));
	}
}
