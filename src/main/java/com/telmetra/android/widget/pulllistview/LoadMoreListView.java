package com.telmetra.android.widget.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A plain list that holds the OnLoadMoreListener interface, which MainActivity implements
 * (onLoadMore asks the POI server for the next page).
 */
public class LoadMoreListView extends ListView {

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
