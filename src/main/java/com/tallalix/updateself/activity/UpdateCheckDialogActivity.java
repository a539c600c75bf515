/*
 * Shows a full-screen update prompt built from the stored UpdateInfo and the version name passed
 * in by launchCheckDialog. The update button calls startInstall and then closes the screen; the
 * exit button only closes it. startInstall resolves the stored DownloadInfo to an APK path and
 * opens the system package viewer on that file. Any exception while the screen is being built is
 * logged, and the activity then finishes.
 */
package com.tallalix.updateself.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.qujie.video.R;

import java.io.File;

import download.DownloadHelper;
import download.DownloadInfo;

import app.updateself.TextUtil;
import app.updateself.UpdateLogger;
import app.updateself.UpdateUtil;

import messages.ErrorMessages;

public class UpdateCheckDialogActivity extends Activity {

	public Context mContext;

	/**
	 * Uses a custom action limited to this app's package, with FLAG_ACTIVITY_NEW_TASK so that a
	 * service or the application context can also start it.
	 */
	public static void launchCheckDialog(Context context,String versionname){
        UpdateLogger.logDebug("TallalixLiteOdm",">>>>>>>>intall "+"UpdateCheckDialogActivity show= ");
		Intent intent = new Intent("com.tallalix.updateself.activity.CheckDialogActivity");
		intent.setPackage(context.getApplicationContext().getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("versionname", versionname);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			Window window = getWindow();
			// Translucent flags are cleared and the layout is extended behind both system bars.
			// Transparent bar colours take effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
			// which the next steps do.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
			mContext = getApplicationContext();
			View view = View.inflate(UpdateCheckDialogActivity.this, R.layout.update_self_check_dialog_content, null);
			setContentView(view);

			final DownloadHelper.UpdateInfo updateInfo = UpdateUtil.getUpdateInfo(mContext);
			Intent intent = getIntent();
			String versionname = intent ==null?"":intent.getStringExtra("versionname");

			ImageView iconImageView = view.findViewById(R.id.app_icon);
			iconImageView.setImageResource(UpdateUtil.getAppIconRes(this));

			TextView apptitleTextView = view.findViewById(R.id.appname);
			apptitleTextView.setText(mContext.getString(R.string.updateself_verison_update_title));

			TextView titleTextView = view.findViewById(androidx.media.R.id.title);
			titleTextView.setText(mContext.getString(R.string.updateself_find_verison_update));

			TextView appVersionTextView = view.findViewById(R.id.appversion);
			// For example, version "2.1" and suffix "beta" give "V2.1_beta". A null UpdateInfo
			// throws here; the catch below handles it and closes the screen.
			appVersionTextView.setText("V"+versionname+"_"+updateInfo.versionSuffix);

			final TextView messageText = view.findViewById(R.id.message);
			messageText.setText(TextUtil.trimText(updateInfo.content));
			// The line count is only known after layout, so the check is posted to run after
			// measuring. Text longer than one line is then left-aligned.
			messageText.post(new Runnable() {
				@Override
				public void run() {
					UpdateLogger.logDebug("TallalixLiteOdm", ">>>>>>>>intall onCreate messageText.getLineCount()= " + messageText.getLineCount());
					if (messageText.getLineCount() > 1){
						messageText.setGravity(Gravity.LEFT);
					}
				}
			});
			String btnName = mContext.getString(R.string.updateself_update_now);
			TextView updateButton = view.findViewById(R.id.update);
			// A button missing from the layout is simply left unwired.
			if (updateButton != null) {
				updateButton.setText(btnName);
				updateButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startInstall(UpdateCheckDialogActivity.this);
						// The screen closes right after the install request, whatever its outcome.
						UpdateCheckDialogActivity.this.finish();
					}
				});
			}

			String btnleftName = mContext.getString(R.string.updateself_exit);
			TextView exitButton = view.findViewById(R.id.exit);
			if (exitButton != null) {
				exitButton.setText(btnleftName);
				exitButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		} catch (Exception ex) {
			UpdateLogger.logError("TallalixLiteOdm",ErrorMessages.format("UpdateCheckDialogActivity err:", ex));
			finish();
		}
		// This runs even after the catch, so a touch outside the window never closes the prompt.
		setFinishOnTouchOutside(false);
	}

	private void startInstall(Context context){
		UpdateLogger.logDebug("TallalixLiteOdm", ">>>>>>>startInstall =========== = ");
		Uri uri = null;
		Intent install = new Intent();
		DownloadInfo info = UpdateUtil.getDownloadInfo(context);
		// Without stored download info there is no file to install, so the method does nothing.
		if (info == null) {
			UpdateLogger.logError("FileManager", "deleteUnuselessFile no history download info exist, do nothing");
			return;
		}

		String filepath = info.getInstallPath(context);
		UpdateLogger.logDebug("TallalixLiteOdm", ">>>>>>>startInstall filepath = " + filepath);
		// An empty path or a missing file also ends the method quietly, with no message to the
		// user.
		if (TextUtils.isEmpty(filepath)) return;

		File file = null;
		try{
			file = new File(filepath);
			if (!file.exists()) return;
		} catch(Exception ex){
			ex.printStackTrace();
		}

		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update", file);
			try {
				// Grants read and write access on the URI to one fixed external package. If the
				// grant fails, the error is logged and the install still goes ahead.
				context.grantUriPermission("com.zhuoyi.security.service", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			} catch (Exception err){
				UpdateLogger.logError("TallalixLiteOdm", ErrorMessages.format(">>>>>>>appInstall err:", err));
			}

			// Lets whichever app handles the view intent read the content URI.
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		install.setAction(Intent.ACTION_VIEW);
		install.putExtra("installType", "visible");
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		try{
			// If no app can handle the intent, the error is logged rather than thrown.
			context.startActivity(install);
		} catch (Exception ex){
			UpdateLogger.logError("TallalixLiteOdm", ErrorMessages.format(">>>>>>>>>>>>>>>>>>>>>>appInstall error:", ex));
		}
	}
}
