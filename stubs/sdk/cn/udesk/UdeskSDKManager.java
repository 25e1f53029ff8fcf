// Stand-in for the Udesk customer-service SDK: the online chat is not rebuilt; entering it says so.
package cn.udesk;

import android.content.Context;
import android.widget.Toast;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
	private static final UdeskSDKManager instance = new UdeskSDKManager();

	public static UdeskSDKManager getInstance() {
		return instance;
	}

	public void entryChat(Context context, UdeskConfig config, String customerId) {
		// config and customerId go unused here; the SDK's chat uses them.
		Toast.makeText(context, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
	}
}
