/*
 * Serializable record of one image's id and paths, plus a selection flag that starts false.
 */
package com.dorsario.wyyf.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId; // 图片id
	public String thumbnailPath; // 图片缩略图路径
	public String imagePath; // 图片路径
	public boolean isSelected;

	public ImageItem(){
		isSelected = false;
	}
}
