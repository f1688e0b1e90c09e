/*
 * Copies rows parsed by Gson into flat view models. getCityList maps each AddressList result entry
 * to an AddressListModel, and getLabourList maps each LabourList.Result entry to a
 * LabourListModel, renaming the prefixed fields. Both keep the source order and return a new
 * ArrayList. An empty source gives an empty list, and a null argument or a null inner list throws
 * NullPointerException.
 */
package com.dorsario.wyyf.utils;

import com.dorsario.wyyf.model.AddressList;
import com.dorsario.wyyf.model.AddressListModel;
import com.dorsario.wyyf.model.LabourList;
import com.dorsario.wyyf.model.LabourListModel;

import java.util.ArrayList;
import java.util.List;

public class GetDataInfo {

    /** 获取地址栏的信息
     * @param mList
     * @return
     */
    public static List<AddressListModel> getCityList(AddressList mList) {
        ArrayList<AddressListModel> thelist = new ArrayList<AddressListModel>();
        // getResult() is called again for every field of every row, so it must keep returning the
        // same list.
        for (int i = 0; i< mList.getResult().size(); i++) {
            AddressListModel myModel =new AddressListModel();
            // Drops the d_ prefix: d_level, d_code, d_name and d_parent become level, code, name
            // and parent.
            myModel.setLevel(mList.getResult().get(i).getD_level());
            myModel.setCode(mList.getResult().get(i).getD_code());
            myModel.setName(mList.getResult().get(i).getD_name());
            myModel.setParent(mList.getResult().get(i).getD_parent());
            thelist.add(myModel);
        }
        
        return thelist;
    }
    
    /** 获取劳工市场的信息
     * @param mList
     * @return
     */
    public static List<LabourListModel> getLabourList(LabourList.Result mList) {
        ArrayList<LabourListModel> thelist = new ArrayList<LabourListModel>();
        for (int i = 0; i< mList.getList().size(); i++) {
            LabourListModel myModel =new LabourListModel();
            // Most fields lose their prefix, but the url comes from ag_st_url and both type fields
            // keep a prefix: ae_type and ba_type.
            myModel.setName(mList.getList().get(i).getAe_st_name());
            myModel.setAe_type(mList.getList().get(i).getAe_st_type());
            myModel.setUrl(mList.getList().get(i).getAg_st_url());
            myModel.setTell(mList.getList().get(i).getAe_st_tell());
            myModel.setSex(mList.getList().get(i).getAe_st_sex());
            myModel.setAge(mList.getList().get(i).getAe_nm_age());
            myModel.setIntro(mList.getList().get(i).getAe_st_intro());
            myModel.setBa_type(mList.getList().get(i).getBa_st_type());
            myModel.setGrade(mList.getList().get(i).getBa_st_grade());
            myModel.setTeamnum(mList.getList().get(i).getBa_st_teamnum());
            myModel.setPrice(mList.getList().get(i).getBa_st_price());
            myModel.setTeam_intro(mList.getList().get(i).getBa_st_team_intro());
            myModel.setOrdersum(mList.getList().get(i).getOrdersum());
            
            thelist.add(myModel);
        }
        
        return thelist;
    }
    
    
}
