/*
 * Holds no state of its own; ClickFilter answers every check.
 */
package com.calvolia.bus93.Tool;

/**
 * Same 500 ms rule as ClickFilter.isFastClick, sharing its window.
 */
public class FastClickGuard {

    public static boolean isFastClick() {
        return ClickFilter.isFastClick();
    }
}
