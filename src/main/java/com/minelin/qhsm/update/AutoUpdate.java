package com.minelin.qhsm.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * 版本更新提示。
 * checkUpdate is the automatic check of the home screen, checkUpdateManually the manual one of
 * About. IS_MANUAL_CHECK_PENDING is set by About while its manual check is under way; the automatic
 * check then leaves the prompt to it.
 */
public class AutoUpdate {

	private static final String tag = AutoUpdate.class.getSimpleName();

	/**
	 * true: a manual check (About) is waiting for its answer
	 */
	public static boolean IS_MANUAL_CHECK_PENDING = false;

	private static AutoUpdate instance;

	private AutoUpdate() {
	}

	public static synchronized AutoUpdate getInstance() {
		if (instance == null) {
			instance = new AutoUpdate();
		}
		return instance;
	}

	/**
	 * The package's versionName, "" when it cannot be read.
	 */
	public String getVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (packageInfo.versionName != null) {
				return packageInfo.versionName;
			}
		} catch (Exception e) {
			Log.e(tag, "getVersionName", e);
		}
		return "";
	}

	/**
	 * Compares versions such as "1.9" and "1.10" part by part, as numbers where both parts are
	 * digits; a missing part counts as 0. Negative when a is the older one.
	 */
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 自动检查（首页）
	 */
	public void checkUpdate(Context context, Version version) {
		if (IS_MANUAL_CHECK_PENDING) {
			Log.i(tag, "checkUpdate: manual check under way");
			return;
		}
		showUpdateDialog(context, version);
	}

	/**
	 * 手动检查（关于）
	 */
	public void checkUpdateManually(Context context, Version version) {
		IS_MANUAL_CHECK_PENDING = false;
		showUpdateDialog(context, version);
	}

	private void showUpdateDialog(final Context context, final Version version) {
		if (context == null || version == null) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		String message = TextUtils.isEmpty(version.getContent()) ? "是否下载新版本？" : version.getContent();
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + version.getVerCode())
				.setMessage(message)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openDownload(context, version.getUrl());
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private void openDownload(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(context, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(tag, "openDownload " + url, e);
			Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
		}
	}
}
