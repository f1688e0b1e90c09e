/*
 * Copies a bundled database from a raw resource to a folder on external storage, so later code can
 * open it as an ordinary file. importDatabase must run before anything opens that path. The copy
 * is skipped whenever a file of that name already exists.
 */
package com.dorsario.wyyf.fragment.activity.zby.db;

import android.content.Context;
import android.os.Environment;

import com.dorsario.wyyf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies the province/city/district database from a raw resource onto external storage, where
 * AddressAreaActivity opens it.
 */
public class DBManger {
	// 存放数据库的路径.用getExternalStorageDirectory获取SD卡路径
	public static String DB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wyyf";
	private static final String DB_NAME = "china_province_city_zone.db";
	private Context context;

	public DBManger(Context context) {
		this.context = context;
	}

	/* 导入数据库,文件已存在时不再复制 */
	public void importDatabase() {
		try {
			String dbFilename = DB_PATH + "/" + DB_NAME;
			File dir = new File(DB_PATH);
			if (!dir.exists()) {
				// mkdir creates only the last folder level, so the external storage root must
				// already exist.
				dir.mkdir();
			}
			if (!(new File(dbFilename)).exists()) {
				InputStream is = context.getResources().openRawResource(R.raw.china_province_city_zone);
				FileOutputStream fos = new FileOutputStream(dbFilename);
				byte[] buffer = new byte[400000];
				int count;
				// read returns -1 at end of stream, ending the loop; each pass writes only the
				// count bytes actually read.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
