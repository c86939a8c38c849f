/*
 * Lists HotelInfo entries as tappable rows showing name, star rating, price, address and photo,
 * and opens PoiDetailActivity for the tapped entry. getView recycles rows through ViewHolder and
 * sets each displayed field again from the current entry, because a reused row still shows its
 * previous entry's values. The check area is shown or hidden per entry but gets no click handling
 * here. Tapping anywhere on the row always opens the detail screen.
 */
package com.telmetra.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hedgehog.ratingbar.RatingBar;
import com.telmetra.android.PoiDetailActivity;
import com.telmetra.android.R;
import com.telmetra.android.model.HotelInfo;
import com.telmetra.android.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PoiListviewAdapter extends BaseAdapter {

    private static final String TAG = "PoiListviewAdapter";

    private Context mContext;

    private LayoutInflater mInflater;

    private List<HotelInfo> infoList;

    public PoiListviewAdapter(Context c, List<HotelInfo> l) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        infoList = l;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null; row data is read from infoList by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // Only a newly inflated row is searched for its views; a recycled row brings its
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_poi_listview, null);
            viewholder = new ViewHolder();
            viewholder.ivIcon = convertView.findViewById(R.id.iv_icon);
            viewholder.tvName = convertView.findViewById(R.id.tv_name);
            viewholder.ratingBar = convertView.findViewById(R.id.ratingbar);
            viewholder.tvPrice = convertView.findViewById(R.id.tv_price);
            viewholder.tv_address = convertView.findViewById(R.id.tv_address);
            viewholder.layoutCheck = convertView.findViewById(R.id.layout_check);
            viewholder.ivCheckIcon = convertView.findViewById(R.id.iv_check_icon);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder)convertView.getTag();
        }

        // The entry is final so the click listener created below captures it; a recycled row gets
        // a new listener bound to its new entry.
        final HotelInfo info = infoList.get(position);

        viewholder.tvName.setText(info.getName());

        // A rating string that StringUtil.isDouble accepts, for example "3.5", fills 3.5 stars.
        // Otherwise the bar is set to 0, so a recycled row does not keep the last star count.
        if (StringUtil.isDouble(info.getRating())) {
            viewholder.ratingBar.setStar(Float.parseFloat(info.getRating()));
        } else {
            viewholder.ratingBar.setStar(0f);
        }

        String price = info.getPrice();
        String currencycode = info.getCurrencycode();
        // Both parts are needed and are joined with no space, so "USD" and "120" give "USD120".
        // Otherwise the text is cleared, which also wipes a recycled row's old price.
        if (price == null || price.isEmpty() || currencycode == null || currencycode.isEmpty()) {
            viewholder.tvPrice.setText("");
        } else {
            viewholder.tvPrice.setText(currencycode + info.getPrice());
        }

        viewholder.tv_address.setText(info.getAddress());

        String iconUrl = info.getPhotoUrl();
        Log.i(TAG, "iconUrl=" + iconUrl);
        // Picasso loads only a non-empty URL. Otherwise a recycled row drops its earlier photo
        // and request and shows the default icon again.
        if (iconUrl != null && !iconUrl.isEmpty()) {
            Picasso.with(mContext).load(iconUrl).into(viewholder.ivIcon);
        } else {
            Picasso.with(mContext).cancelRequest(viewholder.ivIcon);
            viewholder.ivIcon.setImageResource(R.drawable.default_icon);
        }

        // Visibility is set in both branches because a recycled row may carry the other state.
        if (info.isCheckVisible()) {
            viewholder.layoutCheck.setVisibility(View.VISIBLE);
        } else {
            viewholder.layoutCheck.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras use the same keys as the collection adapter's detail launch, so
                // PoiDetailActivity gets the same input from either list.
                Intent intent = new Intent(mContext, PoiDetailActivity.class);
                intent.putExtra("poi_id", info.getId());
                intent.putExtra("poi_lat", info.getLatitude());
                intent.putExtra("poi_lng", info.getLongitude());
                intent.putExtra("poi_country", info.getCountry());
                intent.putExtra("poi_name", info.getName());
                intent.putExtra("poi_price", info.getPrice());
                intent.putExtra("poi_rating", info.getRating());
                intent.putExtra("poi_address", info.getAddress());
                intent.putExtra("poi_photo_url", info.getPhotoUrl());
                intent.putExtra("poi_currencycode", info.getCurrencycode());
                intent.putExtra("poi_keyword", info.getKeyword());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's views in its tag so getView can rebind a recycled row without lookups.
     */
    static class ViewHolder {
        TextView tvName;

        RatingBar ratingBar;

        TextView tvPrice;

        TextView tv_address;

        ImageView ivIcon;

        RelativeLayout layoutCheck;

        ImageView ivCheckIcon;
    }

}
