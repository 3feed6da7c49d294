/*
 * Fragment counterpart of the base activities. Once the host activity exists, it captures that
 * activity as context, creates a Volley queue, reads vid and sets up image options with rounded
 * corners. Unlike the activities, it does not register with MyApplication and does not check the
 * network.
 */
package com.calvolia.bus93.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.MyDate;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class BaseFragment extends Fragment {
    protected SweetAlertDialog thisDialog;
    protected RequestQueue mRequestQueue;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    protected String vid;
    protected Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context, mRequestQueue and vid stay null until this method runs. initDialog and any
        // request must therefore be called from onActivityCreated or later, not from onCreateView.
        context = getActivity();
        mRequestQueue = Volley.newRequestQueue(context);
        vid = MyDate.getMyVid();
        InitImageLoader();
    }

    /**
     * Each call replaces thisDialog with a new cancelable progress dialog, and dismissing the
     * previous one is the caller's job.
     */
    protected void initDialog(){
        thisDialog = new SweetAlertDialog(context,
                SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("Loading");
        thisDialog.setCancelable(true);
        thisDialog.show();
    }

    /**
     * Unlike the activity versions, the fragment's default options already use a 20-pixel corner
     * radius, so images are rounded without a separate method. They are cached both in memory and
     * on disk.
     */
    protected void InitImageLoader() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.background) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.background) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.background)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)  //图片读取16位
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))        ////设置成圆角图片
                .build();
    }

    /**
     * Same label setup as in the activities: the header labels cover pull-down refresh and the
     * footer labels cover pull-up loading of more items.
     */
    protected void initRefreshListView(PullToRefreshListView pullToRefresh){
        ILoadingLayout startLabels = pullToRefresh
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = pullToRefresh
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 刷新时
        endLabels.setReleaseLabel("放开加载更多...");// 上拉达到一定距离时，显示的提示
    }

}
