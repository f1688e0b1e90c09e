/*
 * Drop-down popup offering three roles; a tap on one dismisses the popup and passes its label and
 * a type code (3, 4 or 5) to a clickCallBack. The constructor inflates the layout, sizes the
 * window, binds the three text views through xUtils injection and only then attaches their
 * listeners. setClickCallback has to be called before the first tap, because each listener calls
 * callBack directly.
 */
package com.dorsario.wyyf.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ServicePopupwindow extends PopupWindow {

	private View conentView;
	private Context context;
	@ViewInject(R.id.jcs)
	private TextView jcs;
	@ViewInject(R.id.jls)
	private TextView jls;
	@ViewInject(R.id.sjs)
	private TextView sjs;
	private clickCallBack callBack;

	public ServicePopupwindow(Activity cntext) {

		this.context = cntext;

		LayoutInflater inflater = (LayoutInflater) cntext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.service_popup_dialog, null);

		int w = cntext.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(conentView);
		// Half the screen width less 50 px; for example, a 1080 px display gives 1080 / 2 - 50 =
		// 490 px.
		setWidth(w / 2 - 50);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A background drawable is set so that outside-touch dismissal takes effect; 0x55000000 is
		// a translucent black.
		ColorDrawable dw = new ColorDrawable(0x55000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);

		// Must run after inflation and before the listeners below, or jcs, jls and sjs would still
		// be null.
		ViewUtils.inject(this, conentView);

		sjs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServicePopupwindow.this.dismiss();
				callBack.click("设计师", 3);
			}
		});
		jls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServicePopupwindow.this.dismiss();
				callBack.click("监理师", 4);
			}
		});
		jcs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServicePopupwindow.this.dismiss();
				callBack.click("检测师", 5);
			}
		});
	}

	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Offset is Utils.getStatusHeight plus half of parent's layout width; a MATCH_PARENT
			// (-1) or WRAP_CONTENT (-2) width halves to 0 or -1 and adds almost nothing.
			int halfWidth = parent.getLayoutParams().width / 2;
			this.showAsDropDown(parent, Utils.getStatusHeight((Activity) context) + halfWidth,
					18);
		} else {
			this.dismiss();
		}
	}

	public void setClickCallback(clickCallBack callBack) {
		this.callBack = callBack;
	}

	public interface clickCallBack {
		public void click(String name, int type);
	}
}
