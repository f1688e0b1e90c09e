// Stand-in for ShareSDK 2.x PlatformDb: the signed-in local account of one platform, kept in prefs.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;
	private final String platformName;

	PlatformDb(Context context, String platformName) {
		this.platformName = platformName;
		prefs = context.getSharedPreferences("ShareSDK_" + platformName, Context.MODE_PRIVATE);
	}

	/** 未登录时为null */
	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}

	/** 本机账号:id由平台名得出,每次相同 */
	void signIn() {
		prefs.edit().putString("userId", "local_" + platformName.toLowerCase())
				.putString("userName", platformName + "用户").commit();
	}
}
