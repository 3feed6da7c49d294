/*
 * Debounces taps across the whole process with two independent 500 ms windows, one general and one
 * for payments.
 */
package com.calvolia.bus93.Tool;

public class ClickFilter {
    private static long lastClickTime;   
    private static long lastpayClickTime;   
    
    public synchronized static  boolean isFastClick() {   
        long time = System.currentTimeMillis();      
        // A rejected tap leaves the timestamp unchanged, so taps 0, 400 and 800 ms after the first
        // accepted one return false, true, false.
        if ( time - lastClickTime < 500) {   
            return true;
        }else{
        	lastClickTime = time;  
            return false;   
        }
    }

    public synchronized static  boolean ispayFastClick() {   
        long time = System.currentTimeMillis();      
        if ( time - lastpayClickTime < 500) {   
            return true;
        }else{
        	lastpayClickTime = time;  
            return false;   
        }
    }
}
