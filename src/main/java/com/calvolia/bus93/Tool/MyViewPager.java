/*
 * A ViewPager whose height follows the current page and which never handles swipes itself.
 * onMeasure measures each child with unbounded height and stores the first three heights in
 * ViewPagerNum. It then sizes itself exactly from the stored value for ViewPagerNum's current page
 * index.
 */
package com.calvolia.bus93.Tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.bus93.exchange.ViewPagerNum;

public class MyViewPager extends  ViewPager{  
	  
    public MyViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public MyViewPager(Context context) {  
        super(context);  
    }  
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){  

		int height = 0;  
		for(int i = 0; i < getChildCount(); i++){  
		    View child = getChildAt(i);  
		    // An unspecified height lets each child report its full content height instead of
		    // being clipped by the pager.
		    child.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));  
		    int h = child.getMeasuredHeight(); 
		    if(i==0){
		    	ViewPagerNum.setView1height(h);
		    }
		    if(i==1){
		    	// The second child's measured height is multiplied by the stored count, so 80 px
		    	// times 5 gives 400 px.
		    	ViewPagerNum.setView2height(h*ViewPagerNum.getPager2listviewnum());
		    }
		    if(i==2){
		    	ViewPagerNum.setView3height(h*2);
		    }
		    if(h > height){
		        height =h;
		    }
		}  
		
		// Pages 0 to 2 each use their own stored height. Any other value falls back to the tallest
		// child.
		switch (ViewPagerNum.getViewpagernum()) {
		case 0:
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(ViewPagerNum.getView1height(), MeasureSpec.EXACTLY);
			break;
		case 1:
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(ViewPagerNum.getView2height(), MeasureSpec.EXACTLY);
			break;
		case 2:
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(ViewPagerNum.getView3height(), MeasureSpec.EXACTLY);
			break;

		default:
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			break;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }     

	  
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	// Returning false on page 2 lets touches reach that page's children; on other pages the
    	// pager takes the events, and since onTouchEvent consumes nothing the gesture goes back up
    	// to the parent.
    	if (ViewPagerNum.getViewpagernum()==2) {
			return false;
		}
        return true;
    }  
      
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        return false;  
    }  
}
