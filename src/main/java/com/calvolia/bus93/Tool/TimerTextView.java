/*
 * Counts down days, hours, minutes and seconds, showing seconds in this view and the other units
 * in a row holder; run reposts itself each second until all units reach zero or stopRun clears the
 * flag.
 */
package com.calvolia.bus93.Tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvolia.bus93.adapter.ExchangeApapter;

public class TimerTextView extends TextView implements Runnable {
	private boolean run = false;
	private long mday;
	private long mhour;
	private long mmin;
	private long msecond;
	ExchangeApapter.ViewHolder holder = null;
	
	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * times needs day, hour, minute and second in its first four slots; call this before beginRun,
	 * since ComputeTime writes into the holder.
	 */
	public void setTimes(long[] times,ExchangeApapter.ViewHolder holders){
		this.mday = times[0];
		this.mhour = times[1];
		this.mmin = times[2];
		this.msecond = times[3];
		this.holder = holders;
	}

	/**
	 * Each larger unit is decremented and redrawn only when the smaller one wraps, so 0:0:1:0
	 * becomes 0:0:0:59 with the minute shown as 00.
	 */
	private void ComputeTime() {
		msecond--;
		if (msecond<0){ mmin--;  msecond=59; 
		if(mmin<0){ mmin=59; mhour--; if(mhour<0){mhour=23;mday--;

		if(mday<10){
    		holder.Tv_day.setText("0"+mday);
		}else{
			holder.Tv_day.setText(mday+"");
		}
		}
		
		if(mhour<10){
			holder.Tv_hour.setText("0"+mhour);
		}else{
			holder.Tv_hour.setText(""+mhour);
		}
		}
		if(mmin<10){
			holder.Tv_minute.setText("0"+mmin);
		}else{
    		holder.Tv_minute.setText(""+mmin);
    		}
			
    	}
	}

	public boolean isRun() {
		return run;
	}



	public void beginRun() {
		if(run == false){
			run = true;
			run();
		}
		
	}

	public void stopRun() {
		run = false;
	}


	@Override
	public void run() {
		if (mday == 0 && mhour == 0 && mmin == 0 && msecond == 0) {
			run = false;
		}
		if (run) {
			ComputeTime();
			if(msecond<10){
				setText("0"+msecond);
			}else{
				setText(msecond+"");
			}
			
			this.postDelayed(this, 1000);
		} else {
			this.removeCallbacks(this);
		}
	}
}
