/*
 * Checks for a newer version of the app and offers its download. checkUpdate GETs a JSON version
 * record, and its Handler compares versionCode with the installed one. When the server's is
 * higher, showUpdateDialog shows a dialog whose download button opens the record's url.
 */
package com.telmetra.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telmetra.android.R;
import com.telmetra.android.net.HttpAbstract;
import com.telmetra.android.net.HttpRequestAbstractImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新: asks the app's server for the newest version and offers its download when it is newer
 * than the installed versionCode.
 */
public class AppUpdateUtil {

	private static final String TAG = "AppUpdateUtil";

	private static final String VERSION_URL = "http://api.poiserver.example/app/version";

	/**
	 * Shows the dialog and starts the download activity, so it needs to be an Activity context.
	 */
	private Context mContext;

	public AppUpdateUtil(Context context) {
		mContext = context;
	}

	public void checkUpdate() {
		HttpAbstract httpAbstract = new HttpRequestAbstractImpl();
		// Params are empty, so the URL is fetched as written. The Handler runs on the looper of
		// the thread that called checkUpdate.
		httpAbstract.get(VERSION_URL, "", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Errors are only logged: the check runs again at the next start.
				if (msg.what != HttpAbstract.SUCCESS) {
					Log.i(TAG, "checkUpdate failed: " + msg.obj);
					return;
				}
				try {
					// The record needs versionCode, versionName and url. If any one is missing, a
					// JSONException ends the check without a dialog.
					JSONObject version = new JSONObject(msg.obj.toString());
					int installed = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
					// With a server versionCode of 12 and 11 installed, the dialog appears. With
					// 12 on both sides, nothing happens.
					if (version.getInt("versionCode") > installed) {
						showUpdateDialog(version.getString("versionName"),
								version.getString("url"));
					}
				} catch (JSONException | PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showUpdateDialog(String versionName, final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.update_title, versionName))
				.setPositiveButton(R.string.update_download,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The URL is opened by whatever app handles ACTION_VIEW for it.
								mContext.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse(url)));
							}
						})
				.setNegativeButton(R.string.update_later, null)
				.show();
	}
}
