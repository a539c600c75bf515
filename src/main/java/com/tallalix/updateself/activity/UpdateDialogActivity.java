/*
 * Shows one of six update dialogs, picked by the "alert.extra.dialog" extra, and fills it from the
 * stored UpdateInfo. onClick acts on the dialog id and updateType and then closes the dialog; an
 * unknown id throws. Dialog 4 is a progress view that observes the shared DownManager and records
 * its last progress on destroy. A receiver may close the dialog on a connectivity change or a
 * cancel broadcast. onResume and onStop keep the "dialog_visible" preference matched to the most
 * recently resumed dialog.
 */
package com.tallalix.updateself.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallalix.updateself.app.UpdateSelfService;
import com.qujie.video.R;

import java.lang.ref.WeakReference;
import java.util.Collection;

import app.updateself.NetworkTypeDetector;
import app.updateself.TextUtil;
import app.updateself.UpdateLogger;
import app.updateself.UpdateUtil;

import app.updateself2.DownManager;
import app.updateself2.UpdateMonitor;

import download.DownloadHelper;
import registry.ActivityRegistry;
import tools.ServiceStarter;
import tools.ToastHelper;
import tools.SizeFormatter;

public class UpdateDialogActivity extends Activity implements View.OnClickListener, DownManager.ProgressListener {
	public Context appContext;

	public TextView titleView = null;
	public TextView cancelButton = null;
	public TextView okButton = null;
	public TextView messageView = null;
	public TextView contentView = null;
	public TextView sizeView = null;
	public TextView downloadText;
	public ProgressBar progressBar;
	public LinearLayout buttonLayout = null;
	/**
	 * Seeded from the stored downloaded size, updated by onDownloadProgress, and written back in
	 * onDestroy for dialog 4.
	 */
	public int savedProgress = 0;

	public int dialogId;
	/**
	 * Static and shared by every instance: the id of the dialog resumed most recently, which
	 * onStop compares against.
	 */
	public static int lastDialogId;
	/**
	 * Each id that onCreate handles sets this to false, so the back key is always ignored.
	 */
	public boolean cancelable = true;
	public NetworkTypeDetector networkPolicy;
	public DialogReceiver networkReceiver;
	public DownManager downloadManager;

	/**
	 * Starts the dialog through a custom action limited to this package, then stores the id as
	 * UpdateMonitor's retryState.
	 */
	public static void showAlertDialog(Context context, int dialogId, Bundle extras) {
		Intent intent = new Intent("com.tallalix.updateself.action.AlertActivity");
		intent.setPackage(context.getApplicationContext().getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("alert.extra.dialog", dialogId);
		context.startActivity(intent);
		UpdateMonitor.getInstance(context).retryState = dialogId;
	}

	@Override
	public void onBackPressed() {
		if (cancelable)
			super.onBackPressed();
		return;
	}

	@Override
	public void onDownloadStatus(int status) {
		UpdateLogger.logDebug("InstallAlertActivity", "" + status);
		// Statuses 0–3, 5 and 6 close the dialog. Status 4 only records "http_timeout", which
		// DialogReceiver checks before it reacts to a connectivity change. Any other status is
		// ignored.
		switch (status) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		{
			finish();
		}
		break;
		case 4:
		{
			SharedPreferences.Editor editor = UpdateUtil.getPrefs(appContext).edit();
			editor.putBoolean("http_timeout", true);
			editor.apply();
		}
		break;
		default:
			break;
		}
	}

	@Override
	public void onDownloadProgress(int currentProgress, int totalProgress) {
		// Only dialog 4 shows progress. The bar's maximum is replaced with the reported total; for
		// example, 300 of 1200 passes 0.25 to formatPercent.
		if (4 == dialogId) {
			savedProgress = currentProgress;
			progressBar.setMax(totalProgress);
			progressBar.setProgress(currentProgress);
			downloadText.setText(appContext.getString(R.string.updateself_downloaded, TextUtil.formatPercent((float) currentProgress / (float) totalProgress)));
		}
	}

	@Override
	public void onClick(View v) {
		DownloadHelper.UpdateInfo updateInfo = UpdateUtil.getUpdateInfo(appContext);
		// With no stored info the click does nothing, and the dialog stays open.
		if (updateInfo == null) {
			UpdateLogger.logDebug("InstallAlertActivity", "save info is not");
			return;
		}
		switch (dialogId) {
		// Ids 1 and 4 take no action of their own and go straight to finish below.
		case 1:
		case 4:
			break;
		case 2:
			if (v == okButton && updateInfo.updateType == 1) {
				DownManager.startInstallNow(appContext);
			}
			break;
		case 3:
		case 6:
			// With updateType 1, the ok button asks UpdateSelfService to act, using startFlag
			// 2003.
			if (v == okButton && updateInfo.updateType == 1) {
				Intent intent = new Intent(appContext, UpdateSelfService.class);
				intent.putExtra("startFlag", 2003);
				ServiceStarter.startService(appContext, intent);
			}
			break;
		case 5:
			if (v == okButton) {
				// With updateType 2 and a network type of 2, the install starts and a toast shows
				// the updateself_download_use_mobile text. Otherwise a download starts.
				if (updateInfo.updateType == 2 && 2 == networkPolicy.getNetworkType()) {
					DownManager.startInstallNow(appContext);
					String text = appContext.getString(R.string.updateself_download_use_mobile);
					WeakReference<Toast> toastRef = ToastHelper.toastRef;
					// A single Toast is kept in ToastHelper's weak reference and reused. Repeated
					// clicks replace its text instead of stacking toasts, and a new Toast is made
					// once the old one is collected.
					if (toastRef == null || toastRef.get() == null) {
						Toast toast = Toast.makeText(appContext.getApplicationContext(), "", Toast.LENGTH_SHORT);
						ToastHelper.toastRef = new WeakReference<>(toast);
					}
					ToastHelper.toastRef.get().setText(text);
					ToastHelper.toastRef.get().show();
				} else {
					DownManager.startDownload(appContext);
				}
			} else if (v == cancelButton) {
				// With updateType 1, cancel closes this dialog and tells the service startFlag
				// 5001. It also finishes every activity still alive in UpdateMonitor's registry.
				if (updateInfo.updateType == 1) {
					finish();
					Intent intent = new Intent(appContext, UpdateSelfService.class);
					intent.putExtra("startFlag", 5001);
					ServiceStarter.startService(appContext, intent);

					// Close all registered activities.
					ActivityRegistry activityStore = UpdateMonitor.getInstance(appContext).activityRegistry;
					if ((activityStore != null) ) {
						Collection<WeakReference<Activity>> activities = activityStore.activities.values();
						for (WeakReference<Activity> activityRef : activities) {
							Activity registered = activityRef.get();
							if (registered != null) registered.finish();
						}
					}
				}
			}
			break;
		default:
			throw new IllegalArgumentException("Non-support dialog.");
		}
		// Every handled id reaches this line, so a click closes the dialog even when no action was
		// taken.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateLogger.logTrace("InstallAlertActivity");
		appContext = getApplicationContext();

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The dialog id defaults to 1 when the extra is absent.
		dialogId = getIntent().getIntExtra("alert.extra.dialog", 1);

		// Retrieve update information.
		DownloadHelper.UpdateInfo updateInfo = UpdateUtil.getUpdateInfo(appContext);
		savedProgress = UpdateUtil.getDownloadedSize(appContext);

		setContentView(R.layout.updateself_dialog_custom_content);
		titleView = findViewById(R.id.dialog_title);
		cancelButton = findViewById(R.id.dialog_cancel);
		okButton = findViewById(R.id.dialog_ok);
		messageView = findViewById(android.R.id.message);
		contentView = findViewById(android.R.id.text1);
		sizeView = findViewById(android.R.id.text2);
		downloadText = findViewById(R.id.download);
		progressBar = findViewById(android.R.id.progress);
		buttonLayout = findViewById(R.id.dialog_button_lay);

		// Id 1 shows only an ok button. Ids 2, 3 and 6 show the version, a message, the size and
		// an ok button. Id 5 adds the update notes and a cancel button labelled by updateType. Id
		// 4 hides the buttons and shows progress.
		switch (dialogId) {
		case 1:{
			titleView.setText(R.string.updateself_verison_update);
			okButton.setText(R.string.updateself_update);
			okButton.setOnClickListener(this);
			cancelButton.setVisibility(View.GONE);
			cancelable = false;
		}
		break;
		case 2:{
			String verison = appContext.getString(R.string.updateself_verison_name, updateInfo.versionName);
			String mobileAlert = appContext.getString(R.string.updateself_download_is_not_wifi);
			String size = appContext.getString(R.string.updateself_version_size, SizeFormatter.formatSize(updateInfo.fileSize));

			messageView.setText(verison);
			contentView.setText(mobileAlert);
			sizeView.setText(size);
			progressBar.setVisibility(View.GONE);

			titleView.setText(R.string.updateself_verison_update);
			okButton.setText(R.string.updateself_download_continue);
			okButton.setOnClickListener(this);
			cancelButton.setVisibility(View.GONE);
			cancelable = false;
		}
		break;
		case 3:{
			String verison = appContext.getString(R.string.updateself_verison_name, updateInfo.versionName);
			String networkerror = appContext.getString(R.string.updateself_network_error);
			String size = appContext.getString(R.string.updateself_version_size, SizeFormatter.formatSize(updateInfo.fileSize));

			messageView.setText(verison);
			contentView.setText(networkerror);
			sizeView.setText(size);

			progressBar.setVisibility(View.GONE);
			titleView.setText(R.string.updateself_verison_update);
			okButton.setText(R.string.updateself_try_again);
			okButton.setOnClickListener(this);
			cancelButton.setVisibility(View.GONE);
			cancelable = false;
		}
		break;
		case 5:{
			String verison = appContext.getString(R.string.updateself_verison_name, updateInfo.versionName);
			String content = appContext.getString(R.string.updateself_verison_content, "\n" + TextUtil.trimText(updateInfo.content));
			String size = appContext.getString(R.string.updateself_version_size, SizeFormatter.formatSize(updateInfo.fileSize));

			messageView.setText(verison);
			contentView.setText(content);
			sizeView.setText(size);

			progressBar.setVisibility(View.GONE);
			titleView.setText(R.string.updateself_verison_update);
			okButton.setText(R.string.updateself_update);
			okButton.setOnClickListener(this);
			cancelButton.setText(updateInfo.updateType == 1 ? appContext.getString(R.string.updateself_exit) : appContext.getText(android.R.string.no));
			cancelButton.setOnClickListener(this);
			cancelable = false;
		}
		break;
		case 6:{
			String verison = appContext.getString(R.string.updateself_verison_name, updateInfo.versionName);
			String downexception = appContext.getString(R.string.updateself_download_connect_error);
			String size = appContext.getString(R.string.updateself_version_size, SizeFormatter.formatSize(updateInfo.fileSize));

			messageView.setText(verison);
			contentView.setText(downexception);
			sizeView.setText(size);

			progressBar.setVisibility(View.GONE);
			titleView.setText(R.string.updateself_verison_update);

			okButton.setText(R.string.updateself_try_again);
			okButton.setOnClickListener(this);
			cancelButton.setVisibility(View.GONE);
			cancelable = false;
		}
		break;
		case 4:{
			String verison = appContext.getString(R.string.updateself_verison_name, updateInfo.versionName);
			String downloadingState = appContext.getString(R.string.updateself_downloading);
			String size = appContext.getString(R.string.updateself_version_size, SizeFormatter.formatSize(updateInfo.fileSize));

			messageView.setText(verison);
			contentView.setText(downloadingState);
			sizeView.setText(size);

			progressBar.setVisibility(View.VISIBLE);
			// The file size is cast to int for the maximum; onDownloadProgress later replaces it
			// with the reported total.
			progressBar.setMax((int) updateInfo.fileSize);
			progressBar.setProgress(savedProgress);

			downloadText.setVisibility(View.VISIBLE);
			downloadText.setText("");
			titleView.setText(R.string.updateself_verison_update);
			buttonLayout.setVisibility(View.GONE);
			cancelable = false;
		} 
		break;
		default:
			throw new IllegalArgumentException("Non-support dialog " + dialogId);
		}

		networkPolicy = UpdateMonitor.getInstance(appContext).getNetworkMonitor();
		networkReceiver = new DialogReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("com.tallalix.updateself.action.CANCEL_DIALOG");
		// The receiver is registered on the application context, so onDestroy must unregister it
		// or it outlives this activity.
		appContext.registerReceiver(networkReceiver, filter);

		// Only the progress dialog observes downloads, under the key "InstallAlertActivity";
		// onDestroy removes the same key.
		if (4 == dialogId) {
			downloadManager = UpdateMonitor.getInstance(appContext).getDownManager();
			downloadManager.registerObserver("InstallAlertActivity", this);
		}
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onDestroy() {
		UpdateLogger.logTrace("InstallAlertActivity");

		if (4 == dialogId) {
			synchronized (downloadManager.observers) {
				UpdateLogger.logDebug("DownManager", "registerObserverInstallAlertActivity");
				downloadManager.observers.remove("InstallAlertActivity");
			}
			// Progress is saved after the observer is removed, so no later callback can change the
			// value being saved.
			UpdateUtil.recordProgress(appContext, savedProgress);
		}

		super.onDestroy();
		appContext.unregisterReceiver(networkReceiver);
	}

	@Override
	public void onResume() {
		UpdateLogger.logDebug("InstallAlertActivity", "mDialogId = " + dialogId);
		super.onResume();
		// Each resume marks a dialog visible and makes this dialog the newest in lastDialogId.
		SharedPreferences.Editor editor = UpdateUtil.getPrefs(appContext).edit();
		editor.putBoolean("dialog_visible", true);
		editor.apply();
		lastDialogId = this.dialogId;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		UpdateLogger.logDebug("InstallAlertActivity", "mDialogId = " + this.dialogId + lastDialogId);
		super.onStop();
		// Only the newest dialog clears the flag. For example, if dialog 5 is showing and dialog 4
		// then resumes, lastDialogId becomes 4, so dialog 5's onStop leaves "dialog_visible" true.
		if (lastDialogId == dialogId) {
			SharedPreferences.Editor editor = UpdateUtil.getPrefs(appContext).edit();
			editor.putBoolean("dialog_visible", false);
			editor.apply();
		}
	}

	public class DialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			UpdateLogger.logDebug("InstallAlertActivity", "mDialogId = " + action + UpdateDialogActivity.this.dialogId + lastDialogId);
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// After a connectivity change, nothing happens while the network is down or a
				// timeout has been recorded. Otherwise only dialog 3 closes.
				if (!networkPolicy.isNetworkAvailable() || UpdateUtil.getPrefs(appContext).getBoolean("http_timeout", false)) {
					UpdateLogger.logInfo("InstallAlertActivity", "network error, Auto download disabled.");
				} else if (dialogId == 3) {
					finish();
				}
			} else if (action.equals("com.tallalix.updateself.action.CANCEL_DIALOG")) {
				// The cancel action closes a dialog of any id, but only while the network is
				// available.
				if (!networkPolicy.isNetworkAvailable()) {
					UpdateLogger.logInfo("InstallAlertActivity", "network error, Auto download disabled.");
				} else {
					finish();
				}
			}
		}
	}
}
