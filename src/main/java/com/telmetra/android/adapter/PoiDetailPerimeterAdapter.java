package com.telmetra.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Places around the POI for the detail screen's grid. No caller hands it any yet, so it is empty.
 */
public class PoiDetailPerimeterAdapter extends BaseAdapter {

    private Context mContext;

    public PoiDetailPerimeterAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
