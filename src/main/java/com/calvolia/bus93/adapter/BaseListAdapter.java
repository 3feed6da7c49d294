/*
 * Shared base for list adapters. The constructor keeps the caller's row list itself and prepares
 * an inflater and the application's request queue. getCount, getItem and getItemId all read that
 * same list. Subclasses supply getView. Those that load images must call InitImageLoader first,
 * since imageLoader and options stay null until then.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.calvolia.bus93.main.MyApplication;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.MyDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * Base of the list adapters: holds the rows and the helpers the subclasses share.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> listItems;
    protected LayoutInflater mInflater;
    protected RequestQueue queue;
    /**
     * Read once, when the adapter is built; the adapter does not see a later change to MyDate's
     * value.
     */
    protected String vid = MyDate.getMyVid();
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    public BaseListAdapter(Context context, List<T> listItems) {
        this.context = context;
        this.listItems = listItems;
        mInflater = LayoutInflater.from(context);
        // Uses the application's shared request queue instead of creating one per adapter.
        queue = MyApplication.getHttpQueues();
    }

    protected void InitImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Every image state falls back to the same background drawable. RGB_565 uses 2 bytes per
        // pixel, half of ARGB_8888. A corner radius of 0 draws square corners.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.background) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.background) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.background)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)  //图片读取16位
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }
}
