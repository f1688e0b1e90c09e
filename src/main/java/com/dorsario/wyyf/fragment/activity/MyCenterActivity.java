/*
 * Shows the logged-in user's profile from the wyyf_loginInfo preferences and lets the user edit
 * it, pick and crop a new avatar, and post the changes. The save/edit button toggles between
 * done() and edit() through the isEdit flag. Leaving edit mode disables the fields and calls
 * registTask, which sends every field plus the Base64 avatar held in appicon. Choosing an avatar
 * runs choosePic, then camera or gallery, then crop, and each step returns through
 * onActivityResult by request code. A successful response updates the cached UserInfo, writes it
 * back to preferences as JSON and closes the screen.
 */
package com.dorsario.wyyf.fragment.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.common.HttpUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.AsyncBitmapLoader;
import com.dorsario.wyyf.utils.CommonUtil;
import com.dorsario.wyyf.utils.ImageUtil;
import com.dorsario.wyyf.utils.MyApplication;
import com.dorsario.wyyf.utils.MyHintProgress;
import com.dorsario.wyyf.view.RoundImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterActivity extends BaseActivity {

	@ViewInject(R.id.my_icon)
	private RoundImageView my_icon;

	@ViewInject(R.id.my_name)
	private EditText my_name;

	@ViewInject(R.id.my_sex)
	private EditText my_sex;

	@ViewInject(R.id.my_phone)
	private EditText my_phone;

	@ViewInject(R.id.my_age)
	private EditText my_age;

	@ViewInject(R.id.my_city)
	private EditText my_city;

	@ViewInject(R.id.my_desc)
	private EditText my_desc;

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.go_back)
	private ImageView go_back;

	@ViewInject(R.id.baocun)
	private TextView baocun;

	AsyncBitmapLoader asyncBitmapLoader;

	private MyHintProgress progress;

	UserInfo useringo;

	/**
	 * Built once when the activity object is constructed, so its timestamped name is fixed for
	 * this screen; camera() writes the photo here and the camera branch of onActivityResult crops
	 * this same file.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory()
			+ "/wyyf", getPhotoFileName());
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;

	private static final int PHOTO_REQUEST_GALLERY = 2;

	private static final int PHOTO_REQUEST_CUT = 3;

	private SharedPreferences MyPreferences = null;

	/**
	 * Holds the last cropped avatar; being static, it is one slot shared by every instance of this
	 * class.
	 */
	public static Bitmap bitmap;

	/**
	 * True while the fields are editable and the button reads as save; it starts false, so the
	 * first click enters editing.
	 */
	private boolean isEdit;

	/**
	 * Base64 JPEG of the cropped avatar, null until a crop succeeds; registTask sends it only when
	 * set.
	 */
	private String appicon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter);
		ViewUtils.inject(this);
		progress = new MyHintProgress();
		asyncBitmapLoader = AsyncBitmapLoader.getInstance(this);
		// Runs after injection because it fills the injected EditTexts; it may call finish() when
		// no user is cached.
		ininData();
		title.setText("个人信息");
		go_back.setVisibility(View.VISIBLE);
		go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		baocun.setVisibility(View.VISIBLE);
		baocun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Second click of a cycle: lock the fields first, then submit what they hold.
				if (isEdit) {
					edit();
					registTask();
				} else {
					done();
				}
			}
		});

	}

	/**
	 * Leaves editing: clears isEdit so the next click re-enters editing, relabels the button and
	 * disables every text field.
	 */
	private void edit() {
		isEdit = false;
		baocun.setText("编辑");
		my_name.setEnabled(false);
		my_age.setEnabled(false);
		my_sex.setEnabled(false);
		my_phone.setEnabled(false);
		my_city.setEnabled(false);
		my_desc.setEnabled(false);

	}

	/**
	 * Enters editing: sets isEdit so the next click saves, and attaches the avatar click that
	 * opens the picture-source dialog.
	 */
	private void done() {
		isEdit = true;
		baocun.setText("保存");
		my_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePic().show();
			}
		});
		my_name.setEnabled(true);
		my_age.setEnabled(true);
		my_sex.setEnabled(true);
		my_phone.setEnabled(true);
		my_city.setEnabled(true);
		my_desc.setEnabled(true);
	}

	/**
	 * Loads the cached profile JSON; with no stored value the default empty string makes Gson
	 * return null, which shows a login prompt and closes the screen.
	 */
	private void ininData() {
		MyPreferences = getSharedPreferences("wyyf_loginInfo",
				Context.MODE_PRIVATE);
		String data = MyPreferences.getString("userInfo", "");
		Gson gson = new Gson();
		useringo = gson.fromJson(data, UserInfo.class);
		if (useringo != null) {
			try {
				// The stored avatar path is appended to a fixed host; the catch covers only errors
				// raised while starting the load, not ones in the later callback.
				img(my_icon, "http://www.avatar-host.example/"
						+ useringo.getAg_st_url());
			} catch (Exception e) {
				my_icon.setImageResource(R.drawable.icon);
			}

			// The literal text "null" marks an absent value and is shown as an empty field; only
			// the address falls back instead, to MyApplication.city.
			if (!useringo.getAe_st_name().equals("null")) {
				my_name.setText(useringo.getAe_st_name());
			} else {
				my_name.setText("");
			}
			if (!useringo.getAe_nm_age().equals("null")) {
				my_age.setText(useringo.getAe_nm_age());
			} else {
				my_age.setText("");
			}
			if (!useringo.getAe_st_sex().equals("null")) {
				my_sex.setText(useringo.getAe_st_sex());
			} else {
				my_sex.setText("");
			}
			if (!useringo.getAe_st_tell().equals("null")) {
				my_phone.setText(useringo.getAe_st_tell());
			} else {
				my_phone.setText("");
			}
			if (!useringo.getAe_st_address().equals("null")) {
				my_city.setText(useringo.getAe_st_address());
			} else {
				my_city.setText(MyApplication.city);
			}
			if (!useringo.getAe_st_intro().equals("null")) {
				my_desc.setText(useringo.getAe_st_intro());
			} else {
				my_desc.setText("");
			}

		} else {
			showToast("请先登录！");
			finish();
		}

	}

	/**
	 * Loads path into view through AsyncBitmapLoader; a non-null result gets rounded corners of
	 * radius 50 before display, while a null one shows the default icon.
	 */
	private void img(final ImageView view, String path) {

		asyncBitmapLoader.loadBitmap(view, path, new AsyncBitmapLoader.ImageCallBack() {

			@Override
			public void onSuccess(Object object, Bitmap bitmap) {
				if (bitmap != null) {
					try {
						Bitmap roundbitmap = ImageUtil.toRoundCorner(bitmap,
								50f);
						view.setImageBitmap(roundbitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					view.setImageResource(R.drawable.icon);
				}

			}
		});

	}

	/**
	 * Reads the trimmed field values, packs them into one JSON object sent as the form parameter
	 * "json", and posts it to the registration URL; type "2" and ae_st_type "1" are fixed values,
	 * and the city field goes out under ae_st_shshi.
	 */
	private void registTask() {
		if (!checkNetwork()) {
			showToast("加载失败，网络出现异常!");
			return;
		}
		String name = my_name.getText().toString().trim();
		String age = my_age.getText().toString().trim();
		String sex = my_sex.getText().toString().trim();
		// Final because the success callback reuses it when the server returns a blank phone.
		final String phone = my_phone.getText().toString().trim();
		String city = my_city.getText().toString().trim();
		String desc = my_desc.getText().toString().trim();
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			if (appicon != null) {
				json.put("dyimg", appicon);
			}
			json.put("ae_st_name", name);
			json.put("ae_nm_age", age);
			json.put("ae_st_sex", sex);
			json.put("ae_st_tell", phone);
			json.put("ae_st_shshi", city);
			json.put("ae_st_intro", desc);
			json.put("ae_st_type", "1");
			json.put("type", "2");
			json.put("loginflag", useringo.getLoginflag());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("json", json.toString());

		HttpUtil.post(Constant.getReigstUrl(), params,
				new AsyncHttpResponseHandler() {
					// Shows the progress hint only when CommonUtil finds a connection; onFinish
					// dismisses it after success or failure.
					public void onStart() {

						if (!CommonUtil.checkNetState(MyCenterActivity.this)) {

							showToast("请检查网络是否已连接");
						} else {
							progress.initProgress(MyCenterActivity.this);
						}

					};

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							// Expects a body with a boolean success and a string msg; on success
							// the first element of result holds the saved profile. A malformed
							// body is only logged and the screen stays open.
							JSONObject job = new JSONObject(new String(responseBody));
							boolean tag = job.getBoolean("success");
							String tip = job.getString("msg");
							if (tag) {
								showToast("修改成功");
								JSONArray jsonarray = job
										.getJSONArray("result");
								JSONObject infoobject = jsonarray
										.getJSONObject(0);
								SharedPreferences startpreferences = getSharedPreferences(
										"wyyf_loginInfo",
										Context.MODE_APPEND);
								SharedPreferences.Editor editor = startpreferences
										.edit();
								// The avatar URL is replaced only when the server returns a
								// non-blank one, so the cached picture survives an update that
								// carries no new image.
								if (StringUtil.isNotBlank(infoobject
										.getString("ag_st_url"))) {
									useringo.setAg_st_url(infoobject
											.getString("ag_st_url"));
								}
								useringo.setAe_st_name(infoobject
										.getString("ae_st_name"));
								useringo.setAe_nm_age(infoobject
										.getString("ae_nm_age"));
								useringo.setAe_st_sex(infoobject
										.getString("ae_st_sex"));
								// A blank phone in the reply keeps the number that was submitted
								// instead of clearing it.
								if (StringUtil.isNotBlank(infoobject
										.getString("ae_st_tell"))) {
									useringo.setAe_st_tell(infoobject
											.getString("ae_st_tell"));
								} else {
									useringo.setAe_st_tell(phone);
								}
								useringo.setAe_st_address(infoobject
										.getString("ae_st_shshi"));
								useringo.setAe_st_intro(infoobject
										.getString("ae_st_intro"));
								// The whole updated object goes back under userInfo, which is what
								// ininData reads next time, so the edits persist.
								Gson gson = new Gson();
								String data = gson.toJson(useringo);
								editor.putString("userInfo", data);
								editor.commit();
								finish();
							} else {
								showToast(tip);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					};

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						showToast("访问服务器失败");
					}

					public void onFinish() {
						super.onFinish();
						if (progress != null) {
							progress.dismiss();
						}
					}
				});

	}

	/**
	 * Index 0 of items opens the camera and index 1 the gallery; the cancel button has no listener
	 * and only closes the dialog.
	 */
	private Dialog choosePic() {
		String[] items = { "拍照", "相册" };

		return new AlertDialog.Builder(this).setTitle("选择图片方式")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							camera();

						} else if (which == 1) {
							gallery();
						}
					}
				}).setNegativeButton("取消", null).create();

	}

	/**
	 * 拍照获取图片
	 * 
	 */
	public void camera() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			// The full-size photo is written to tempFile only when storage is mounted; without it
			// the camera branch of onActivityResult shows a toast instead of cropping.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

	}

	/**
	 * 从相册获取图片
	 * 
	 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

	}

	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Gallery results are cropped whenever an Intent comes back; camera results need RESULT_OK
		// and mounted storage because the photo lives in tempFile.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {

				crop(data.getData());
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (hasSdcard()) {
				crop(Uri.fromFile(tempFile));
			} else {
				showToast("未找到存储卡，无法存储照片！");
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// The crop activity returns the 300 by 300 bitmap in the "data" extra because crop()
			// asks for return-data; it is shown at once and Base64-encoded into appicon for the
			// next save.
			try {
				bitmap = data.getParcelableExtra("data");
				my_icon.setImageBitmap(bitmap);
				appicon = bitmaptoString(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reverses bitmaptoString: decodes Base64 with DEFAULT flags and returns null if decoding
	 * throws or the bytes are not an image.
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public String bitmaptoString(Bitmap bitmap) {
		// 将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// JPEG at quality 100, then Base64 with DEFAULT flags, which wrap the text into lines.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	/**
	 * 剪切图片
	 * 
	 * 
	 */
	private void crop(Uri uri) {
		// Asks a crop activity for a square 1:1 selection scaled to 300 by 300 pixels, returned
		// inline in the result Intent rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names read IMG_, then the date, an underscore, the
		// time to the second, and .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
