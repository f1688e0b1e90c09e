/*
 * Base screen that stores itself as `context` in onCreate and offers helpers for toasts, a network
 * check, header text and a back button. It sets no layout, so the view helpers work only after the
 * subclass calls setContentView.
 */
package com.dorsario.wyyf.fragment.activity.zby.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.utils.Utils;

/**
 * 商城各界面的基类。onCreate不设置布局，由子类自己设置。
 */
public class BaseActivity extends Activity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 检测网络连接 */
	public boolean checkNetwork() {
		return Utils.checkNetwork(this);
	}

	/** 设置标题栏文字 */
	public void setHeader(String title, int textViewId) {
		((TextView) findViewById(textViewId)).setText(title);
	}

	/** 点击返回按钮关闭activity */
	public void setBack(final Activity activity, int viewId) {
		// The listener finishes the activity passed in, which need not be this one.
		activity.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
