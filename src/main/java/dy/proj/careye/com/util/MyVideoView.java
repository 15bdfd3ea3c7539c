/*
 * A VideoView with no added behaviour; its three constructors only pass through, covering creation
 * from code and from XML with or without a style.
 */
package dy.proj.careye.com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 布局 ftp_play_video_activity 中的视频播放控件
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
