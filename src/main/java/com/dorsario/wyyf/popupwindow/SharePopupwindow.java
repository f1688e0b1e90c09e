/*
 * Full-screen share sheet in which the tapped grid position, 0 to 4, picks QQ, QZone, WeChat,
 * WeChat Moments or Sina Weibo. Each branch builds that platform's ShareSDK params from the shared
 * text, the link and a local icon path, then hands them to share(). share() looks up the platform,
 * attaches a listener that posts a result code to the handler, and starts the share; the handler
 * turns only the failure code into a toast. A grid selection, or a touch released on the content
 * view, dismisses the window.
 */
package com.dorsario.wyyf.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dorsario.wyyf.R;
import com.lidroid.xutils.ViewUtils;

import java.util.HashMap;

public class SharePopupwindow extends PopupWindow {
	GridView gridView;
	private View conentView;
	private Context context;
	
	public SharePopupwindow(Activity cntext) {

		this.context = cntext;

		LayoutInflater inflater = (LayoutInflater) cntext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.share_popup_dialog, null);

		int w = cntext.getWindowManager().getDefaultDisplay().getWidth();
		int h = cntext.getWindowManager().getDefaultDisplay().getHeight();

		setContentView(conentView);
		// Width and height match the whole display, so the translucent background covers the
		// entire screen behind the sheet.
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0x55000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);

		ViewUtils.inject(this, conentView);

		// Gets the touches that the grid does not consume; returning true consumes the whole
		// gesture.
		conentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = conentView.findViewById(R.id.pop_layout)
						.getHeight();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Between them, the two checks dismiss on every release except one exactly at
					// y == height; with a height of 300, y = 120 or y = 450 dismisses, but y = 300
					// does not.
					if (y < height) {
						dismiss();
					}
					if (y > height) {
						dismiss();
					}
				}
				return true;
			}
		});

		gridView = (GridView) conentView.findViewById(R.id.share_gridview);
		// The position checks below depend on ShareAdapter listing its items in this same platform
		// order.
		ShareAdapter adapter = new ShareAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions above 4 share nothing but still reach the dismiss at the end.
				if (position == 0) {
					QQ.ShareParams sp = new QQ.ShareParams();
					sp.setTitle(text);
					sp.setTitleUrl(url);
					sp.setText(text);
					sp.setImagePath(imageurl);
					sp.setSite("我要验房");
					sp.setSiteUrl(url);
					share(sp, QQ.NAME);
				} else if (position == 1) {
					// QZone uses the generic Platform.ShareParams and sets its title url just as
					// the QQ branch does.
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(text);
					sp.setTitleUrl(url);
					sp.setText(text);
					sp.setImagePath(imageurl);
					sp.setSite("我要验房");
					sp.setSiteUrl(url);
					share(sp, QZone.NAME);
				} else if (position == 2) {
					Wechat.ShareParams sp = new Wechat.ShareParams();
					sp.setTitle(text);
					sp.setUrl(url);
					sp.setImagePath(imageurl);
					sp.setText(text);
					sp.setSite("我要验房");
					sp.setSiteUrl(url);
					// Only the WeChat friend branch sets SHARE_WEBPAGE; the Moments branch below
					// leaves the share type unset.
					sp.setShareType(Platform.SHARE_WEBPAGE);
					share(sp, Wechat.NAME);
				} else if (position == 3) {
					WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
					sp.setTitle(text);
					sp.setImagePath(imageurl);
					sp.setText(text);
					sp.setUrl(url);
					sp.setSite("我要验房");
					sp.setSiteUrl(url);
					share(sp, WechatMoments.NAME);
				} else if (position == 4) {
					SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
					sp.setTitle(text);
					sp.setUrl(url);
					sp.setImagePath(imageurl);
					sp.setText(text);
					sp.setSite("我要验房");
					sp.setSiteUrl(url);
					share(sp, SinaWeibo.NAME);
				}
				// Runs as soon as share() is called, so the popup closes before the platform
				// reports any result.
				dismiss();
			}
		});

	}

	/**
	 * Declared after the constructor, but instance initializers run before the constructor body,
	 * so these fields are already set when any click arrives.
	 */
	private String text = "下载我要验房APP，中国第一家挂牌专业验房机构，一键预约验房师，收房有保障！有安居，靠得住！";
	private String url = "http://www.homecheck.example/";
	/**
	 * Fixed file on external storage, passed as is, so the share depends on that file already
	 * existing at this path.
	 */
	private String imageurl = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/wyyf/ic_launcher.png";

	public void share(Platform.ShareParams sp, String sharename) {
		// Uses the Context kept by the constructor to look up the platform by its NAME constant.
		final Platform platform = ShareSDK.getPlatform(context, sharename);
		// Callbacks may arrive off the main thread, so each one posts a message to the handler
		// instead of touching the UI directly.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Message msg = handler.obtainMessage();
				msg.what = SHARE_FAIL;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Message msg = handler.obtainMessage();
				msg.what = SHARE_SUCCESS;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Message msg = handler.obtainMessage();
				// Cancel posts 2, which matches no named constant and falls into the default
				// branch.
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
		platform.share(sp);
	}

	/**
	 * Message codes shared between the platform listener and the handler's switch.
	 */
	private static final int SHARE_SUCCESS = 0;
	private static final int SHARE_FAIL = 1;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the popup.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHARE_SUCCESS:
				break;
			case SHARE_FAIL:
				// Only a failure is shown, while success and cancel stay silent.
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Toggles the sheet, centering it over parent's window when hidden and dismissing it when
	 * already shown.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
