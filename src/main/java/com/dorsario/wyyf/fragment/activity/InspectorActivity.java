/*
 * Two-tab screen that switches between a free and a charged fragment in one container and moves an
 * underline under the chosen tab. initData and both tab clicks run the same steps: setSubFragment
 * swaps the visible fragment, setmTabline shifts the underline by half the screen width per tab,
 * and the tab texts are recoloured. Each fragment is created on first use and is afterwards only
 * hidden and shown, so it keeps its state between switches.
 */
package com.dorsario.wyyf.fragment.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.fragment.fragment.ChargeFragment;
import com.dorsario.wyyf.fragment.fragment.FreeFragment;
import com.dorsario.wyyf.popupwindow.SharePopupwindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_inspector)
public class InspectorActivity extends FragmentActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.go_back)
    private ImageView go_back;
    @ViewInject(R.id.share)
    private ImageView share;
    @ViewInject(R.id.insp_tabline)
    private View insp_tabline;
    @ViewInject(R.id.insp_free)
    public TextView insp_free;
    @ViewInject(R.id.insp_charge)
    public TextView insp_charge;
    /**
     * Half the screen width in pixels, used both as the underline's width and as the offset per
     * tab; e.g. 540 on a 1080 px wide screen.
     */
    private int mScreen_2;
    /**
     * Created lazily by setSubFragment and reused; null until its tab is first shown.
     */
    public Fragment freeFragment;
    public Fragment chargeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragments are restored from saved state: setSubFragment adds the only tab fragments.
        super.onCreate(null);
        ViewUtils.inject(this);
        initData();
    }

    private void initData() {
        title.setText(R.string.home_insp);
        go_back.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopupwindow sharePopWindow = new SharePopupwindow(InspectorActivity.this);
                sharePopWindow.showPopupWindow(share);
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        mScreen_2 = outMetrics.widthPixels / 2;
        // The underline is sized to one tab, half the screen width.
        ViewGroup.LayoutParams lp = insp_tabline.getLayoutParams();
        lp.width = mScreen_2;
        insp_tabline.setLayoutParams(lp);
        setSubFragment(0);
        setmTabline(0);
        insp_free.setTextColor(getResources().getColor(R.color.title_bg));
        insp_charge.setTextColor(getResources().getColor(R.color.black));
    }
    
    @OnClick(R.id.go_back)
    public void goback(View view) {
    	finish();
    }

    @OnClick(R.id.insp_free)
    public void showFree(View view) {
        setSubFragment(0);
        setmTabline(0);
        insp_free.setTextColor(getResources().getColor(R.color.title_bg));
        insp_charge.setTextColor(getResources().getColor(R.color.black));
    }

    @OnClick(R.id.insp_charge)
    public void showCharge(View view) {
        setSubFragment(1);
        setmTabline(1);
        insp_free.setTextColor(getResources().getColor(R.color.black));
        insp_charge.setTextColor(getResources().getColor(R.color.title_bg));
    }

    public void setmTabline(int position) {
        // The cast needs the underline's parent to be a LinearLayout; position 1 on a 1080 px
        // screen gives a left margin of 540.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) insp_tabline.getLayoutParams();
        lp.leftMargin = mScreen_2 * position;
        insp_tabline.setLayoutParams(lp);
    }

    public void setSubFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding both existing fragments first leaves only the one shown below visible.
        hideSubFragment(transaction);
        if (position == 0) {
            freeFragment = (freeFragment == null ? new FreeFragment() : freeFragment);
            // Added only once; later switches just show it, so its views survive tab changes.
            if (!freeFragment.isAdded()) {
                transaction.add(R.id.insp_content, freeFragment);

            }
            transaction.show(freeFragment);
            transaction.commit();
        } else if (1 == position) {
            chargeFragment = (chargeFragment == null ? new ChargeFragment() : chargeFragment);
            if (!chargeFragment.isAdded()) {
                transaction.add(R.id.insp_content, chargeFragment);
            }
            transaction.show(chargeFragment);
            transaction.commit();
        }

    }

    /**
     * Hides whichever fragments exist; one that is still null has never been created and needs no
     * hide.
     */
    private void hideSubFragment(FragmentTransaction transaction) {
        if (freeFragment != null) {
            transaction.hide(freeFragment);
        }
        if (chargeFragment != null) {
            transaction.hide(chargeFragment);
        }
    }
}
