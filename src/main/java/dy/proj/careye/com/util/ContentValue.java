/*
 * Holds app-wide state in public static fields that any class can read or write directly, with
 * nothing synchronizing them. Camera and video state are plain int codes, and both start at their
 * STOP value. The rest are independent boolean flags, all starting false except isChangeDirver.
 * The shared Handler is created when the class first loads, so it binds to the Looper of the
 * thread that first touches the class.
 */
package dy.proj.careye.com.util;

import android.os.Handler;

public class ContentValue {
		/**
		 * Camera codes run from 0 to 3, and CAMERA_STATE is meant to hold one of them.
		 */
		public static final int CAMERA_START = 0;
		public static final int CAMERA_STOP = 1;
		public static final int MAIN_CAMERA_START = 2;
		public static final int MAIN_CAMERA_STOP = 3;
		
		/**
		 * Starts as CAMERA_STOP, which is 1.
		 */
		public static int CAMERA_STATE = CAMERA_STOP;
		
		/**
		 * Video codes reuse the same numbers 0 to 3 as the camera codes, so a bare value does not
		 * tell which family it came from.
		 */
		public static final int VIDEO_START = 0;
		public static final int VIDEO_STOP = 1;
		public static final int MAIN_VIDEO_START = 2;
		public static final int MAIN_VIDEO_STOP = 3;
		//video状态
		public static int VIDEO_STATE = VIDEO_STOP;
		//用于定时器tiemr和tasker
		public static Handler handler = new Handler();
		
		//用户上传后是否要刷新数据
		public static boolean isRefresh=false;
		
	/**	
	 * 相机Dialog是否显示
	 */
		public static boolean isCamera = false;
		
		/**
		 * 主页标题状态
		 * true 左右标题隐藏
		 * false全显示
		 */
		public static boolean isHide = false;
		/**
		 * 防止dirver内容快速切换导致的错误
		 */
		public static boolean isChangeDirver = true;
		/**
		 * 是否连接上点钻取
		 */
		public static boolean isConnectDZQ = false;
		/**
		 * 主页相机状态
		 * 
		 * 让系统知道只有相机a 在开启==》 切换a==》开启相机b==》切换b/top camera无效 false,有效true.
		 * 防止全屏后一屏直接关闭不能返回同轴摄像头
		 * 
		 */
		public static boolean isCameraone = false;
		/**
		 * 倒车线显示状态
		 */
		public static boolean isDCXshow = false;
		/**
		 * 游戏关闭标示
		 */
		public static boolean isGameover = false;
		/**
		 * 控制影响变更图标显示
		 */
		public static boolean isShowChangeIcon = false;
		/**
		 * 起始标示只有前置html加载一次
		 */
		public static boolean isOnlyFront = false;
		/**
		 * 控制影响变更图标显示
		 */
		public static boolean isChangeIconshow = false;
		/**
		 * 是否连接上wifi
		 */
		public static boolean isConnectwifissid = false;
		/**
		 * 文档变更后进行刷新
		 */
		public static boolean isFileRefresh = false;
		
		// 下载img 分享成功后提示
		public static boolean isDownloadImg = false;
		/**
		 * 是否处于全屏状态
		 */
		public static boolean isFullScreen = false;
		//截屏标识 只加载一次
				public static boolean isTakePG = false;
				
}
