/*
 * Draws a fixed column of 22 index letters, each given an equal share of the view's height, and
 * maps every touch to the letter under the finger, which it passes with the raw event to the
 * registered listener.
 */
package com.calvolia.bus93.liveaddress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条: draws the initial letters of the city list from top to bottom
 * and reports the letter under the finger on every touch event.
 */
public class AddChooseSlideBar extends View {
    // The letter titles of AddChooseCityActivity's list (no I, O, U, V).
    private static final String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "J",
            "K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListenner listenner;

    public AddChooseSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Slot height per letter, e.g. a 440 px tall bar gives 20 px slots and 14 px text.
        float itemHeight = (float) getHeight() / letters.length;
        paint.setTextSize(itemHeight * 0.7f);
        for (int i = 0; i < letters.length; i++) {
            // The baseline sits at 80% of each slot so the letter is drawn inside it.
            canvas.drawText(letters[i], getWidth() / 2f, itemHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch y scales to a slot: y = 230 on a 440 px bar gives 230 / 440 * 22 = 11.5, index 11,
        // letter "M".
        int index = (int) (event.getY() / getHeight() * letters.length);
        // Clamping covers a finger dragged above or below the bar, where the index would be
        // negative or past the end.
        index = Math.max(0, Math.min(letters.length - 1, index));
        if (listenner != null) {
            listenner.onTouchLetterChange(event, letters[index]);
        }
        // Returning true keeps move and up events coming to this view after the down.
        return true;
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
        this.listenner = listenner;
    }

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(MotionEvent event, String s);
    }
}
