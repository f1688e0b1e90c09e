/*
 * Shows the team introduction of one IService in a single text view. The service comes through the
 * constructor and is read once, when the view is created.
 */
package com.dorsario.wyyf.fragment.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.wyyf.R;
import com.dorsario.wyyf.model.IService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TeamFragment extends Fragment {
    /* 自己团队内简介 */
    @ViewInject(R.id.fore_txt_desc)
    private TextView tvContent;

    private IService service;

    public TeamFragment(IService service) {
        this.service = service;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.foreman_team, container, false);
        // Fills tvContent from its @ViewInject id, so it must run before tvContent is used.
        ViewUtils.inject(this, mView);
        if (service.getTeamIntroduction() != null) {
      /* 设置团队内简介 */
            tvContent.setText(service.getTeamIntroduction());
        }
        return mView;
    }

}
