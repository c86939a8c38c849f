package com.telmetra.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载框: a spinner in a dialog of the given theme.
 */
public class LoadingView extends Dialog {

	public LoadingView(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
	}
}
