/*
 * Prepares region data in two ways. openDatabase copies a raw resource to chinacity.db under
 * DATABASE_PATH the first time, then opens it with SQLiteDatabase and keeps the handle in a static
 * field. ReadTxtFile empties the DistrictModel table of the xUtils DbUtils database and refills it
 * from comma-separated lines in another raw resource.
 */
package com.dorsario.wyyf.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.model.DistrictModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBUtils {
    // 存放数据库的路径.用getExternalStorageDirectory获取SD卡路径
    private final static String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/wyyf";
    
    //存入数据库的名称
     private static String DATABASE_FILENAME = "chinacity.db";
    
    /**
     * Keeps the last handle that opened; a later failed open does not clear it, so that earlier
     * handle is returned again.
     */
    private  static SQLiteDatabase db;
    /*读取数据库文件*/
    public static SQLiteDatabase openDatabase(Context context) {
        try {
            
            String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
            File dir = new File(DATABASE_PATH);
            // mkdir creates only the last path segment, which is enough because its parent is the
            // external storage root.
            if (!dir.exists()) {
                dir.mkdir();
                System.out.println("File build success");
            }
            // The copy runs only when the file is missing; an existing file is never refreshed
            // from the resource.
            if (!(new File(databaseFilename)).exists()) {
                InputStream is = context.getResources().openRawResource(
                        R.raw.aa26); // 欲导入的数据库
                FileOutputStream fos = new FileOutputStream(databaseFilename);
                // Copies in chunks of up to 400000 bytes until read returns -1 at end of stream.
                byte[] buffer = new byte[400000];
                while (true) {
                    int count = is.read(buffer);
                    if (count <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                    
                }
                fos.close();
                is.close();
            }
            db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
            
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
        }
        if (db != null) {
            System.out.println("db build success!");
        } else {
            System.out.println("db build failed!");
        }
        return db;
    }
    
    
    /**
     * The return value is always the empty string; the real effect is rebuilding the DistrictModel
     * table.
     */
    public static String ReadTxtFile(Context context) {
        String content = "";
        DbUtils db=DbUtils.create(context);
        
        try {
            // The table is cleared first so that repeated calls do not duplicate rows.
            db.deleteAll(DistrictModel.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        
        InputStream instream;
        try {
            instream = context.getResources().openRawResource(R.raw.my_table);
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                while ((line = buffreader.readLine()) != null) {
                    // Each line needs at least four fields in the order code, name, level, parent;
                    // a shorter line throws ArrayIndexOutOfBoundsException, which no catch here
                    // handles.
                    String[] str=line.split(",");
                    
                    DistrictModel district=new DistrictModel();
                    
                    district.setCode(str[0]);
                    district.setName(str[1]);
                    district.setLevel(str[2]);
                    district.setParent(str[3]);
                    
                    // A failed save is printed and skipped, and the remaining lines are still
                    // imported.
                    try {
                        db.save(district);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when reading finishes; on an IOException the stream is not closed
                // here.
                instream.close();
            }
        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }
        return content;
    }
    
    
}
