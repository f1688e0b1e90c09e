/*
 * Runs a booking form where the user enters name, phone, address, date and area, sees a total of
 * area times unit price, and may attach up to three photos. Intent extras supply the title, the
 * target id, the unit price and the type. The photos live in the static lists of Bimp, which the
 * camera result, the delete dialog and the grid adapter all read and write. Submitting checks the
 * stored login, sends a JSON string plus one file part per photo to the addApply service, and on
 * success opens Pay2Activity with the total and the returned order number.
 */
package com.dorsario.wyyf.fragment.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GridAdapter;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.BMapUtil;
import com.dorsario.wyyf.model.Bimp;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.DatePickDialogUtil;
import com.dorsario.wyyf.utils.Utils;
import com.dorsario.wyyf.view.MyGridView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约
 */
@ContentView(R.layout.activity_order2)
public class Order2Activity extends Activity {

	@ViewInject(R.id.title)
	private TextView txt_title;
	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.order_name)
	private EditText ordername;
	@ViewInject(R.id.order_phone)
	private EditText orderphone;
	@ViewInject(R.id.order_adress)
	private EditText orderadress;
	@ViewInject(R.id.order_time)
	private EditText ordertime;
	@ViewInject(R.id.orser_dj)
	private TextView orser_dj;
	@ViewInject(R.id.order_btn)
	private Button orderbtn;
	@ViewInject(R.id.order_price)
	private EditText orderprice;
	/**
	 * Today's date as yyyy年MM月dd日, shown in the date field and used as the date picker's starting
	 * value.
	 */
	private String initDateTime;

	/**
	 * type and id come from intent extras and are sent unchanged as bf_st_type and
	 * bf_st_receiveid.
	 */
	private String type;
	private String id;
	@ViewInject(R.id.order_noScrollgridview)
	private MyGridView gridView;
	private GridAdapter adapter; // 适配器
	/**
	 * Last photo decoded from the camera, after rotation; it is public and static, so it outlives
	 * this activity.
	 */
	public static Bitmap bitmap; // 拍照得到的图片
	/**
	 * Unit price text from the "price" extra; it can be null or the literal string "null".
	 */
	private String price;
	/**
	 * Stays ZERO until the area field parses as a number; it is both sent as "price" and shown to
	 * the payment screen.
	 */
	protected BigDecimal tatal = BigDecimal.ZERO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before any @ViewInject field is read, or every view field below is
		// still null.
		ViewUtils.inject(this);

		String title = getIntent().getStringExtra("name");
		txt_title.setText(title);
		go_back.setVisibility(View.VISIBLE);
		id = getIntent().getStringExtra("id");
		price = getIntent().getStringExtra("price");
		type = getIntent().getStringExtra("type");
		initDate();
		initGrid();
		try {
			// The string "null" is treated as no price; a missing extra makes equals throw, which
			// the catch absorbs, so the hint is left unset in either case.
			if (!price.equals("null")) {
				orser_dj.setHint(price + "元/平方");
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		
	    orderprice.addTextChangedListener(new TextWatcher() {  
	          
	        @Override  
	        public void onTextChanged(CharSequence s, int start, int before,  
	                int count) {  
	              
	        }  
	          
	        @Override  
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {  
	              
	        }
	        @Override  
	        public void afterTextChanged(Editable s) {  
	            // 总价 = 面积 * 单价
	            try { 
	            	
	                 // BigDecimal keeps the scales, so area "12.5" times price "30" gives 375.0
	                 // and the label shows ￥375.0元; an empty field or a null price (which becomes
	                 // "null") throws NumberFormatException, leaving tatal and the label at their
	                 // last values.
	                 BigDecimal m = new BigDecimal(s+"");
	                 BigDecimal pirce = new BigDecimal(price+"");
	                tatal = m.multiply(pirce);
	                orser_dj.setText("￥"+tatal+"元");
	            } catch (NumberFormatException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	    });  
	}

	/**
	 * Bimp is static, so photos picked on an earlier visit would reappear here; the three pieces
	 * of state are reset together so they stay consistent.
	 */
	private void initGrid() {
		if (Bimp.bmp.size() != 0) {
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
		}

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		gridView.setAdapter(adapter);
		// Long press asks for confirmation before removing a photo.
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long itemId) {
				new AlertDialog.Builder(Order2Activity.this)
						.setMessage("确认删除吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										// The bounds check leaves the lists untouched when the
										// pressed cell has no photo behind it; bmp and drr are
										// removed at the same index so they stay parallel, and max
										// is lowered to match.
										if (position < Bimp.bmp.size()) {
											Bimp.bmp.remove(position);
											Bimp.drr.remove(position);
											Bimp.max--;
										}
										adapter.notifyDataSetChanged();
									}
								}).setNegativeButton("取消", null).show();

				return true;
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any tap opens the photo chooser while fewer than three photos are held; the same
				// limit is checked again in onActivityResult.
				if (Bimp.bmp.size() < 3) {
					choosePic().show();

				} else {
					Toast.makeText(Order2Activity.this, "最多上传3张图片", Toast.LENGTH_SHORT).show();

				}
			}

		});
	}

	private void initDate() {
		// This pattern must match the one orderTask parses, or the date sent becomes an empty
		// string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		initDateTime = formatter.format(curDate);
		ordertime.setText(initDateTime);
	}

	/**
	 * Both this view and the button below open the same picker, which writes the chosen date back
	 * into ordertime.
	 */
	@OnClick(R.id.order_time)
	private void showtime(View v) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,
				initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(ordertime);
	}

	@OnClick(R.id.order_btntime)
	private void showbtntime(View v) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,
				initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(ordertime);
	}

	// 返回
	@OnClick(R.id.go_back)
	public void goBack(View v) {
		finish();
	}

	// 预约
	@OnClick(R.id.order_btn)
	public void btnOrder(View v) {
		orderTask();
	}

	/** 预约 **/
	private void orderTask() {
		// 获取是否登录
		SharedPreferences sf = getSharedPreferences("wyyf_loginInfo", MODE_PRIVATE);
		// A missing "userInfo" entry means the user is not logged in, so nothing is sent and the
		// login screen opens instead.
		String userInfo = sf.getString("userInfo", null);
		if (userInfo == null) {
			// 未登录,直接跳转到登录页面
			ActivityUtil.next(this, LoginActivity.class);
		} else {
			// 判断网络是否可用
			if (!Utils.checkNetwork(this)) {
				Toast.makeText(this, "当前网络不可用!", Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			// 姓名
			String name = ordername.getText().toString().trim();
			// 电话
			String phone = orderphone.getText().toString().trim();
			// 时间
			String time = ordertime.getText().toString().trim();
			// Converts the displayed yyyy年MM月dd日 text into yyyy-MM-dd; if parsing fails nowTime2
			// stays empty and is still sent.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd");
			String nowTime2 = "";
			try {
				nowTime2 = sdfh.format(sdf.parse(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 地址
			String adress = orderadress.getText().toString().trim();
			// 面积
			String area = orderprice.getText().toString().trim();
			// The date is not checked because initDate always fills it.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name)
					|| TextUtils.isEmpty(adress) || TextUtils.isEmpty(area)) {
				Toast.makeText(this, "请填入完整信息!", Toast.LENGTH_SHORT).show();
				return;
			}

			// If parsing userInfo fails, the catch skips loginflag and the two keys after it, yet
			// the request is still sent.
			try {
				json.put("bf_st_name", name);
				json.put("bf_st_tell", phone);
				json.put("bf_dt_time", nowTime2);
				json.put("bf_st_address", adress);
				json.put("bf_st_area", area);
				// The total at send time, so ZERO if the area never parsed.
				json.put("price", tatal);
				Gson gson = new Gson();
				json.put("loginflag",
						gson.fromJson(userInfo, UserInfo.class).getLoginflag());

				json.put("bf_st_receiveid", id);
				json.put("bf_st_type", type);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.put("json", json.toString());
			// Each stored path becomes a part named file0, file1, file2; a path whose file cannot
			// be found is skipped with only a stack trace.
			for (int i = 0; i < Bimp.drr.size(); i++) {
				File fiel = new File(Bimp.drr.get(i));
				try {
					params.put("file" + i, fiel);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			HttpUtil.post("https://www.order-service.example/services/addApply", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] result) {
							try {
								JSONObject json = new JSONObject(new String(
										result));
								// getBoolean and getString throw when "success" or "msg" is
								// missing, so such a reply shows nothing; optString gives "" when
								// orderNo is absent.
								boolean isSuccess = json.getBoolean("success");
								String msg = json.getString("msg");
								// final because the dialog's click listener captures it.
								final String oderNo = json.optString("orderNo");
								if (isSuccess) {
									new AlertDialog.Builder(Order2Activity.this)
											.setIcon(R.drawable.ico)
											.setTitle("")
											.setMessage("恭喜,您已预约成功!")
											.setPositiveButton("确认支付",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,int which) {
															Intent intent = new Intent(Order2Activity.this,Pay2Activity.class);
															// The payment screen gets the same tatal that was
															// sent; finish closes the form so back does not
															// return to it.
															intent.putExtra("price", "￥"+tatal);
															intent.putExtra("body", "apply");
															intent.putExtra("order", oderNo);
															startActivity(intent);
															finish();
														}
													}).show();

								} else {
									Toast.makeText(Order2Activity.this, msg, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// Any HTTP failure shows one generic string resource, whatever the
							// cause.
							Toast.makeText(Order2Activity.this,
									R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	/**
	 * The camera item stores the output file in path before launching with request code 1, which
	 * is how onActivityResult finds the photo; the gallery item opens TestPicActivity, and
	 * onResume refreshes the grid when the user returns.
	 */
	private Dialog choosePic() {
		final CharSequence[] items = { "拍照", "相册" };
		return new AlertDialog.Builder(this)
				.setTitle("选择图片方式")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击的是拍照
						if (which == 0) {
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The file is named after the current time in milliseconds under the
							// wyyf folder in external storage.
							path = Environment.getExternalStorageDirectory()
									+ "/wyyf";
							File file = new File(path, String.valueOf(System
									.currentTimeMillis())
									+ ".jpg");
							@SuppressWarnings("unused")
							Uri imageUri = null;
							path = file.getPath();
							imageUri = Uri.fromFile(file);
							openCameraIntent.putExtra(
									MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(openCameraIntent, 1);
						} else if (which == 1) {
							// 选用相册
							ActivityUtil.next(Order2Activity.this,
									TestPicActivity.class);
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	private String path = "";

	/**
	 * Only request code 1, the camera, is handled; path still holds the file chosen in choosePic.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (Bimp.drr.size() < 3) {
				Options bitmapOptions = new Options();
				// Decodes at one eighth of the width and height, so a 4000×3000 photo becomes
				// 500×375 and uses one sixty-fourth of the memory.
				bitmapOptions.inSampleSize = 8;

				File file = new File(path);
				// The rotation is read from the file before decoding, so the scaled bitmap is
				// turned upright.
				int degree = BMapUtil.readPictureDegree(file.getAbsolutePath());
				bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
				// A null decode, such as when no photo was written, adds nothing, so bmp, drr and
				// max stay in step.
				if (bitmap != null) {
					bitmap = BMapUtil.rotaingImageView(degree, bitmap);
					Bimp.bmp.add(bitmap);
					Bimp.drr.add(path);
					Bimp.max++;
				}
			}
			break;

		}
	}

	public void onResume() {
		// Refreshes the grid from Bimp each time the screen returns, including after the gallery
		// screen.
		adapter.update();
		super.onResume();
	}
}
