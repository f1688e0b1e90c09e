/*
 * Shows one filter row per entry of Constant.goods_choices, each starting at "不限", and lets the
 * user change a row through a single-choice dialog. The rows live in inits, which the adapter
 * displays and the dialog callback edits in place, so the list and the dialog share the same
 * objects. Tapping "完成" returns every row's current value, in row order, as the "id" string list
 * with result code 1. The back icon and the back key return the same code with an empty list.
 */
package com.dorsario.wyyf.fragment.activity.zby.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.adapter.GoodsChoiceItemAdapter;
import com.dorsario.wyyf.coom.Constant;
import com.dorsario.wyyf.fragment.activity.zby.base.BaseActivity;
import com.dorsario.wyyf.fragment.activity.zby.bean.GoodsChoiceItem;

import java.util.ArrayList;

/**
 * 筛选界面
 */
public class GoodsChoiceActivity extends BaseActivity {

	
	private ListView list;
	private TextView btn;
	private GoodsChoiceItemAdapter adapter;
	private ArrayList<GoodsChoiceItem> inits;
	private	ArrayList<String> ids;
	private ImageView imageBack;  

	/**
	 * Row labels; their count sets how many rows the list shows and how many values "完成" returns.
	 */
	private String[] choices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.goods_choice_activity);
		imageBack = (ImageView)findViewById(R.id.backBtn ); 
		list = (ListView) findViewById(android.R.id.list);
		btn = (TextView) findViewById(R.id.edit);
		setHeader("筛选", R.id.header_title);
		btn.setVisibility(View.VISIBLE);
		btn.setText("完成");

		choices = Constant.goods_choices;
		inits = new ArrayList<GoodsChoiceItem>();

		// Every row gets its tag from choices and the same default value, so a row the user never
		// touches sends back "不限".
		for (int i = 0; i < choices.length; i++) {
			GoodsChoiceItem item = new GoodsChoiceItem();
			item.setTag(choices[i]);
			item.setItem("不限");
			inits.add(item);
		}

		adapter = new GoodsChoiceItemAdapter(this, inits);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {	


				//单选框按钮 
				String[] items = null;
				
				// The tapped position picks the option array: rows 0 to 4 map to packings,
				// flavors, degrees, areas and years. Any later row leaves items null, and no
				// dialog opens.
				switch (position) {
				case 0:
					items = Constant.packings;
					break;
				case 1:
					items = Constant.flavors;
					break;
				case 2:
					items = Constant.degrees;
					break;
				case 3:
					items = Constant.areas;
					break;
				case 4:
					items = Constant.years;
					break;

				default:
					break;
				}
				if(items!=null&&items.length>0){
					singleChoice(items,position);
				} 
			}

		});
		imageBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {  
				// A fresh empty list is returned, so the caller can tell leaving apart from "完成",
				// whose list holds one entry per row.
				ids = new ArrayList<String>();
				
				Intent intent=new Intent();
   
				intent.putStringArrayListExtra("id",ids);
				setResult(1, intent);
				GoodsChoiceActivity.this.finish();
				
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {  
				
				 ids = new ArrayList<String>();
				
				// One entry per row in row order. With five choices the result holds five strings,
				// and index 1 is the chosen flavor or "不限".
				for(int j = 0;j<inits.size();j++){
					ids.add(inits.get(j).getItem());
				}
				// ids holds inits.size() entries at this point, so the toast appears only when
				// Constant.goods_choices is empty.
				if(ids!=null&&ids.size()>0){

					Intent intent=new Intent();
     
					intent.putStringArrayListExtra("id",ids);
					setResult(1, intent);
					GoodsChoiceActivity.this.finish();
				}else{
					Toast.makeText(GoodsChoiceActivity.this, "你没选择任何选项", Toast.LENGTH_SHORT).show();
				} 
				 
			}
		});
	}

	/**
	 * 单选框按钮
	 * @param items 
	 * @param id 
	 */
	private void singleChoice(final String[] items,final int id) {
		// The dialog preselects index 0 whatever the row currently holds. id is the tapped row
		// position, and which indexes into items.
		new AlertDialog.Builder(this)
				.setTitle("单选框")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(items, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								inits.get(id).setItem(items[which]);
								adapter.notifyDataSetInvalidated();
								// Setting the adapter again after invalidating it makes the list
								// rebuild its rows with the new value.
								list.setAdapter(adapter);
								dialog.dismiss();

							}
						}).show(); 
	} 
 
	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true; 
		// Acting only on the first key-down of a press keeps a held back key from finishing twice.
		// Returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ids = new ArrayList<String>(); 
			Intent intent=new Intent();

			intent.putStringArrayListExtra("id",ids);
			setResult(1, intent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
 
}
