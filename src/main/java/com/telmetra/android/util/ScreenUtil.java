/*
 * Hides the keyboard for an Activity's window, or focuses a view and asks the window to show the
 * keyboard.
 */
package com.telmetra.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class ScreenUtil {

	// 隐藏软键盘
	public static void hideOnScreenKeyboard(Activity activity) {
		View view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's token, so the keyboard is hidden for the whole window, whichever
		// view has focus.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// 让输入框获得焦点并弹出软键盘
	public static void showSoftInputFromWindow(View view, Activity activity) {
		// Both flags are set first because requestFocus does nothing on a view that cannot take
		// focus.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
