/*
 * Lazily created singleton exposing native camera-control calls from the gt-jni library, each
 * addressed by the camera's IP string. It covers device discovery and reads of signal, version, SD
 * card, time and sensor values. It also covers writes of mirroring, smoothing, clip duration,
 * microphone, lane type and GPS settings. Most setters return an int from native code.
 * getCameraSelfInfo takes a CameraInfo as well as the IP.
 */
package dy.proj.careye;

import dy.proj.careye.data.CameraInfo;
import dy.proj.careye.data.SDCardInfo;

public class GTJni {
	private static GTJni instance = null ;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static GTJni getInstance() {
		if (null == instance) {
			instance = new GTJni() ;
		}
		return instance ;
	}
	
	static {
		// The native library loads when the class initializes, before any native method here can
		// run.
		System.loadLibrary("gt-jni") ;
	}
	
	// 发现设备
	public native String[] discoveryDevice();
	
	// 获取摄像头信号强度
	public native int getSignal(String cameraIP);
	
	// 开启信号检测
	public native int startCheckSignal(String cameraIP);
	
	// 获取摄像头Info
	public native CameraInfo getCameraSelfInfo(CameraInfo oCamInf, String cameraIP);
	
	// 获取摄像头SDCardInfo
	public native SDCardInfo getSDCardInfo(String cameraIP);
	
	// 调整镜像
	public native int setFlatMirror(String cameraIP, String FlatMirror);
	
	// 设置柔化
	public native int setGradation(String cameraIP, String nYSmooth, String nUVSmooth,
	                            String  nNoiseYMotionFilter, String  nNoiseUVMotionFilter);
	
	// 获取摄像头本身软件版本号
	public native String getDeviceVersion(String cameraIP);
	
	//格式化 SD存储卡
	public native int formatSDCard(String cameraIP);
	
	//获取 加速度传感器 灵敏度
	public native double getGsensorSensitivity(String cameraIP);
	
	//setGsensorSensitivity
	public native int setGsensorSensitivity(String cameraIP, double value);
	
	//getCrashValueWeight
	public native double getCrashValueWeight(String cameraIP);
	
	//snapshot 截屏
	public native String snapshot(String cameraIP);
	
	// 获取当前系统时间
	public native long getSrvTime(String cameraIP);
	
	// 设置系统时间
	public native int setSrvTime(String cameraIP, double hour, double minute, double secondes,
			double year, double month, double day);
	
	// 获取视频录制的单段视频时长
	public native long getDuration(String cameraIP);
	
	// 设置视频录制的单段视频时长
	public native int setDuration(String cameraIP, long duration);
	
	// 获取是否开启了Mic功能
	public native int getUsingMicFlag(String cameraIP);
	
	// 设置是否使用Mic功能
	public native int setUsingMicFlag(String cameraIP, int nFlag) ;
	
	// 设置车道线类型
	public native int setTrafficLaneType(String cameraIP, int type);
	
	// 设置地址
	public native int setGps(String cameraIP, double shixt, double shixe);

	// 复位密码
	public native int resetPasswords(String cameraIP, String resetPW);
	
	// 检查是否进行版本升级
	public native String upgradeCameraVersion(String cameraIP);
}
