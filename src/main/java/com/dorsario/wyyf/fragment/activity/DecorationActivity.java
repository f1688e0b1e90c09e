/*
 * Two-tab screen that places a foreman fragment or a worker fragment in R.id.decor_content.
 * setSubFragment first resets both header labels to a transparent background and white text, then
 * gives the chosen one its left or right selected background and the title colour. It hides any
 * existing child and adds the chosen child once before showing it. The share icon opens a
 * SharePopupwindow anchored to itself.
 */
package com.dorsario.wyyf.fragment.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.fragment.FindForemanFragment;
import com.dorsario.wyyf.fragment.fragment.FindWorkerFragment;
import com.dorsario.wyyf.popupwindow.SharePopupwindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/*************************************************************************
 * 装修：找工长 / 找工人
 *************************************************************************/

@ContentView(R.layout.activity_decoration)
public class DecorationActivity extends FragmentActivity {

	/**
	 * Tab children are created on first selection and then reused, so switching tabs keeps each
	 * child's state.
	 */
	private Fragment foremanFragment;
	private Fragment workerFragment;
	@ViewInject(R.id.decor_findforeman)
	private TextView txt_findforeman;
	@ViewInject(R.id.decor_findworker)
	private TextView txt_lookingmaster;
	@ViewInject(R.id.deco_share)
	private ImageView share;
	
	/**
	 * Selects the foreman tab (index 0).
	 */
	@OnClick({R.id.deco_civilian})
	public void civilian(View view){
		setSubFragment(0);
	}
	
	/**
	 * Selects the worker tab (index 1).
	 */
	@OnClick({R.id.deco_personality})
	public void personality(View view){
		setSubFragment(1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No fragments are restored from saved state: setSubFragment adds the only tab fragments.
		super.onCreate(null);
		ViewUtils.inject(this);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePopupwindow sharePopWindow = new SharePopupwindow(
						DecorationActivity.this);
				sharePopWindow.showPopupWindow(share);
			}
		});
		// The foreman tab is shown when the activity opens.
		setSubFragment(0);
	}
	
	@OnClick({2131361806})
	public void goback(View view){
		finish();
	}
	
	public void setSubFragment(int index){
		// Both headers are reset first, so only the newly selected header ends up highlighted.
		clearSelection();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		hideSubFragment(transaction);
		if(index == 0){
			// The left tab uses the left_bg_select drawable and the right tab uses
			// right_bg_select, matching their positions in the header.
			txt_findforeman.setBackgroundResource(R.drawable.left_bg_select);
			txt_findforeman.setTextColor(getResources().getColor(R.color.title_bg));
			foremanFragment = foremanFragment == null ? new FindForemanFragment() : foremanFragment;
			// A fragment is added only once; adding it again would throw IllegalStateException.
			if(!foremanFragment.isAdded()){
				transaction.add(R.id.decor_content, foremanFragment);
			}
			transaction.show(foremanFragment);
			// The commit is asynchronous. An index other than 0 or 1 resets both headers but never
			// commits, so no child is shown.
			transaction.commit();
		}else if(1 == index){
			txt_lookingmaster.setBackgroundResource(R.drawable.right_bg_select);
			txt_lookingmaster.setTextColor(getResources().getColor(R.color.title_bg));
			workerFragment = workerFragment == null ? new FindWorkerFragment() : workerFragment;
			if(!workerFragment.isAdded()){
				transaction.add(R.id.decor_content, workerFragment);
			}
			transaction.show(workerFragment);
			transaction.commit();
		}
	}

	private void clearSelection() {
		txt_findforeman.setBackgroundColor(Color.TRANSPARENT);
		txt_findforeman.setTextColor(getResources().getColor(R.color.white));
		txt_lookingmaster.setBackgroundColor(Color.TRANSPARENT);
		txt_lookingmaster.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Children that have not been created yet are null and are skipped.
	 */
	private void hideSubFragment(FragmentTransaction transaction){
		if (foremanFragment != null){
			transaction.hide(foremanFragment);
		}
		if (workerFragment != null){
			transaction.hide(workerFragment);
		}
	}
}
