// Stand-in for ShareSDK 2.x ShareSDK: registry of the local platform stand-ins by NAME.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Registers only these five fixed platforms, not the ones listed in the app's ShareSDK
	 * configuration.
	 */
	public static void initSDK(Context context) {
		Context app = context.getApplicationContext();
		platforms.clear();
		for (Platform platform : new Platform[] { new QQ(app), new QZone(app), new Wechat(app),
				new WechatMoments(app), new SinaWeibo(app) }) {
			platforms.put(platform.getName(), platform);
		}
	}

	public static void stopSDK(Context context) {
		platforms.clear();
	}

	public static Platform getPlatform(Context context, String name) {
		if (platforms.isEmpty()) {
			initSDK(context);
		}
		return platforms.get(name);
	}
}
