/*
 * Shows a read-only screen of build and environment facts as label/value rows in a vertical
 * RecyclerView, and the toolbar back icon closes it.
 */
package com.milalor.tigoshop.ui.appinfo;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.ApiConfig;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.appinfo.AppInfoLvi;
import com.milalor.tigoshop.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

public class AppInfoActivity extends BaseActivity {

    @BindView(R.id.app_info_recycle_view)
    RecyclerView recyclerView;

    private ArrayList<LviItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_info_activity);
        // Binding must follow setContentView so the views exist, and setupItems must follow
        // binding because it uses the recyclerView field that binding sets.
        ButterKnife.bind(this);
        setupItems();
    }

    @OnClick(R.id.tbar_back_icon)
    public void onToolBarBackButtonClick() {
        onBackPressed();
    }

    private void setupItems() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the list before it is filled, and every add below still runs inside
        // onCreate, before the first layout pass.
        LviAdapter adapter = new LviAdapter(items);
        recyclerView.setAdapter(adapter);

        items.add(new AppInfoLvi("App Name", "Sample Store"));
        items.add(new AppInfoLvi("Package ", "com.example.store"));
        items.add(new AppInfoLvi("Version ", "2.0.5"));
        items.add(new AppInfoLvi("Version Code ", Integer.toString(2050201)));
        items.add(new AppInfoLvi("BuildType", "release"));
        // The endpoint is read when the screen is created, so it shows whatever ApiConfig
        // currently reports, including a choice saved from the settings screen.
        items.add(new AppInfoLvi("API Endpoint ", ApiConfig.getEndpoint().toString()));
        // Formats a fixed epoch-millisecond value with the shared DateFormatter.dateFormat
        // pattern.
        items.add(new AppInfoLvi("Build Time", DateFormatter.format(DateFormatter.dateFormat, new Date(1552338569995L))));
    }
}
