/*
 * Lists the provinces, the cities of a province or the districts of a city from a local SQLite
 * file and returns the tapped entry to the screen that started it. init reads paramType from the
 * starting intent and picks the header, the parent id and a result code equal to paramType, then
 * runs getDataTask. The task shows a progress hint, queries off the main thread through one of the
 * three query methods and fills the list, or shows a toast when nothing came back. Tapping a row,
 * the back button and the back key all finish with the same result code. Only a row tap carries a
 * non-empty id and name.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.AddressAreaItemAdapter;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Address;
import com.dorsario.wyyf.fragment.activity.zby.db.DBManger;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.utils.MyHintProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择
 */
public class AddressAreaActivity extends BaseActivity{

    private static final String TAG = "AddressAreaActivity";

    private ListView list;
    /**
     * Rows of the current level; each Address carries only an id and a name, and the name sits in
     * its district field whatever the level.
     */
    private List<Address> areas;
    private ImageView imageBack;//返回按钮
    private String id;
    private String cate;

    private String proSort;//所属省份ID
    private String citySort;//所属城市ID
    private AddressAreaItemAdapter adapter;
    private SQLiteDatabase database;

    private int paramType = 0;//0：省  1：城市  2：区/县进来该页面
    private int resultCode;//选择区域后返回到上一个页面时携带的code，用于回退判断。

    private MyHintProgress progress;//提示进度条

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_area_activity);
        progress = new MyHintProgress();
        imageBack = (ImageView) findViewById(R.id.backBtn);
        list = (ListView) findViewById(R.id.area_list);

        // If opening the file throws, init is skipped, so no task runs and the list stays empty;
        // database then stays null, which onDestroy checks.
        try{
            database = SQLiteDatabase.openOrCreateDatabase(
                    DBManger.DB_PATH + "/" + "china_province_city_zone.db",null);
            init();
        }catch(Exception e){
            e.printStackTrace();
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // arg2 is the row position, which indexes areas because the adapter was built from
                // this same list. A row with a blank name is ignored and the screen stays open.
                id = areas.get(arg2).getId();
                cate = areas.get(arg2).getDistrict();
                if(StringUtil.isNotBlank(cate)){
                    Intent t = new Intent();
                    t.putExtra("id", id);
                    t.putExtra("cate", cate);
                    setResult(resultCode, t);
                    AddressAreaActivity.this.finish();
                }
            }
        });

        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty id and cate tell the caller nothing was chosen, and the caller ignores
                // blank names.
                Intent t = new Intent();
                t.putExtra("id", "");
                t.putExtra("cate", "");
                setResult(resultCode, t);
                AddressAreaActivity.this.finish();
            }
        });
    }

    private void init(){
        Intent t = this.getIntent();
        paramType = t.getIntExtra("paramType", 0);
        // Any paramType other than 0, 1 or 2 sets no header and starts no query.
        switch (paramType) {
            case 0:
                setHeader("所属省", R.id.header_title);
                resultCode = 0;
                new getDataTask().execute();
                break;
            case 1:
                setHeader("所属市", R.id.header_title);
                proSort = t.getStringExtra("proSort");
                resultCode = 1;
                new getDataTask().execute();
                break;
            case 2:
                setHeader("所属区/县", R.id.header_title);
                citySort = t.getStringExtra("citySort");
                resultCode = 2;
                new getDataTask().execute();
                break;
            default:
                break;
        }
    }

    /**
     * Each province's ProSort becomes the id that queryCity later matches against T_City.ProID.
     * Returns null instead of an empty list when no rows come back, and onPostExecute treats that
     * as an error.
     */
    private List<Address> queryProvince() {
        List<Address> datas = new ArrayList<Address>();
        Cursor cursor = database.rawQuery("SELECT ProName,ProSort FROM T_Province", null);
        while(cursor.moveToNext()){
            Address addr = new Address();
            addr.setId(cursor.getString(cursor.getColumnIndex("ProSort")));
            addr.setDistrict(cursor.getString(cursor.getColumnIndex("ProName")));
            datas.add(addr);
        }
        cursor.close();
        if (null != datas && datas.size() > 0) {
            return datas;
        } else {
            return null;
        }
    }

    private List<Address> queryCity(String proSort) {
        List<Address> datas = new ArrayList<Address>();
        // The parent id is bound through the ? placeholder rather than joined into the SQL text.
        // Each row's CitySort becomes the id that queryDistrict matches against T_Zone.CityID.
        Cursor cursor = database.rawQuery("SELECT CityName,CitySort FROM T_City where ProID=?"
                , new String[]{proSort});
        while(cursor.moveToNext()){
            Address addr = new Address();
            addr.setId(cursor.getString(cursor.getColumnIndex("CitySort")));
            addr.setDistrict(cursor.getString(cursor.getColumnIndex("CityName")));
            datas.add(addr);
        }
        cursor.close();
        if (null != datas && datas.size() > 0) {
            return datas;
        } else {
            return null;
        }
    }

    private List<Address> queryDistrict(String citySort) {
        List<Address> datas = new ArrayList<Address>();
        // Same shape as queryCity: ZoneID and ZoneName become id and name, and no rows gives null.
        Cursor cursor = database.rawQuery("SELECT ZoneName,ZoneID FROM T_Zone where CityID=?"
                , new String[]{citySort});
        while(cursor.moveToNext()){
            Address addr = new Address();
            addr.setId(cursor.getString(cursor.getColumnIndex("ZoneID")));
            addr.setDistrict(cursor.getString(cursor.getColumnIndex("ZoneName")));
            datas.add(addr);
        }
        cursor.close();
        if (null != datas && datas.size() > 0) {
            return datas;
        } else {
            return null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press is handled, and returning true consumes it so the
        // default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent t = new Intent();
            t.putExtra("id", "");
            t.putExtra("cate", "");
            setResult(resultCode, t);
            AddressAreaActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hint goes with the screen. A query still running holds its own reference to the
        // database, which then closes when that query ends.
        progress.dismiss();
        if (database != null) {
            database.close();
        }
    }

    class getDataTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.initProgress(AddressAreaActivity.this);
            // The extra reference taken before the background query keeps the database open even
            // if onDestroy closes it meanwhile. The matching release follows the query in
            // doInBackground.
            database.acquireReference();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // areas is written here on the worker thread and read by onPostExecute on the main
            // thread.
            if(paramType == 0){
                areas = queryProvince();
            }else if(paramType == 1){
                areas = queryCity(proSort);
            }else if(paramType == 2){
                areas = queryDistrict(citySort);
            }
            database.releaseReference();
            return areas;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(progress != null){
                progress.dismiss();
            }
            // A null list and an empty one both show the error toast.
            if(null != areas && areas.size() > 0){
                adapter = new AddressAreaItemAdapter(AddressAreaActivity.this, areas);
                list.setAdapter(adapter);
            }else{
                Toast.makeText(AddressAreaActivity.this,
                        "获取数据出错！" , Toast.LENGTH_SHORT).show();
            }
        }
    }

}
