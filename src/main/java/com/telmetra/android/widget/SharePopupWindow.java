/*
 * Shows a popup of three share rows and a cancel row. Each tap is passed unchanged to the
 * listener, which tells the rows apart by view id. Cancel is passed on like the others, since the
 * popup never dismisses itself.
 */
package com.telmetra.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telmetra.android.R;

/**
 * 分享弹窗: the share rows and cancel; each tap is handed to the OnItemClickListener.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private OnItemClickListener onItemClickListener;

	public SharePopupWindow(Activity context) {
		// Full width and content height. The final true makes the popup focusable, so it takes
		// input focus while shown.
		super(context.getLayoutInflater().inflate(R.layout.share_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.layout_share_facebook).setOnClickListener(this);
		view.findViewById(R.id.layout_share_google).setOnClickListener(this);
		view.findViewById(R.id.layout_share_twitter).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, every tap, cancel included, does nothing.
		if (onItemClickListener != null) {
			onItemClickListener.setOnItemClick(v);
		}
	}

	public interface OnItemClickListener {
		void setOnItemClick(View v);
	}
}
