/*
 * Looks up a region code by exact name in table aa26 of the database that DBUtils.openDatabase
 * opens. The constructor writes the Context into a static field, so all instances share the
 * context passed last.
 */
package com.dorsario.wyyf.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class JSON {
    private static SQLiteDatabase db;
    private static Context mContext;
    
    
    public JSON(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /* 根据地名查询地区代码 */
    public String queryValue(String input) {
        // Stays null when the name matches no row, because getString on an empty cursor throws and
        // the catch leaves cityID unset.
        String cityID = null;
        db=DBUtils.openDatabase(mContext);

        if (db != null) {
            System.out.println("数据库为:" + db);
        } else {
            System.out.println("没找到数据库");
        }
        System.out.println("输入数据为" + input);
        Cursor cursor = null;
        try {
            String sql = "SELECT code FROM aa26 WHERE name=?";
            // The name is bound through the ? placeholder rather than joined into the SQL text.
            cursor = db.rawQuery(sql, new String[]{input});
            cursor.moveToFirst();
            cityID = cursor.getString(cursor.getColumnIndex("code"));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("没有这个数据!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cityID;
    }
}
