/*
 * Runs a countdown on a button through CountDownTimer callbacks. The caller creates and starts it;
 * the button reference is held for the timer's lifetime.
 */
package com.calvolia.bus93.Tool;

import android.os.CountDownTimer;
import android.widget.Button;

import com.dorrobex.A6984896363788.R;

/**
 * Countdown on a "send code" button: while it runs the button is not clickable and shows the
 * seconds left; at the end it is clickable again with its original label.
 */
public class TimerCount extends CountDownTimer {
    private Button btn;

    public TimerCount(long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        // Integer division truncates, so 59,400 ms left shows as 59 followed by the seconds
        // suffix.
        btn.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        // The label comes from a string resource, whatever text the button had before the
        // countdown.
        btn.setText(R.string.send_verification_code);
        btn.setClickable(true);
    }
}
