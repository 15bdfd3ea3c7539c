/*
 * Builds a configuration for a named Wi-Fi network and asks WifiManager to add it, enable it and
 * connect; CreateWifiInfo comes first and its result is passed to addNetwork.
 */
package dy.proj.careye.com.tpool;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 连接指定的WIFI(摄像头热点)
 */
public class WifiAdmin {

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * type 3 为 WPA-PSK, 其他为不加密。SSID 与密码都加上引号。
	 * 已保存的同名网络先删掉, 以便用新密码重新连接。
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		// Saved networks are compared using the quoted SSID built above, because saved SSIDs carry
		// the same quotes.
		List<WifiConfiguration> existing = mWifiManager.getConfiguredNetworks();
		if (existing != null) {
			for (WifiConfiguration c : existing) {
				if (config.SSID.equals(c.SSID)) {
					mWifiManager.removeNetwork(c.networkId);
				}
			}
		}
		if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/**
	 * 添加网络, 启用并连接。成功添加并启用时返回 true, 是否连上由调用方稍后比较当前SSID。
	 */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// WifiManager.addNetwork returns -1 when it refuses the configuration.
		if (netId == -1) {
			return false;
		}
		// Passing true disables the other saved networks so the device attaches to this one.
		boolean enabled = mWifiManager.enableNetwork(netId, true);
		mWifiManager.reconnect();
		return enabled;
	}
}
