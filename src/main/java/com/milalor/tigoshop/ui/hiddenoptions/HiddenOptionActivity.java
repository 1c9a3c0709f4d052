/*
 * Lists a fixed set of activities by their class names and starts the one that is tapped.
 * setupList builds the labels from the activities array. The click handler maps the tapped
 * position back into that same array, so labels and targets stay aligned by index.
 */
package com.milalor.tigoshop.ui.hiddenoptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.appinfo.AppInfoActivity;
import com.milalor.tigoshop.ui.appsettings.AppSettingsActivity;

import timber.log.Timber;

public class HiddenOptionActivity extends BaseActivity {

    @BindView(R.id.hidden_options_recycle_view)
    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hidden_option_activity);

        ButterKnife.bind(this);

        setupList();
    }


    /**
     * on back button pressed
     */
    @OnClick(R.id.tbar_back_icon)
    public void onToolBarBackButtonClick() {
        onBackPressed();
    }

    /**
     * Field initializers run before onCreate, so this array is filled by the time setupList reads
     * it; adding a class here adds both a row and its target.
     */
    final Class[] activities = {AppInfoActivity.class, AppSettingsActivity.class};

    private void setupList() {
        final String[] items = new String[activities.length];

        for (int i = 0; i < activities.length; i++) {
            items[i] = activities[i].getSimpleName();
        }

        // ArrayAdapter given only a layout id expects that layout's root to be a TextView, and
        // fills it with each item's toString.
        final ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.hidden_options_lvi, items);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes items and activities alike, since items was filled in the same order.
        Class clazz = activities[position];

        Timber.d("Click %s", clazz.getSimpleName());
        Intent intent = new Intent(HiddenOptionActivity.this, clazz);
        startActivity(intent);
    }
}
