/*
 * Screen shown while the service is in maintenance, letting the user ask whether maintenance is
 * over. Opening it clears the task so that no earlier screen remains. onCreate builds a presenter
 * that hands itself back through setPresenter, and onStart and onStop forward to it. A tap on the
 * retry text asks the presenter to check the status, and the view offers it three outcomes: a
 * still-on snackbar, an error snackbar, or opening the splash screen.
 */
package com.milalor.tigoshop.ui.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.splash.SplashActivity;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.DialogUtils;

import timber.log.Timber;

public class MaintenanceActivity extends BaseActivity implements MaintenanceContract.MaintenanceView{

	@BindView(R.id.maintenance_view)
	FrameLayout mMaintenanceLayout;

	private MaintenanceContract.MaintenancePresenter presenter;

	/**
	 * Does nothing if the caller is already finishing; otherwise it starts this screen in a fresh
	 * task and finishes the caller. Any exception is logged and swallowed, which leaves the caller
	 * on screen.
	 */
	public static void startMaintenanceMode(Activity activity) {
		try {
			if (!activity.isFinishing()) {
				Intent intent = new Intent(activity, MaintenanceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TASK);

				activity.startActivity(intent);
				activity.finish();
			}
		} catch (Exception e) {
			Timber.e("startMaintenanceMode failed: %s", e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_activity);
		ButterKnife.bind(this);
		// The presenter registers itself through setPresenter
		new MaintenancePresenterImpl(this, DataManager.getInstance());
	}

	@Override
	public void onStart() {
		super.onStart();
		// presenter stays null until the presenter's constructor calls setPresenter during
		// onCreate; onStart relies on that having happened first.
		presenter.onStart();
		AnalyticsTracker.trackScreen("Error Maintenance");
	}

	@Override
	public void onStop() {
		super.onStop();
		presenter.onStop();
	}

	@Override
	public void setPresenter(MaintenanceContract.MaintenancePresenter presenter) {
		this.presenter = presenter;
	}

	@OnClick(R.id.maintenance_retry_text)
	public void checkMaintenanceModeStatus(){
		presenter.checkMaintenanceModeStatus();
	}

	@Override
	public void showMaintenanceStillOn() {
		DialogUtils.showSnackbar(this, mMaintenanceLayout,
				R.string.maintenance_mode_still_on, Snackbar.LENGTH_SHORT,
				R.color.red, R.color.white);
	}

	@Override
	public void showError() {
		DialogUtils.showSnackbar(this, mMaintenanceLayout,
				R.string.error_please_try_again, Snackbar.LENGTH_SHORT,
				R.color.red, R.color.white);
	}

	@Override
	public void openSplash() {
		// Finishing here removes the maintenance screen, so going back from the splash screen does
		// not return to it.
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}
}
