/*
 * Shows route directions, one row per DrectionsInfo.Instruction, each with an icon and a line of
 * text. getView reuses rows through ViewHolder, converts each step's metres to miles and its time
 * to whole minutes, and picks the icon from the row's position and from German turn phrases in the
 * instruction text. The first row gets the start icon. The last row gets the destination icon and
 * its bare text. Other rows get a matching turn icon or the default point icon.
 */
package com.telmetra.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetra.android.R;
import com.telmetra.android.model.DrectionsInfo;

import java.text.DecimalFormat;
import java.util.List;

public class DrectionsAdapter extends BaseAdapter {

    private static final String TAG = "DrectionsAdapter";

    private Context mContext;

    private LayoutInflater mInflater;

    private List<DrectionsInfo.Instruction> instructions;

    public DrectionsAdapter(Context c, List<DrectionsInfo.Instruction> l) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        instructions = l;
    }

    @Override
    public int getCount() {
        return instructions == null ? 0 : instructions.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and cached in its tag, so recycled rows skip
        // findViewById.
        ViewHolder viewholder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_drections, null);
            viewholder = new ViewHolder();
            viewholder.tv_drections = convertView.findViewById(R.id.tv_drections);
            viewholder.iv_icon = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder)convertView.getTag();
        }

        DrectionsInfo.Instruction info = instructions.get(position);
        String text = info.getText();
        double distance = info.getDistance();//单位m
        DecimalFormat df = new DecimalFormat("######0.00");
        // Metres times 0.0006214 gives miles, formatted to two decimals: 1500 m becomes 0.9321,
        // shown as "0.93".
        String distanceMi = df.format(distance * 0.0006214);//单位mi
        // Integer division of milliseconds truncates: 150000 ms gives 2 min, and any step under
        // 60000 ms shows 0min.
        int minutes = info.getTime() / 1000 / 60;//单位min
        // This is the icon for middle steps whose text matches none of the phrases below.
        int iconId = R.drawable.icon_point_start;
        String tvText = text + " " + distanceMi + "mi " + minutes + "min";
        // A one-item list takes this branch, so its only row gets the start icon and the full text
        // with distance and time.
        if (position == 0) {//起点
            iconId = R.drawable.derection_qidian;
        } else {
            if (position == instructions.size() - 1) {
                iconId = R.drawable.derection_zhongdian;
                tvText = text;
            } else {
                // contains is case-sensitive, so "Scharf links abbiegen" and "Leicht links
                // abbiegen" do not match the capitalised "Links abbiegen" test and reach their own
                // branches.
                if (text.contains("Links abbiegen")) {//左转
                    iconId = R.drawable.icon_turn_left;
                } else if (text.contains("Rechts abbiegen")) {//右转
                    iconId = R.drawable.icon_turn_right;
                } else if (text.contains("Links halten")) {//左行
                    iconId = R.drawable.icon_keep_left;
                } else if (text.contains("Rechts halten")) {//右行
                    iconId = R.drawable.icon_keep_right;
                } else if (text.contains("Scharf links abbiegen")) {//急左转
                    iconId = R.drawable.icon_turn_sharp_left;
                } else if (text.contains("Scharf rechts abbiegen")) {//急右转
                    iconId = R.drawable.icon_turn_sharp_right;
                } else if (text.contains("Leicht links abbiegen")) {//缓左转
                    iconId = R.drawable.icon_turn_slight_left;
                } else if (text.contains("Leicht rechts abbiegen")) {//缓右转
                    iconId = R.drawable.icon_turn_slight_right;
                }
            }
        }
        viewholder.tv_drections.setText(tvText);
        viewholder.iv_icon.setImageResource(iconId);
        return convertView;
    }

    /**
     * Holds a row's text and icon views between getView calls through the row's tag.
     */
    static class ViewHolder {
        TextView tv_drections;
        ImageView iv_icon;
    }

}
