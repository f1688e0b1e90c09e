/*
 * Supplies a Gallery with one freshly built MyImageView per bitmap in the shared list. The list is
 * held by reference, so the caller's changes show on the next layout.
 */
package com.dorsario.wyyf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.dorsario.wyyf.fragment.activity.zby.view.MyImageView;

import java.util.List;

public class GoodsGalleryAdapter extends BaseAdapter {

    private Context context;
    private List<Bitmap> bits;

    public GoodsGalleryAdapter(Context context, List<Bitmap> bits) {
        this.context = context;
        this.bits = bits;
    }

    @Override
    public int getCount() {
        return bits.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is ignored; each view is sized from
        // its bitmap's width and height and fills the gallery cell.
        MyImageView view = new MyImageView(context, bits.get(position).getWidth(), bits.get(position).getHeight());
        view.setLayoutParams(new Gallery.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        view.setImageBitmap(bits.get(position));
        return view;
    }

}
