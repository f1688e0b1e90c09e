/*
 * Gathers Gson helpers that parse a JSON string into AddressList, MainShopList or LabourList, a
 * formatter that turns a millisecond timestamp into a Chinese-style date, and a shared instance
 * that relays a position to a registered listener. Callers register the listener with
 * setSetChangeFragmentContent on the instance from getInstance, then setChangeFContent forwards
 * each position to it.
 */
package com.dorsario.wyyf.utils;

import com.dorsario.wyyf.model.AddressList;
import com.dorsario.wyyf.model.LabourList;
import com.dorsario.wyyf.model.MainShopList;
import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class BasicUtil {
    private static BasicUtil instance = null;
    public setOnChangeFragmentContent setChangeFragmentContent;
    public static int position = 0;
    
    public interface setOnChangeFragmentContent {
        void setContentSelection(int position);
    }

    /**
     * Lazily created; setInstance can replace or clear it.
     */
    public static BasicUtil getInstance() {
        if (instance == null) {
            instance = new BasicUtil();
        }
        return instance;
    }

    public static void setInstance(BasicUtil instance) {
        BasicUtil.instance = instance;
    }
    
    
    /**
     *  解析服务器地址信息
     *
     * @param datainfo
     * @return
     */
    public static AddressList getAddressList(String datainfo) {
        // Gson returns null for a null or empty string and throws JsonSyntaxException on malformed
        // JSON.
        Gson gson = new Gson();
        // 解析json串到自定义的实体类中
        return gson.fromJson(datainfo, AddressList.class);
    }
    
    /* 获取产品信息 */
    public static MainShopList getShopList(String datainfo) {
        Gson gson = new Gson();
        return gson.fromJson(datainfo,  MainShopList.class);
    }
    
    /**
     *  返回劳工信息
     *
     * @param datainfo
     * @return
     */
    public static LabourList getLabourList(String datainfo) {
        Gson gson = new Gson();
        // 解析json串到自定义的实体类中
        return gson.fromJson(datainfo, LabourList.class);
    }

    public void setChangeFContent(int position){
        // Does nothing when no listener has been registered.
        if (setChangeFragmentContent != null) {
            setChangeFragmentContent.setContentSelection(position);
        }
    }

    public void setSetChangeFragmentContent(setOnChangeFragmentContent setChangeFragmentContent) {
        this.setChangeFragmentContent = setChangeFragmentContent;
    }
    
    /**
     * 将时间戳转换为时间
     */
    public static String getDateToString(long time) {
        // time is milliseconds since the epoch; formatting uses the default time zone, so 0 gives
        // 1970年01月01日 in a UTC zone.
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
        return sf.format(d);
    }
    
    
}
