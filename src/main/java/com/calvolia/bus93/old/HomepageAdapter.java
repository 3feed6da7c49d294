/*
 * Binds a list of product rows, each a map with the String keys "pic", "id", "shopname" and
 * "price", into homepage_list views. getView reuses recycled rows through a ViewHolder stored as
 * the view's tag, fills in name and price, loads the picture through the adapter's own Volley
 * queue and ImageLoader, and stores the row id under tag_first for whoever handles clicks.
 */
package com.calvolia.bus93.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.BitmapCache;

import java.util.List;
import java.util.Map;

/**
 * 主页的产品列表的Adapter
 */
public class HomepageAdapter extends BaseAdapter {
	/**
	* 自定义控件集合
	*/
	class ViewHolder {
		public TextView Tv_shopname, Tv_shop_price;
		NetworkImageView shop_pic;
	}

	/**
	 * Held by reference, so changes the owner makes show up after notifyDataSetChanged; values are
	 * cast to String, and anything else throws ClassCastException.
	 */
	private List<Map<String, Object>> listItems;

	private RequestQueue queue;
	private ImageLoader imageLoader;

    private LayoutInflater mInflater = null;
    public HomepageAdapter(Context context, List<Map<String, Object>> listItems) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listItems = listItems;
        // Each adapter builds its own request queue, and the ImageLoader caches decoded bitmaps in
        // BitmapCache.
        queue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	/**
	* @see android.widget.ListAdapter#getCount()
	*/
	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	* @see android.widget.ListAdapter#getItem(int)
	*/
	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map; the row id is exposed through the view tag
		// instead.
		return position;
	}

	/**
	* @see android.widget.ListAdapter#getItemId(int)
	*/
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Scratch values overwritten on every getView call; they only carry data within one call.
	 */
	private String pic;// 图片地址
	private String id;// id

	/**
	* @see android.widget.ListAdapter#getView(int,
	*      android.view.View, android.view.ViewGroup)
	*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.homepage_list, null);
			// 自定义控件集合
			holder.Tv_shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.Tv_shop_price = (TextView) convertView.findViewById(R.id.shop_price);
			holder.shop_pic = (NetworkImageView) convertView.findViewById(R.id.shop_pic);

			// 设置控件集到convertView
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			convertView.setTag(holder);
		}

		pic = (String) listItems.get(position).get("pic");
		id = (String) listItems.get(position).get("id");

		holder.Tv_shopname.setText((String) listItems.get(position).get("shopname"));
		// The price is shown with "GB" appended, e.g. "100" becomes "100GB".
		holder.Tv_shop_price.setText((String) listItems.get(position).get("price") + "GB");

		// Null or empty picture addresses skip the image load entirely; the default background
		// serves as both placeholder and error image.
		if (pic != null && !pic.equals("")) {
			holder.shop_pic.setDefaultImageResId(R.drawable.default_background);
			holder.shop_pic.setErrorImageResId(R.drawable.default_background);
			holder.shop_pic.setImageUrl(pic, imageLoader);
		}

		convertView.setTag(R.id.tag_first, id);
		return convertView;
	}
}
