/*
 * Groups images by folder; count starts at zero and nothing here keeps it in step with imageList's
 * size.
 */
package com.dorsario.wyyf.model;

import java.util.List;

public class ImageBucket {
	public int count = 0; 
	public String bucketName; // 文件夹名
	public List<ImageItem> imageList; // 文件夹中的所有图片
}
