/*
 * Shows the lunch layout as a launch screen, then after a 2000 ms delay opens MainActivity and
 * finishes itself, so Back from MainActivity does not return to it.
 */
package com.dorsario.wyyf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class LunchView extends Activity{
	class  lunchhandler implements Runnable{
		public void run() {
			Intent intent = new Intent(getApplication(),MainActivity.class);
			startActivity(intent);	
			LunchView.this.finish();
		}
		
	}
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lunch);
        Handler mhanlder = new Handler();
        mhanlder.postDelayed(new lunchhandler(), 2000);//延时处理函数    
    }
}
