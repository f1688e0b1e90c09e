// Stand-in for ShareSDK 2.x Platform: a local share / sign-in service. showUser signs in the local
// account of the platform, share completes at once; listeners are called on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final PlatformDb db;
	private final Handler handler;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
		db = new PlatformDb(context, name);
		handler = new Handler(context.getMainLooper());
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true不使用SSO授权；本地服务没有SSO，不做处理 */
	public void SSOSetting(boolean disable) {
	}

	/** 登录本机账号并返回其资料 */
	public void showUser(String account) {
		// The account argument is ignored and the local account is signed in on every call,
		// whereas ShareSDK's showUser fetches the named account's details.
		db.signIn();
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", db.getUserId());
		user.put("nickname", db.getUserName());
		complete(ACTION_USER_INFOR, user);
	}

	public void share(ShareParams sp) {
		complete(ACTION_SHARE, new HashMap<String, Object>(sp.params));
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
