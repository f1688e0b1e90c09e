/*
 * Shows the "titleImage" bitmaps kept by the application in a full-screen gallery with an
 * "n/total" counter, and closes when an image is tapped. A two-finger pinch resizes the selected
 * gallery view. onTouch tracks the finger spacing in beforeLenght and afterLenght and adds to
 * currentScale. The selection listener resets all of that state whenever a new image is selected,
 * so each image starts at scale 1.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsGalleryAdapter;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.view.MyGallery;
import com.dorsario.wyyf.utils.MyApplication;

public class GoodsImageExploreActivity extends BaseActivity implements
		OnTouchListener {
	private MyGallery gallery;
	private TextView text;
	/**
	 * Set only while a second finger is down and the starting spacing is over 5 px.
	 */
	private boolean isScale = false;
	private float beforeLenght = 0.0f, afterLenght = 0.0f;// 两触点距离
	private float currentScale = 1.0f;
	private MyApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.goods_image_explore_activity);
		app = (MyApplication) getApplication();
		text = (TextView) findViewById(R.id.text);
		gallery = (MyGallery) findViewById(R.id.mygallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setOnTouchListener(this);
		gallery.setAdapter(new GoodsGalleryAdapter(GoodsImageExploreActivity.this,
				app.getImageBitmaps().get("titleImage")));
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GoodsImageExploreActivity.this.finish();
			}
		});
		gallery.setOnItemSelectedListener(new GalleryChangeListener());
		setBack(GoodsImageExploreActivity.this, R.id.backBtn);

	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Needs at least two pointers, and it measures pointers 0 and 1 only.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking removes the pointer index bits, so a second finger's down and up events match
		// the POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLenght = spacing(event);
			// 获取两触点的间距
			if (beforeLenght > 5f)
				isScale = true;
			break;
		case MotionEvent.ACTION_MOVE:

			if (isScale) {
				afterLenght = spacing(event);
				// A spacing under 5 px is treated as fingers too close to measure, and the move is
				// skipped.
				if (afterLenght < 5f)
					break;
				// 缩放因子
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght != 0) {
					// Changes of 5 px or less leave beforeLenght untouched, so slow moves add up
					// until they pass the threshold. The change is divided by 854, so spreading
					// the fingers by 85 px adds about 0.1 to currentScale.
					if (Math.abs(gapLenght) > 5f) {
						float f = gapLenght / 854;
						Animation myAnimation_Scale = new ScaleAnimation(
								currentScale, currentScale + f, currentScale,
								currentScale + f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						myAnimation_Scale.setDuration(100);
						myAnimation_Scale.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
						myAnimation_Scale.setFillEnabled(true); // 不取消动画执行结果
						currentScale += f;
						// The view is sized from a 480 by 854 base. After an 85 px spread at scale
						// 1 it becomes roughly 527 by 939, and the int cast drops fractions.
						gallery.getSelectedView().setLayoutParams(
								new Gallery.LayoutParams((int) (480 * currentScale),
										(int) (854 * currentScale)));
						beforeLenght = afterLenght;
					}
					// Any nonzero change is consumed here. Every other path returns false, so the
					// gallery can still scroll.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			isScale = false;
			break;
		case MotionEvent.ACTION_DOWN:
		default:
			return false;
		}
		return false;
	}

	private class GalleryChangeListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// A new selection starts unscaled. position is zero-based, so the first of 6 images
			// reads "1/6".
			currentScale = 1;
			isScale = false;
			beforeLenght = 0.0f;
			afterLenght = 0.0f;
			text.setText(String.valueOf(position + 1)
					+ "/"
					+ app.getImageBitmaps().get("titleImage")
							.size());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
