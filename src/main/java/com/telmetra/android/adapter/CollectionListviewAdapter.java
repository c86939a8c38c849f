/*
 * Binds a list of HotelInfo entries to rows of item_poi_listview, showing name, star rating,
 * price, address, photo and a check mark. getView inflates a fresh row on every call and wires two
 * click handlers to it. When an entry's check area is visible, tapping the row or the check area
 * flips only the icon and reports the position and new state to the OnCheckIconClickListener. When
 * the check area is hidden, tapping the row opens PoiDetailActivity with the entry's fields as
 * extras. The adapter itself never writes the checked state back into HotelInfo.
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

public class CollectionListviewAdapter extends BaseAdapter {

    private static final String TAG = "CollectionListviewAdapter";

    private Context mContext;

    private LayoutInflater mInflater;

    private List<HotelInfo> infoList;

    /**
     * Receives each toggle as a position and the requested checked state; it may be null, in which
     * case a toggle only changes the icon.
     */
    public OnCheckIconClickListener onCheckIconClickListener;

    public CollectionListviewAdapter(Context c, List<HotelInfo> l,
            OnCheckIconClickListener listener) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        infoList = l;
        onCheckIconClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view draws nothing instead of failing on the
        // list.
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read the entry from their own list by
        // position rather than through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so every view and
        // listener below belongs to this position alone and a photo from an earlier row cannot
        // linger.
        convertView = mInflater.inflate(R.layout.item_poi_listview, null);
        ImageView ivIcon = convertView.findViewById(R.id.iv_icon);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        RatingBar ratingBar = convertView.findViewById(R.id.ratingbar);
        TextView tvPrice = convertView.findViewById(R.id.tv_price);
        TextView tv_address = convertView.findViewById(R.id.tv_address);
        RelativeLayout layoutCheck = convertView.findViewById(R.id.layout_check);
        final ImageView ivCheckIcon = convertView.findViewById(R.id.iv_check_icon);

        final HotelInfo info = infoList.get(position);
        tvName.setText(info.getName());

        // A rating string that StringUtil.isDouble accepts, such as "4.5", becomes 4.5 stars; any
        // other value shows zero stars.
        if (StringUtil.isDouble(info.getRating())) {
            ratingBar.setStar(Float.parseFloat(info.getRating()));
        } else {
            ratingBar.setStar(0f);
        }
        String price = info.getPrice();
        String currencycode = info.getCurrencycode();
        // The price shows only when both parts are present, and they are joined with no space:
        // code "EUR" and price "89" give "EUR89". If either part is missing, the field is blank.
        if (price == null || price.isEmpty() || currencycode == null || currencycode.isEmpty()) {
            tvPrice.setText("");
        } else {
            tvPrice.setText(currencycode + info.getPrice());
        }
        tv_address.setText(info.getAddress());
        String iconUrl = info.getPhotoUrl();
        Log.i(TAG, "iconUrl=" + iconUrl);
        // With no URL, the freshly inflated ImageView keeps the image the layout gives it.
        if (iconUrl != null && !iconUrl.isEmpty()) {
            Picasso.with(mContext).load(iconUrl).into(ivIcon);
        }

        if (info.isCheckVisible()) {
            layoutCheck.setVisibility(View.VISIBLE);
        } else {
            layoutCheck.setVisibility(View.GONE);
        }
        // The icon follows the item's checked state, so a row drawn again keeps its check.
        if (info.isChecked()) {
            ivCheckIcon.setImageResource(R.drawable.home_more_gouxuan);
        } else {
            ivCheckIcon.setImageResource(R.drawable.shape_uncheck_white);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the stored one. Because info is not changed
                // here, a second tap before the data changes reports the same value again.
                boolean isChecked = false;
                if (!info.isChecked()) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                if (isChecked) {
                    ivCheckIcon.setImageResource(R.drawable.home_more_gouxuan);
                } else {
                    ivCheckIcon.setImageResource(R.drawable.shape_uncheck_white);
                }
                // A visible check area turns the whole row into a toggle; only rows without it
                // open the detail screen.
                if (!info.isCheckVisible()) {
                    // These are the same keys and values as PoiListviewAdapter's row click, so the
                    // detail screen gets identical input from either list.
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
                } else {
                    if (onCheckIconClickListener != null) {
                        onCheckIconClickListener.onClick(position, isChecked);
                    }
                }

            }
        });

        // A tap on the check area always reports through the listener, with no detail-screen
        // branch, and it computes the new state the same way as the row handler.
        layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = false;
                if (!info.isChecked()) {
                    isChecked = true;
                } else {
                    isChecked = false;
                }
                if (isChecked) {
                    ivCheckIcon.setImageResource(R.drawable.home_more_gouxuan);
                } else {
                    ivCheckIcon.setImageResource(R.drawable.shape_uncheck_white);
                }
                if (onCheckIconClickListener != null) {
                    onCheckIconClickListener.onClick(position, isChecked);
                }
            }
        });
        return convertView;
    }

    /**
     * Callback for toggles: position is the index in the adapter's list, and isCheck is the state
     * the user asked for.
     */
    public interface OnCheckIconClickListener {
        public void onClick(int position, boolean isCheck);
    }

}
