/*
 * Empties the app's internal and external cache directories, depth first, while keeping the two
 * directories themselves.
 */
package com.telmetra.android.db;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	// 清除本应用的内部缓存和外部缓存
	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File directory) {
		// External cache is null when storage is unavailable. A plain file also stops here, which
		// ends the recursion.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		for (File file : directory.listFiles()) {
			deleteContents(file);
			file.delete();
		}
	}
}
