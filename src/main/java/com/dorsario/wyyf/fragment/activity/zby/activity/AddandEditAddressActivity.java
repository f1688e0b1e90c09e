/*
 * Collects a consignee's name, phone, detail address and a province, city and district picked step
 * by step in AddressAreaActivity, then hands the result to the screen registered as
 * "PayOrderActivity". Each area row opens the picker with request code 2000 and a paramType of 0,
 * 1 or 2. The picker answers with that same number as its result code, and onActivityResult uses
 * it to tell the three levels apart. The province and city ids it returns are kept in proSort and
 * citySort and gate the next level's picker. Saving checks the fields in a fixed order, posts a
 * Bundle to the shared handler and closes the screen.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.Address;
import com.dorsario.wyyf.fragment.activity.zby.utils.StringUtil;
import com.dorsario.wyyf.utils.MyApplication;

/**
 * 添加和编辑地址界面
 */
public class AddandEditAddressActivity extends BaseActivity{

    private static final String TAG = "AddandEditAddressActivity";

    private EditText name;
    private EditText phone;
    private EditText address;
    private TextView province;
    private TextView city;
    private TextView district;
    private Button save;
    private String proSort;//所属省份ID
    private String citySort;//所属城市ID
    /**
     * Holds only the picked area names; the detail text stays in the address field until saving.
     */
    private Address addr = new Address();
    /**
     * Gives access to the application's handler map, keyed by screen name, which is how the saved
     * address reaches the order screen.
     */
    private MyApplication app;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_editandnew_activity);
        init();
    }

    private void init(){
        province = (TextView) findViewById(R.id.province);
        city = (TextView) findViewById(R.id.city);
        district = (TextView) findViewById(R.id.district);
        name = (EditText) findViewById(R.id.receiveName);
        phone = (EditText) findViewById(R.id.phone);
        address = (EditText) findViewById(R.id.address);
        save = (Button) findViewById(R.id.save);
        app = (MyApplication) getApplication();

        setBack(this, R.id.backBtn);
        setHeader("添加地址", R.id.header_title);

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Checks run top to bottom and stop at the first empty field, so only one toast
                // shows per tap; an empty name and an empty phone together report only the name.
                if("".equals(name.getText().toString())){
                    Toast.makeText(AddandEditAddressActivity.this,
                            "收货人姓名不能为空！", Toast.LENGTH_SHORT).show();
                }else if("".equals(phone.getText().toString())){
                    Toast.makeText(AddandEditAddressActivity.this,
                            "联系电话不能为空！", Toast.LENGTH_SHORT).show();
                }else if("".equals(address.getText().toString())){
                    Toast.makeText(AddandEditAddressActivity.this,
                            "详细地址不能为空！", Toast.LENGTH_SHORT).show();
                }else if("".equals(addr.getProvince())){
                    Toast.makeText(AddandEditAddressActivity.this,
                            "所在省份不能为空！", Toast.LENGTH_SHORT).show();
                }else if("".equals(addr.getCity())){
                    Toast.makeText(AddandEditAddressActivity.this,
                            "所在市不能为空！", Toast.LENGTH_SHORT).show();
                }else if("".equals(addr.getDistrict())){
                    Toast.makeText(AddandEditAddressActivity.this,
                            "所在区县不能为空！", Toast.LENGTH_SHORT).show();
                }else{
                    // Example: province P, city C, district D and detail text X give an "address"
                    // value of PCDX, since the parts are joined with no separator; the three area
                    // names are also sent on their own keys.
                    Bundle bundle = new Bundle();
                    Handler uiHandler = null;
                    StringBuilder floor = new StringBuilder();
                    floor.append(addr.getProvince())
                            .append(addr.getCity())
                            .append(addr.getDistrict())
                            .append(address.getText().toString());
                    bundle.putString("name", name.getText().toString());
                    bundle.putString("phone", phone.getText().toString());
                    bundle.putString("address", floor.toString());
                    bundle.putString("province", addr.getProvince());
                    bundle.putString("city", addr.getCity());
                    bundle.putString("district", addr.getDistrict());
                    // The handler is looked up by the key "PayOrderActivity" at save time, so that
                    // screen must have put its handler into the map before this runs; the message
                    // carries only the Bundle and no what code.
                    uiHandler = app.getHandlers().get("PayOrderActivity");
                    Message msg = uiHandler.obtainMessage();
                    msg.setData(bundle);
                    msg.sendToTarget();
                    // sendToTarget only queues the message, so it is handled later on the
                    // handler's own looper, after this screen has started finishing.
                    AddandEditAddressActivity.this.finish();
                }
            }
        });
    }

    /**
     * Clears one text field per delete icon, matched by view id; any other id does nothing.
     */
    public void delClick(View view){
        int vid = view.getId();
        switch (vid) {
            case R.id.del_name:
                name.setText("");
                break;
            case R.id.del_phone:
                phone.setText("");
                break;
            case R.id.del_addr:
                address.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Every level opens the same picker. The city and district levels pass the parent id taken
     * from the previous answer and are refused with a toast until that id exists, so the order is
     * always province, then city, then district.
     */
    public void doclick(View view){
        int vid = view.getId();
        Intent intent = new Intent();
        switch (vid) {
            case R.id.rel_province:
                intent.putExtra("paramType", 0);
                intent.setClass(this, AddressAreaActivity.class);
                startActivityForResult(intent, 2000);
                break;
            case R.id.rel_city:
                if(StringUtil.isNotBlank(proSort)){
                    intent.putExtra("paramType", 1);
                    intent.putExtra("proSort", proSort);
                    intent.setClass(this, AddressAreaActivity.class);
                    startActivityForResult(intent, 2000);
                }else{//如果省id为空，则不让点击城市弹出城市选择
                    Toast.makeText(this, "请先选择所属省份！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rel_district:
                if(StringUtil.isNotBlank(citySort)){
                    intent.putExtra("paramType", 2);
                    intent.putExtra("citySort", citySort);
                    intent.setClass(this, AddressAreaActivity.class);
                    startActivityForResult(intent, 2000);
                }else{//如果城市id为空，则不让点击地区/县弹出地区选择
                    Toast.makeText(this, "请先选择所属城市！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A blank cate means the picker closed without a choice, because it sends empty strings on
        // back, so nothing changes.
        String cate = data.getStringExtra("cate");
        if(StringUtil.isNotBlank(cate)){
            // Result code 0 is a province answer, and its id becomes the parent for the city
            // picker.
            if(requestCode == 2000 && resultCode == 0){
                // Another province drops the city and district picked under the old one.
                if(!cate.equals(addr.getProvince())){
                    citySort = null;
                    addr.setCity("");
                    city.setText("");
                    addr.setDistrict("");
                    district.setText("");
                }
                proSort = data.getStringExtra("id");
                addr.setProvince(cate);
                province.setText(cate);
            }else if(requestCode == 2000 && resultCode == 1){
                // The city id is kept because the district picker needs it. Another city drops
                // the district picked under the old one.
                if(!cate.equals(addr.getCity())){
                    addr.setDistrict("");
                    district.setText("");
                }
                citySort = data.getStringExtra("id");
                addr.setCity(cate);
                city.setText(cate);
            }else if(requestCode == 2000 && resultCode == 2){
                addr.setDistrict(cate);
                district.setText(cate);
            }
        }
    }
}
