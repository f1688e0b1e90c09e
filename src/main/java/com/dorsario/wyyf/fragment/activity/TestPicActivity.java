/*
 * Lets the user pick up to three gallery images. onCreate queries MediaStore once and groups the
 * rows into buckets by bucket id. Tapping a bucket swaps the content view to that bucket's image
 * grid, where taps toggle selection under a limit shared with Bimp.bmp. The done button appends
 * the chosen paths to Bimp.drr, for GridAdapter.update to decode, and finishes. One PicAdapter
 * class draws both grids and switches on the type of each item.
 */
package com.dorsario.wyyf.fragment.activity;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.model.Bimp;
import com.dorsario.wyyf.model.ImageBucket;
import com.dorsario.wyyf.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图：先按文件夹列出相册，点开后多选图片，完成时把路径加入 Bimp.drr（最多3张）
 */
public class TestPicActivity extends BaseActivity {

	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Number of images currently marked selected; it is added to Bimp.bmp.size() to enforce the
	 * three-image limit.
	 */
	private int selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		loadBuckets();
		GridView grid = (GridView) findViewById(R.id.gridview);
		// The bucket list backs this adapter directly, and loadBuckets has already filled it
		// before the adapter is created.
		grid.setAdapter(new PicAdapter(R.layout.item_image_bucket, buckets));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showImages(buckets.get(position).imageList);
			}
		});
	}

	/** 读取系统图库，按相册分组 */
	private void loadBuckets() {
		// The projection order fixes the column indexes used below: 0 is the id, 1 the file path,
		// 2 the bucket id and 3 the bucket name. No selection or sort order is given, so every
		// external image comes back in the provider's default order.
		Cursor cur = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME },
				null, null, null);
		// With a null cursor, buckets stays empty and the grid shows no cells.
		if (cur == null) {
			return;
		}
		// LinkedHashMap keeps buckets in the order their first image appears; for example, rows in
		// buckets A, B, A give two buckets, A with 2 images and B with 1.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		while (cur.moveToNext()) {
			ImageBucket bucket = map.get(cur.getString(2));
			if (bucket == null) {
				bucket = new ImageBucket();
				// The bucket name is taken from the first row seen for that bucket id.
				bucket.bucketName = cur.getString(3);
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(cur.getString(2), bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.imagePath = cur.getString(1);
			bucket.imageList.add(item);
			bucket.count++;
		}
		cur.close();
		buckets.addAll(map.values());
	}

	/** 相册内的图片，点击选中/取消，完成后返回 */
	private void showImages(final List<ImageItem> images) {
		// Replaces the bucket grid inside this activity rather than starting a new one, so the
		// findViewById calls below resolve views of activity_image_grid.
		setContentView(R.layout.activity_image_grid);
		GridView grid = (GridView) findViewById(R.id.gridview);
		final PicAdapter adapter = new PicAdapter(R.layout.item_image_grid, images);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = images.get(position);
				// Only new selections are checked. With 1 bitmap already in Bimp.bmp and 2 images
				// selected here, a third tap is refused, while unselecting always goes through.
				if (!item.isSelected && Bimp.bmp.size() + selected >= 3) {
					showToast("最多上传3张图片");
					return;
				}
				item.isSelected = !item.isSelected;
				// Keeps selected equal to the number of flagged items, so the limit check above
				// stays accurate.
				selected += item.isSelected ? 1 : -1;
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : images) {
					if (item.isSelected) {
						// Paths are appended in grid order, not in tap order, after any paths
						// already in drr.
						Bimp.drr.add(item.imagePath);
					}
				}
				finish();
			}
		});
	}

	/** 相册和图片共用的适配器 */
	private class PicAdapter extends BaseAdapter {
		private int layout;
		private List<?> data;

		PicAdapter(int layout, List<?> data) {
			this.layout = layout;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(layout, parent, false);
			}
			ImageItem item;
			// A bucket's first image serves as its cover. Every bucket has at least one image,
			// because a bucket is created only when a row for it arrives.
			if (data.get(position) instanceof ImageBucket) {
				ImageBucket bucket = (ImageBucket) data.get(position);
				item = bucket.imageList.get(0);
				((TextView) view.findViewById(R.id.name)).setText(bucket.bucketName);
				((TextView) view.findViewById(R.id.count)).setText(String.valueOf(bucket.count));
			} else {
				item = (ImageItem) data.get(position);
				// The check mark's visibility is set on every bind, so a reused view never keeps
				// the state of an earlier item.
				view.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			}
			// 缩小到八分之一显示，防止内存溢出
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			((ImageView) view.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(item.imagePath, options));
			return view;
		}
	}
}
