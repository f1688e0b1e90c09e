/*
 * Shows the "me" page: login state, cache size and links to account, service, finance, feedback,
 * about and version screens. onCreateView injects the annotated views through xUtils and opens the
 * login preferences. It also shows the current cache size and wires the logout row. do_login reads
 * the stored user JSON and switches between the logged-in view (name and rounded avatar) and the
 * logged-out view (login button and default icon). It runs on every onResume and after logout, so
 * returning from the login screen refreshes the page. The remaining @OnClick handlers each start
 * one activity or clear the cache.
 */
package com.dorsario.wyyf.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.AboutActivity;
import com.dorsario.wyyf.fragment.activity.FeedbackActivity;
import com.dorsario.wyyf.fragment.activity.FinanceActivity;
import com.dorsario.wyyf.fragment.activity.LoginActivity;
import com.dorsario.wyyf.fragment.activity.MyCenterActivity;
import com.dorsario.wyyf.fragment.activity.SericeActivity;
import com.dorsario.wyyf.fragment.activity.VersionActivity;
import com.dorsario.wyyf.model.UserInfo;
import com.dorsario.wyyf.utils.AsyncBitmapLoader;
import com.dorsario.wyyf.utils.DataCleanManager;
import com.dorsario.wyyf.utils.ImageUtil;
import com.dorsario.wyyf.view.RoundImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 功能：我
 */
public class MineFragment extends Fragment {

	/**
	 * Opened in onCreateView; do_login relies on onResume and the logout click both happening
	 * after that.
	 */
	private SharedPreferences MyPreferences = null;
	private Activity activity; // 宿主

	AsyncBitmapLoader asyncBitmapLoader;
	
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.mine_icon)
	private RoundImageView mine_icon;
	@ViewInject(R.id.mine_text)
	private TextView mine_text;
	@ViewInject(R.id.name)
	 TextView name;
	@ViewInject(R.id.mine_login)
	private Button login;
	@ViewInject(R.id.outLogin)
	private RelativeLayout outLogin;
	/**
	 * Shared by every click handler; each handler overwrites it before starting its screen.
	 */
	Intent intent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_mine, container, false);
		// Must run before any annotated field is used below, since those fields stay null until
		// injected.
		ViewUtils.inject(this, mView);
		// The file is "wyyf_loginInfo", opened in private mode. The key "userInfo" holds the
		// logged-in user as JSON.
		MyPreferences = this.activity.getSharedPreferences(
				"wyyf_loginInfo", Context.MODE_PRIVATE);
		asyncBitmapLoader=AsyncBitmapLoader.getInstance(activity);
		
		title.setText(getString(R.string.main_mine));
		try {
			// If sizing fails, the text keeps its layout value.
			mine_text.setText(DataCleanManager.getTotalCacheSize(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		outLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 清空已保存登录信息
				SharedPreferences.Editor edit = MyPreferences.edit();
				edit.remove("userInfo");
				// commit writes synchronously, so do_login reads the cleared value and switches to
				// the logged-out view.
				edit.commit();
				do_login();
			}
		});
		return mView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	// 登录
	@OnClick(R.id.mine_login)
	public void login(View view) {
		intent = new Intent(activity, LoginActivity.class);
		startActivity(intent);
	}

	// 点击头像
	@OnClick(R.id.mine_icon)
	public void icon(View view) {
		intent = new Intent(activity, MyCenterActivity.class);
		startActivity(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		do_login();
	}

	private void do_login() {
		try {
			// With no saved user the value is "", and Gson returns null for empty input, so the
			// logged-out branch runs.
			String userInfoJson = MyPreferences.getString("userInfo", "");
			Gson gson = new Gson();
			UserInfo useringo = gson.fromJson(userInfoJson, UserInfo.class);
			if (useringo != null ) {
				login.setVisibility(View.GONE);
				name.setVisibility(View.VISIBLE);
				// The avatar path is stored relative to the site root.
				img(mine_icon, "http://www.mall.example/" + useringo.getAg_st_url());
				// The literal text "null" is shown as an empty name.
				if(useringo.getAe_st_name().equals("null")){
					name.setText("");
				}else{
				name.setText(useringo.getAe_st_name());
				}
			} else {
				login.setVisibility(View.VISIBLE);
				name.setVisibility(View.GONE);
				mine_icon.setImageResource(R.drawable.icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loaded avatar gets corners rounded with a 50-pixel radius; a null bitmap falls back to
	 * the default icon.
	 */
	private void img(final ImageView view, String path) {
		asyncBitmapLoader.loadBitmap(view, path, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void onSuccess(Object object, Bitmap bitmap) {
						if (bitmap != null) {
							try {
								Bitmap bitmap1 = ImageUtil.toRoundCorner(bitmap, 50.0f);
								view.setImageBitmap(bitmap1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							view.setImageResource(R.drawable.icon);
						}
					}
				});
	}
	
	@OnClick(R.id.serice)
	public void serice(View view){
		intent=new Intent(activity, SericeActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.finance)
	public void finance(View view){
		intent=new Intent(activity, FinanceActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.feedback)
	public void feedback(View view){
		intent=new Intent(activity, FeedbackActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.about)
	public void about(View view){
		intent=new Intent(activity, AboutActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.version)
	public void version(View view){
		intent=new Intent(activity, VersionActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.cache)
	public void cache(View view){
		DataCleanManager.clearAllCache(getActivity());
		// Shows "0KB" directly instead of measuring the cache again.
		mine_text.setText("0KB");
	}
}
