// Stand-in for the Ping++ payment screen (also reached as <package>.wxapi.WXPayEntryActivity).
// A billing stand-in: nothing can be paid here, so it answers unpaid at once: "fail" when the charge
// extra is missing or not JSON, otherwise "cancel".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		try {
			new JSONObject(charge == null ? "" : charge);
			result.putExtra("pay_result", "cancel");
			result.putExtra("error_msg", "此处不能付款");
			result.putExtra("extra_msg", "未扣款");
		} catch (JSONException e) {
			result.putExtra("pay_result", "fail");
			result.putExtra("error_msg", "支付数据无法读取");
			result.putExtra("extra_msg", e.getMessage());
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
