/*
 * Measures and empties the internal and external cache folders by walking them recursively.
 */
package com.dorsario.wyyf.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存（内部缓存目录与外部缓存目录）的大小与清除
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		double size = (getFolderSize(context.getCacheDir())
				+ getFolderSize(context.getExternalCacheDir())) / 1024.0;
		String[] units = { "KB", "MB", "GB", "TB" };
		int i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		// E.g. 3,145,728 bytes is 3072 KB, divided once to 3.0 and shown as "3MB"; 1536 bytes
		// gives "1.5KB".
		return new DecimalFormat("0.#").format(size) + units[i];
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	// 目录不存在（如外部存储不可用）时为 null
	private static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getFolderSize(file) : file.length();
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// For a plain file listFiles returns null, so this does nothing. For a folder it
				// empties it first so delete can succeed, since File.delete fails on a non-empty
				// folder. The top folder itself is kept.
				deleteContents(file);
				file.delete();
			}
		}
	}
}
