/*
 * Application subclass that runs once per process. It configures crash reporting, creates the
 * shared maps, publishes itself in the static mInstance, and writes the launcher icon as a PNG
 * into the wyyf folder on external storage. Other code reaches the shared state through mInstance:
 * system info, handlers keyed by name, goods, comments and bitmaps keyed by string, plus the cart
 * and ordered items. The maps are null until onCreate runs, while carts and orders exist from
 * construction. Each setter replaces the whole collection, so references fetched earlier still
 * point to the old one.
 */
package com.dorsario.wyyf.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.bean.CartItem;
import com.dorsario.wyyf.fragment.activity.zby.bean.Good;
import com.dorsario.wyyf.fragment.activity.zby.bean.GoodCom;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
    public static MyApplication mInstance = null;
    public static String TAG = "MOBILE_HELPER";

    private Map<String, String> sysInfo = null;                 //系统信息

    private Map<String, Handler> handlers = null;
    private Map<String, List<Good>> goods = null;
    private Map<String, List<GoodCom>> goodcom = null;
    private Map<String, List<Bitmap>> imageBitmaps = null;
    /**
     * Items currently in the shopping cart.
     */
    private List<CartItem> carts = new ArrayList<CartItem>();       //购物车
    /**
     * Items that have already been ordered.
     */
    private List<CartItem> orders = new ArrayList<CartItem>();      //已定购物车

    /**
     * Static and not set in this class; it stays null until other code assigns it.
     */
    public static String code;  //后台传参的的city代号
    public static String city;   //后台传参的的city
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("myChannel");  //设置渠道
        strategy.setAppVersion("1.0.2");      //App的版本
        // 20000 ms, so reports are delayed by 20 seconds.
        strategy.setAppReportDelay(20000L);   //上报延迟20s
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);

        sysInfo = new HashMap<String, String>();
        handlers = new HashMap<String, Handler>();
        goods = new HashMap<String, List<Good>>();
        goodcom = new HashMap<String, List<GoodCom>>();
        imageBitmaps = new HashMap<String, List<Bitmap>>();

        // Set after the maps exist, so getters reached through mInstance return non-null maps.
        mInstance = this;

        // Any exception while saving the icon is printed so that start-up still completes.
        try {
            images();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public Map<String, String> getSysInfo() {
        return sysInfo;
    }

    public void setSysInfo(Map<String, String> sysInfo) {
        this.sysInfo = sysInfo;
    }

    public Map<String, Handler> getHandlers() {
        return handlers;
    }

    public void setHandlers(Map<String, Handler> handlers) {
        this.handlers = handlers;
    }

    public Map<String, List<Good>> getGoods() {
        return goods;
    }

    public void setGoods(Map<String, List<Good>> goods) {
        this.goods = goods;
    }

    public List<CartItem> getCarts() {
        return carts;
    }

    public void setCarts(List<CartItem> carts) {
        this.carts = carts;
    }

    public List<CartItem> getOrders() {
        return orders;
    }

    public void setOrders(List<CartItem> orders) {
        this.orders = orders;
    }

    public Map<String, List<Bitmap>> getImageBitmaps() {
        return imageBitmaps;
    }

    public void setImageBitmaps(Map<String, List<Bitmap>> imageBitmaps) {
        this.imageBitmaps = imageBitmaps;
    }

    public Map<String, List<GoodCom>> getGoodcom() {
        return goodcom;
    }

    public void setGoodcom(Map<String, List<GoodCom>> goodcom) {
        this.goodcom = goodcom;
    }

    /* 将应用图标保存到SD卡 */
    private void images() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Same wyyf folder on external storage that DBUtils uses for its database.
        String imagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wyyf/";
        File imagesDir = new File(imagesPath);
        // mkdirs also creates missing parents; its result is ignored, and a failure shows up when
        // the stream is opened.
        imagesDir.mkdirs();
        String filename = imagesPath + "ic_launcher.png";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // flush and close each have their own try, so close still runs when flush throws.
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
