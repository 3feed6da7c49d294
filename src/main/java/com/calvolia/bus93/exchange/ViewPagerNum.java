/*
 * Holds process-wide static counters for a three-page pager: one height per page, row counts for
 * pages 2 and 3, and the page count, which defaults to 3. The parameter tab writes
 * pager2listviewnum and the advisory tab writes pager3listviewnum after each fetch. The fields are
 * public and also reachable through plain static getters and setters, and all of them start at 0
 * apart from viewpagernum.
 */
package com.calvolia.bus93.exchange;

public class ViewPagerNum {
	public static int view1height = 0;
	public static int view2height = 0;
	public static int view3height = 0;
	public static int pager2listviewnum = 0;
	public static int pager3listviewnum = 0;
	public static int viewpagernum = 3;

	public static int getPager2listviewnum() {
		return pager2listviewnum;
	}

	public static void setPager2listviewnum(int pager2listviewnum) {
		ViewPagerNum.pager2listviewnum = pager2listviewnum;
	}

	public static int getPager3listviewnum() {
		return pager3listviewnum;
	}

	public static void setPager3listviewnum(int pager3listviewnum) {
		ViewPagerNum.pager3listviewnum = pager3listviewnum;
	}

	public static int getView1height() {
		return view1height;
	}

	public static void setView1height(int view1height) {
		ViewPagerNum.view1height = view1height;
	}

	public static int getView2height() {
		return view2height;
	}

	public static void setView2height(int view2height) {
		ViewPagerNum.view2height = view2height;
	}

	public static int getView3height() {
		return view3height;
	}

	public static void setView3height(int view3height) {
		ViewPagerNum.view3height = view3height;
	}

	public static int getViewpagernum() {
		return viewpagernum;
	}

	public static void setViewpagernum(int viewpagernum) {
		ViewPagerNum.viewpagernum = viewpagernum;
	}

}
