/*
 * Loads bitmaps through a memory cache, then a file cache, then an HTTP download, and keeps a
 * shopping cart as a JsonUtil-built string in the app's SharedPreferences. An instance owns a
 * Context and the two caches. Every image-list method builds a URL from a fixed site root plus a
 * relative path and tries getBitmap. On a miss it downloads, and if that succeeds it stores the
 * result in both caches so later calls skip the network. The list methods differ in where the path
 * comes from and what a miss adds. saveCartToCache and getCartToCache are a static write/read pair
 * that must agree on the preference file, key and map keys; resizeImage scales a bitmap to a
 * width.
 */
package com.dorsario.wyyf.fragment.activity.zby.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.bean.AdviceImg;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.utils.ImageFileCache;
import com.dorsario.wyyf.fragment.activity.zby.utils.ImageGetFromHttp;
import com.dorsario.wyyf.fragment.activity.zby.utils.ImageMemoryCache;
import com.dorsario.wyyf.fragment.activity.zby.utils.JsonUtil;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Global {
	public Context ctx;
	public ImageMemoryCache memoryCache;
	public ImageFileCache fileCache;

	public Global(Context context){
		this.ctx = context;
		memoryCache = new ImageMemoryCache(ctx);
		fileCache = new ImageFileCache();
	}
	
	/**
	 * Checks memory first, then file; a file hit is copied into memory so the next call for the
	 * URL is served from memory. Returns null when both miss, and the list methods then download.
	 */
	public Bitmap getBitmap(String url){
		//从内存缓存中获取图片
		Bitmap result = memoryCache.getBitmapFromCache(url);
		if(result == null){
		    //文件缓存中获取
			result = fileCache.getImage(url);
			if(result != null){
				//添加到内存缓存
				memoryCache.addBitmapToCache(url, result);
			}
			
		}
		return result;
	}
	
	/**
	 * Returns one bitmap per input path, in order; a blank path or a failed download adds the bg
	 * placeholder. E.g. ["a.jpg", "", "b.jpg"] with b.jpg unreachable gives [a, bg, bg], and both
	 * bg entries are the same Bitmap object.
	 */
	public ArrayList<Bitmap> getLoadImage(List<String> urls){
		ArrayList<Bitmap> bits = new ArrayList<Bitmap>(urls.size());

		// The placeholder is decoded on every call, even if no entry ends up needing it; a failed
		// close is only printed.
		InputStream is = ctx.getResources().openRawResource(R.drawable.bg);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		for(int i = 0;i<urls.size();i++){
			if(StringUtil.isNotBlank(urls.get(i))){
				String url = "http://www.mall.example/"+urls.get(i);
				Bitmap b = getBitmap(url);
				if(b != null){
					bits.add(b);
				}else{
					Bitmap httpbit =  ImageGetFromHttp.downloadBitmap(url);
					if(httpbit != null){
						bits.add(httpbit);
						fileCache.saveBitmap(httpbit, url);
						memoryCache.addBitmapToCache(url, httpbit);
					}else{
						bits.add(mBitmap);
					}
				}
			}else{
				bits.add(mBitmap);
			}
		}
		return bits;
	}
	
	/**
	 * Unlike the other two list methods this adds no placeholder: blank paths and failed downloads
	 * are skipped. So for 4 entries with one blank path the list has 3 bitmaps, and its indexes no
	 * longer line up with the input.
	 */
	public ArrayList<Bitmap> getHomeImage(List<AdviceImg> urls){
		ArrayList<Bitmap> bits = new ArrayList<Bitmap>(urls.size());
		for(int i = 0;i<urls.size();i++){
			if(StringUtil.isNotBlank(urls.get(i).getA_img_path())){
				String url = "http://www.mall.example/"+urls.get(i).getA_img_path();
				Bitmap b = getBitmap(url);
				if(b != null){
					bits.add(b);
				}else{
					Bitmap httpbit =  ImageGetFromHttp.downloadBitmap(url);
					if(httpbit != null){
						bits.add(httpbit);
						fileCache.saveBitmap(httpbit, url);
						memoryCache.addBitmapToCache(url, httpbit);
					}
				}
			}
		}
		return bits;
	}

	/**
	 * Same flow as getLoadImage, but the path is each item's Good goodsUrl and the placeholder is
	 * img_default. Every item must carry a Good, or getGood().getGoodsUrl() throws
	 * NullPointerException.
	 */
	public ArrayList<Bitmap> getCartImage(List<CartItem> urls){
		ArrayList<Bitmap> bits = new ArrayList<Bitmap>(urls.size());

		InputStream is = ctx.getResources().openRawResource(R.drawable.img_default);
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		for(int i = 0;i<urls.size();i++){
			if(StringUtil.isNotBlank(urls.get(i).getGood().getGoodsUrl())){
				String url = "http://www.mall.example/"+urls.get(i).getGood().getGoodsUrl();
				Bitmap b = getBitmap(url);
				if(b != null){
					bits.add(b);
				}else{
					Bitmap httpbit =  ImageGetFromHttp.downloadBitmap(url);
					if(httpbit != null){
						bits.add(httpbit);
						fileCache.saveBitmap(httpbit, url);
						memoryCache.addBitmapToCache(url, httpbit);
					}else{
						bits.add(mBitmap);
					}
				}
			}else{
				bits.add(mBitmap);
			}
		}
		return bits;
	}

	/**
	 * 存购物车到缓存里面
	 * @param carts 要存的购物车数据
	 * @throws Exception
	 */
    public static void saveCartToCache(Context ctx, List<CartItem> carts) throws Exception {
		List<Map<String, Object>> cas = new ArrayList<Map<String, Object>>();
		for (int j = 0; j < carts.size(); j++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (StringUtil.isNotBlank(carts.get(j).getGood().getId())) {
				map.put("good_id", carts.get(j).getGood().getId());
			}
			if (StringUtil.isNotBlank(carts.get(j).getGood().getShopId())) {
				map.put("shop_id", carts.get(j).getGood().getShopId());
			}
			if (StringUtil.isNotBlank(carts.get(j).getGood().getNum())) {
				map.put("good_num", carts.get(j).getGood().getNum());
			}
			if (StringUtil.isNotBlank(carts.get(j).getGood().getGoodName())) {
				map.put("good_name", carts.get(j).getGood().getGoodName());
			}
			if (StringUtil.isNotBlank(carts.get(j).getGood().getGoodDesc())) {
				map.put("good_desc", carts.get(j).getGood().getGoodDesc());
			}
			if (StringUtil.isNotBlank(carts.get(j).getGood().getPrice())) {
				map.put("good_price", carts.get(j).getGood().getPrice());
			}
			if (StringUtil.isNotBlank(carts.get(j).getGood().getSpecPrice())) {
				map.put("spec_price", carts.get(j).getGood().getSpecPrice());
			}
			if (StringUtil.isNotBlank(carts.get(j).getGood().getGoodsType())) {
				map.put("good_type", carts.get(j).getGood().getGoodsType());
			}
			if (StringUtil.isNotBlank(carts.get(j).getGood().getStock())) {
				map.put("good_stock", carts.get(j).getGood().getStock());
			}
			if(StringUtil.isNotBlank(carts.get(j).getGood().getGoodsUrl())){
				map.put("good_image",carts.get(j).getGood().getGoodsUrl());
			}
			map.put("good_qty", String.valueOf(carts.get(j).getQty()));

			cas.add(map);
		}

		try{
			SharedPreferences mySharedPreferences = ctx.getSharedPreferences("wyyf_cart", ctx.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("cart", JsonUtil.setList(cas).toString());
			// commit writes synchronously and returns whether it succeeded; that result is ignored
			// here.
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 从缓存里获取购物车
	 * @return 返回购物车数据
	 * @throws Exception
	 */
	public static List<CartItem> getCartToCache(Context ctx) throws Exception{
		SharedPreferences mySharedPreferences = ctx.getSharedPreferences("wyyf_cart", ctx.MODE_PRIVATE);
		// An absent key gives the empty default, which fails the blank check and leads to the null
		// return.
		String cart = mySharedPreferences.getString("cart", "");
		boolean notBlank = StringUtil.isNotBlank(cart);
		try {
			if(notBlank){
				List<CartItem> list = new ArrayList<CartItem>();
				List<Map<String,Object>> ma = JsonUtil.getList(cart);
				for(int i = 0;i<ma.size();i++){
					CartItem item = new CartItem();
					Good good = new Good();
					if(ma.get(i).containsKey("good_id")){
						good.setId(ma.get(i).get("good_id").toString());
					}
					if(ma.get(i).containsKey("shop_id")){
						good.setShopId(ma.get(i).get("shop_id").toString());
					}
					if(ma.get(i).containsKey("good_num")){
						good.setNum(ma.get(i).get("good_num").toString());
					}
					if(ma.get(i).containsKey("good_name")){
						good.setGoodName(ma.get(i).get("good_name").toString());
					}
					if(ma.get(i).containsKey("good_desc")){
						good.setGoodDesc(ma.get(i).get("good_desc").toString());
					}
					if(ma.get(i).containsKey("good_price")){
						good.setPrice(ma.get(i).get("good_price").toString());
					}
					if(ma.get(i).containsKey("good_image")){
						good.setGoodsUrl(ma.get(i).get("good_image").toString());
					}
					if(ma.get(i).containsKey("good_stock")){
						good.setStock(ma.get(i).get("good_stock").toString());
					}
					if(ma.get(i).containsKey("spec_price")){
						good.setSpecPrice(ma.get(i).get("spec_price").toString());
					}
					if(ma.get(i).containsKey("good_type")){
						good.setGoodsType(ma.get(i).get("good_type").toString());
					}
					item.setGood(good);
					// Read without a containsKey check: a missing or non-numeric good_qty throws
					// inside the try, and the whole list is lost, not just this entry.
					item.setQty(Integer.valueOf(ma.get(i).get("good_qty").toString()));
					list.add(item);
				}
				return list;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Scales to newWidth while keeping the aspect ratio. Example: 400x300 with newWidth 200 gives
	 * newHeight 200*300/400 = 150, a scale of 0.5 on both axes. Integer division truncates the
	 * height, so the two scales can differ slightly. A source width of 0 throws
	 * ArithmeticException.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth) {  
		  
		int width = bitmap.getWidth();  
		int height = bitmap.getHeight();  
		// 设置想要的大小  
		int newHeight = newWidth*height/width;  
		// 计算缩放比例  
		float scaleWidth = ((float) newWidth) / width;  
		float scaleHeight = ((float) newHeight) / height;  
		// 取得想要缩放的matrix参数  
		Matrix matrix = new Matrix();  
		matrix.postScale(scaleWidth, scaleHeight);  
		// 得到新的图片  
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  
	}  
}
