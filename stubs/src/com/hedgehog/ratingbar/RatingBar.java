// Stand-in for com.hedgehog.ratingbar (not served by any registry): shows a rating as that many
// filled stars of five.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class RatingBar extends TextView {

    private static final int STAR_COUNT = 5;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.rgb(230, 150, 0));
        setStar(0f);
    }

    public void setStar(float star) {
        int filled = Math.max(0, Math.min(STAR_COUNT, Math.round(star)));
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < STAR_COUNT; i++) {
            stars.append(i < filled ? '\u2605' : '\u2606');
        }
        setText(stars);
    }
}
