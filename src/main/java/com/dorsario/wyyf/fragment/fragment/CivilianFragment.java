/*
 * Collects a booking form (phone, name, address, date, notes) and up to three photos, then posts
 * it to the civilian-design endpoint as a multipart request. The photos live in the static lists
 * Bimp.bmp (bitmaps) and Bimp.drr (file paths) plus the counter Bimp.max, which must stay in step.
 * onCreateView empties them, a grid tap adds a photo by camera or gallery, and a long press
 * removes one. order() shows a progress hint before CivilianDesignTask checks login, network and
 * required fields, and every early exit there dismisses that hint.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GridAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.LoginActivity;
import com.dorsario.wyyf.fragment.activity.TestPicActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.ActivityUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.BMapUtil;
import com.dorsario.wyyf.model.Bimp;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.DatePickDialogUtil;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.view.MyGridView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CivilianFragment extends Fragment {

	/**
	 * Most recent camera photo, decoded at one-eighth size and rotated in onActivityResult; it is
	 * static, so one value is shared by all instances.
	 */
	public static Bitmap bitmap;
	@ViewInject(R.id.des_edit_phone)
	private EditText desPhone;
	@ViewInject(R.id.des_edit_houses)
	private EditText desAddress;
	@ViewInject(R.id.des_edit_edittime)
	private EditText desTime;
	@ViewInject(R.id.des_edit_content)
	private EditText desDetils;
	@ViewInject(R.id.noScrollgridview)
	private MyGridView gridView;
	@ViewInject(R.id.des_edit_name)
	private EditText desName;
	private Activity activity;
	private GridAdapter adapter;
	private String initDateTime;
	/**
	 * Target file of the last camera launch, set in choosePic and read back in onActivityResult;
	 * it is empty until the camera option is chosen.
	 */
	private String path = "";
	private MyHintProgress progress;
	private boolean isoncl = true;

	@OnClick(R.id.bohao)
	public void bohao(View v) {
		String phoneNumber = "400-000-0000";
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@OnClick(2131362040)
	public void time(View v) {
		// Opens the same picker as showtime, starting at today's date, and writes the chosen date
		// into desTime.
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(activity, initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(desTime);
	}

	@OnClick(R.id.des_edit_edittime)
	private void showtime(View view) {
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(activity, initDateTime);
		dateTimePicKDialog.dateTimePicKDialog(desTime);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.design_civilian, container, false);
		ViewUtils.inject(CivilianFragment.this, mView);
		// This pattern must match the one CivilianDesignTask parses; otherwise the parse fails and
		// the date is sent as an empty string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());
		initDateTime = formatter.format(curDate);
		progress = new MyHintProgress();
		// Photos left in the shared lists by an earlier screen are cleared, so the grid starts
		// empty and the three-photo limit counts from zero.
		if (Bimp.bmp.size() != 0) {
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.max = 0;
		}
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(activity);
		adapter.update();
		gridView.setAdapter(adapter);
		// 长按删除图片
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// On confirm, the same index is removed from both lists so bitmaps and paths stay
				// aligned; e.g. with two photos, deleting position 1 drops the second photo and
				// its path, and max goes from 2 to 1.
				new AlertDialog.Builder(activity).setMessage("确认删除吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 判断非空
								if (Bimp.bmp.size() > 0 && Bimp.drr.size() > 0) {
									Bimp.bmp.remove(position);
									Bimp.drr.remove(position);
									Bimp.max -= 1;

								}
								adapter.notifyDataSetChanged();
							}

						}).setNegativeButton("取消", null).show();

				// Returning true consumes the long press, so the item-click handler does not also
				// open the picture chooser.
				return true;
			}
		});
		// 监听图片加号并设置点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any tap opens the chooser while fewer than three photos are held, including a
				// tap on an existing photo; at three, only a toast appears.
				if (Bimp.bmp.size() < 3) {
					Dialog dialog = choosePic();
					dialog.show();
				} else {
					Toast.makeText(activity, "最多上传3张图片", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 色彩区分
		TextView textView = (TextView) mView.findViewById(R.id.textview);
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff0000); // red
		// Colours characters 0 to 13 red, so the layout text must be at least 14 characters long
		// or setSpan throws.
		builder.setSpan(redSpan, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);

		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept here because onCreateView and every later handler use it as their
		// context.
		this.activity = activity;

	}

	@Override
	public void onResume() {
		// Refreshes the grid when the screen returns from the camera or the gallery picker, so
		// newly added photos show up.
		adapter.update();
		super.onResume();
	}

	@OnClick(R.id.des_order)
	public void order(View view) {
		// The progress hint is shown before validation; each branch of CivilianDesignTask
		// dismisses it, either directly or in the HTTP callbacks.
		progress.initProgress(activity);
		CivilianDesignTask(activity);
	}

	/**
	 * 选择图片框
	 */
	private Dialog choosePic() {
		CharSequence[] items = { "拍照", "相册" };
		return new AlertDialog.Builder(activity).setTitle("选择图片方式")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// 相机
							Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 指定调用相机拍照后照片的储存路径

							File file = new File(Environment.getExternalStorageDirectory() + "/wyyf", String
									.valueOf(System.currentTimeMillis()) + ".jpg");
							// Saved so onActivityResult can decode this exact file; request code 1
							// here matches case 1 there.
							path = file.getPath();
							Uri imageUri = Uri.fromFile(file);

							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

							startActivityForResult(openCameraIntent, 1);
						}
						// 相册
						else if (which == 1) {
							// The gallery path goes through TestPicActivity rather than a result
							// callback; any photos it adds show up when onResume refreshes the
							// adapter.
							ActivityUtil.next(activity, TestPicActivity.class);
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	/**
	 * 民用设计
	 */
	private void CivilianDesignTask(final Context context) {

		SharedPreferences sf = activity.getSharedPreferences("wyyf_loginInfo", Context.MODE_PRIVATE);
		// A missing "userInfo" entry is treated as logged out and sends the user to LoginActivity.
		String userInfo = sf.getString("userInfo", null);

		if (userInfo == null) {
			progress.dismiss();
			ActivityUtil.next(activity, LoginActivity.class);
		} else if (!CommonUtil.checkNetState(activity)) {
			progress.dismiss();
			Toast.makeText(activity, "当前网络不可用!", Toast.LENGTH_SHORT).show();
		} else {
			String phone = desPhone.getText().toString().trim();
			String address = desAddress.getText().toString().trim();
			String time = desTime.getText().toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			SimpleDateFormat sdfh = new SimpleDateFormat("yyyy-MM-dd");
			String nowTime2 = "";
			try {
				// Turns the picker's yyyy年MM月dd日 text into yyyy-MM-dd; if the field is empty or
				// unparsable, nowTime2 stays "" and the request still goes out.
				nowTime2 = sdfh.format(sdf.parse(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String name = desName.getText().toString().trim();
			String content = desDetils.getText().toString();

			// Only phone, name and address are required; the date and the notes may be empty.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
				progress.dismiss();
				Toast.makeText(context, "请填入完整信息!", Toast.LENGTH_SHORT).show();
			} else {
				RequestParams params = new RequestParams();
				JSONObject json = new JSONObject();
				try {
					json.put("bf_st_tell", phone);
					json.put("bf_st_name", name);
					json.put("bf_dt_time", nowTime2);
					json.put("bf_st_address", address);
					json.put("bf_st_remark", content);
					json.put("isIos", "0");
					json.put("bf_st_type", "4");
					json.put("bf_st_receiveid", "e58e7927a2c9436788aefb219539bb7e");

					Gson gson = new Gson();
					UserInfo ui = gson.fromJson(userInfo, UserInfo.class);
					// The user id comes from the stored login JSON parsed into UserInfo.
					json.put("bf_st_userid", ui.getUserId());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				params.put("json", json.toString());

				// Photos are attached as file0, file1, file2 in the order they were added; a path
				// whose file is gone is logged and skipped.
				for (int i = 0; i < Bimp.drr.size(); i++) {
					File fiel = new File(Bimp.drr.get(i));
					try {
						params.put("file" + i, fiel);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				HttpUtil.post(Constant.getCivilianDesign(), params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// Disables the button once the request starts, so the form cannot be posted
						// twice while it runs; a failed post enables it again.
						activity.findViewById(R.id.des_order).setEnabled(false);
						activity.findViewById(R.id.des_order).setBackgroundResource(R.drawable.btn_yzm_fs);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The reply must be JSON with a boolean "success" and a string "msg"; a
						// body in any other shape is only logged.
						if (progress != null)
							progress.dismiss();
						JSONObject json;
						try {
							json = new JSONObject(new String(responseBody));
							boolean isSuccess = json.getBoolean("success");
							String msg = json.getString("msg");
							if (isSuccess) {
								new AlertDialog.Builder(activity)
										.setIcon(getResources().getDrawable(R.drawable.ico))
										.setMessage("恭喜，预约成功!我们会尽快把设计图纸发送到你的个人中心，请注意查收。")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												((Activity) context).finish();
											}

										}).show();
							} else {
								// A server-side rejection enables the button again and shows the
								// server's message.
								activity.findViewById(R.id.des_order).setEnabled(true);
								activity.findViewById(R.id.des_order).setBackgroundResource(R.drawable.btn_yzm);
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Transport or HTTP failures enable the button again and show a generic
						// load-failure message.
						if (progress != null)
							progress.dismiss();
						activity.findViewById(R.id.des_order).setEnabled(true);
						activity.findViewById(R.id.des_order).setBackgroundResource(R.drawable.btn_yzm);
						Toast.makeText(context, R.string.load_dialog_fwf, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// The size check keeps the three-photo limit when the camera returns.
			if (Bimp.drr.size() < 3) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// For example, a 4000x3000 photo decodes to about 500x375, which keeps memory use
				// low.
				bitmapOptions.inSampleSize = 8;// width，hight设为原来的八分之一
				File file = new File(path);
				/*
				 * 创建缩略图变量 防止内存溢出
				 */
				int degree = BMapUtil.readPictureDegree(file.getAbsolutePath());
				bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
				// A null decode, such as when no file was written, adds nothing, so the lists and
				// max stay unchanged.
				if (bitmap != null) {
					bitmap = BMapUtil.rotaingImageView(degree, bitmap);

					Bimp.bmp.add(bitmap);
					Bimp.drr.add(path);
					Bimp.max++;
				}
			}
			break;
		default:
			break;
		}
	}
}
