/*
 * Screen bound to the updatauser layout through @ContentView, with a RoundImageView field named
 * header; its onCreate does nothing beyond calling BaseActivity's onCreate.
 */
package com.dorsario.wyyf.fragment.activity;

import android.os.Bundle;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.view.RoundImageView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.updatauser)
public class UpdataUser extends BaseActivity {
    @ViewInject(R.id.mine_icon)
    RoundImageView header;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
