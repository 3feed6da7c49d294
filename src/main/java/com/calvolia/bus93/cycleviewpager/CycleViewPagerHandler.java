/*
 * A Handler subclass that only keeps the Context passed to its constructor.
 */
package com.calvolia.bus93.cycleviewpager;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler
{
	
	Context context;
	
	public CycleViewPagerHandler(Context context)
	{
		this.context = context;
	}
}
