/*
 * Binds a caller-owned list of Chat_list_item rows to a list view, drawing rows whose type is "2"
 * with the server layout and all other rows with the customer layout. getItemViewType keeps the
 * two layouts apart, so a reused view always matches its row. Each row's bitmapstatus picks
 * whether text or image shows.
 */
package com.calvolia.bus93.feedback;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Chat_list_item> mlist;
	private Context mContext;

	public ChatAdapter(List<Chat_list_item> mlist, Context mContext) {

		this.mlist = mlist;
		this.mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Server rows ("2") and customer rows use different layouts, so each recycles only its own.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Has to match the layout choice in getView: 0 for server rows, 1 for customer rows.
		return mlist.get(position).type.equals("2") ? 0 : 1;
	}

	View imgview;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		final Chat_list_item cli = mlist.get(position);
		if (cli.type.equals("2")) {
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.chat_item_server, null);

				holder = new ViewHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.chat_item_icon);
				holder.ctime = (TextView) convertView.findViewById(R.id.chat_item_ctime);
				holder.msg = (TextView) convertView.findViewById(R.id.chat_item_msg);
				holder.img = (ImageView) convertView.findViewById(R.id.chat_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chat_item_customer, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.chat_item_icon_customer);
				holder.ctime = (TextView) convertView.findViewById(R.id.chat_item_ctime_customer);
				holder.msg = (TextView) convertView.findViewById(R.id.chat_item_msg_customer);
				holder.img = (ImageView) convertView.findViewById(R.id.chat_item_img_customer);
				convertView.setTag(holder);
				// The avatar is set only at inflation, so a reused customer view keeps the avatar
				// it got then.
				if (cli.iconbm != null) {
					holder.icon.setImageBitmap(cli.iconbm);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}

		// Status 1 shows the image without setting a bitmap, 2 shows cli.bitmap, 3 shows text with
		// emoticons and 4 shows the uploaded image; other values leave visibility unchanged.
		switch (cli.bitmapstatus) {
		case 1:
			holder.msg.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.msg.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setImageBitmap(cli.bitmap);
			break;
		case 3:

			holder.msg.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
			SpannableString ss = BaseEmotionUtils.getemtion(mContext, holder.msg, cli.msg);
			holder.msg.setText(ss);
			break;
		case 4:
			holder.msg.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setAdjustViewBounds(true);
			// Caps the image at half the screen size, e.g. a width of 1080 gives a maximum of 540
			// pixels, while setAdjustViewBounds keeps the aspect ratio.
			holder.img.setMaxWidth(FeedBackChatActivity.width / 2);
			holder.img.setMaxHeight(FeedBackChatActivity.height / 2);
			holder.img.setImageBitmap(cli.loadupimg);
			break;

		}

		holder.ctime.setText(cli.ctime);

		return convertView;

	}

	class ViewHolder {

		private ImageView icon;

		private TextView ctime;

		private TextView msg;

		private ImageView img;

	}

}
