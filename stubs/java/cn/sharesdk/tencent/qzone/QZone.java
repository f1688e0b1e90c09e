// Stand-in for the ShareSDK 2.x QZone platform (local share / sign-in, see Platform).
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}
}
