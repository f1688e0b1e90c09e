// Stand-in for the ShareSDK 2.x QQ platform (local share / sign-in, see Platform).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
