/*
 * Fetches the resource at a fixed URL with one HTTP GET and returns its response body, or null
 * when the request fails or the status is not 200.
 */
package dy.proj.careye.com.util;

import android.util.Log;

import dy.lib.util.DYLog;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class VerConn {
	private String serverPath;

	public VerConn(String serverPathI){
		this.serverPath=serverPathI;
	}

	/**
	 * Builds a fresh client on every call, so nothing carries over between calls; the returned
	 * entity's stream is still open for the caller to read, and null covers non-200 statuses,
	 * protocol errors and I/O failures alike, which are only logged.
	 */
	public HttpEntity getCon() {

		HttpEntity he = null;
		DYLog.e("enter:VerConn,method:getCon():serverPath:" + this.serverPath);

		HttpClient httpClient = new DefaultHttpClient();

		// 设置http连接超时
		HttpParams params = httpClient.getParams();
		// Both limits are in milliseconds: connecting, and each wait for data, gives up after
		// three seconds and surfaces as an IOException below.
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 3000);

		HttpResponse httpResponse = null;
		try {
			HttpGet httpGet = new HttpGet(serverPath);

			httpResponse = httpClient.execute(httpGet);

			Log.e("", "enter:VerConn>getCon():httpResponse.getStatusLine().getStatusCode():" + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				he = httpResponse.getEntity();
			}
		} catch (ClientProtocolException e1) {
			DYLog.e("enter:VerConn,method:getCon():ClientProtocolException:" + Log.getStackTraceString(e1));
		} catch (IOException e1) {
			DYLog.e("enter:VerConn,method:getCon():IOException检查更新需要连接到外网:" + Log.getStackTraceString(e1) + "," + e1.getMessage());
			e1.printStackTrace();
		} catch (Exception e) {
			DYLog.e("enter:VerConn,method:getCon():HTTPAsyn,method:getCon():Exception:" + Log.getStackTraceString(e));
		}
		return he;
	}

}
