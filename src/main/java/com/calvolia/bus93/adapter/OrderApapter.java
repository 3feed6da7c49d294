/*
 * Binds each order map in the list to a reusable row view. It fills the goods text fields, loads
 * the picture, and picks which of two action buttons appear and what they say from the order's
 * status, iscps and type. Each row's ids and codes are stored as tags on the buttons and the
 * details area, and the click listeners read those tags. A tap either opens OrderDetailsActivity
 * with the row's id or calls an OrderHelper method chosen by status.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.order.OrderDetailsActivity;
import com.calvolia.bus93.order.OrderHelper;

import java.util.List;
import java.util.Map;

public class OrderApapter extends BaseListAdapter<Map<String, Object>> {

	/**
	 * InitImageLoader runs in the constructor, before any getView; getView uses the inherited
	 * imageLoader and options for every row.
	 */
	public OrderApapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
		InitImageLoader();
	}

	private OrderHelper orderHelper = new OrderHelper();
	private String property;
	/**
	 * These fields are shared by all rows and overwritten on every bind, so they hold only the
	 * last bound row. Values that a click needs are copied into view tags instead, and mOrderid is
	 * filled from a tag when a button is tapped.
	 */
	private String orderid, id, iscps, pic, status, type, mOrderid;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("method", "getView" + position);
		ViewHolder holder;
		// Views are inflated and looked up only for a new row. A recycled row reuses its
		// ViewHolder, so each bind must set every widget or the row shows the previous order's
		// state.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.oder_list, null);
			holder.goodname = (TextView) convertView.findViewById(R.id.goodname);
			holder.property = (TextView) convertView.findViewById(R.id.property);
			holder.freight = (TextView) convertView.findViewById(R.id.freight);
			holder.costprice = (TextView) convertView.findViewById(R.id.costprice);
			holder.paystatus = (TextView) convertView.findViewById(R.id.paystatus);
			holder.Rlyt_details = (RelativeLayout) convertView.findViewById(R.id.details);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.Img_pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.Btn_left = (Button) convertView.findViewById(R.id.button_left);
			holder.Btn_Right = (Button) convertView.findViewById(R.id.button_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			convertView.setTag(holder);
		}
		holder.goodname.setText((String) listItems.get(position).get("goodname"));
		property = (String) listItems.get(position).get("property");
		// Replaces each literal "&quot" with a double quote. A row without a property value throws
		// a NullPointerException here.
		property = property.replaceAll("&quot", "\"");
		holder.property.setText(property);
		holder.costprice.setText((String) listItems.get(position).get("costprice"));
		holder.costprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.freight.setText((String) listItems.get(position).get("freight"));
		holder.paystatus.setText((String) listItems.get(position).get("paystatus"));
		holder.num.setText((String) listItems.get(position).get("num"));
		holder.price.setText((String) listItems.get(position).get("price"));
		holder.money.setText((String) listItems.get(position).get("money") + "G币");

		orderid = (String) listItems.get(position).get("orderid");
		id = (String) listItems.get(position).get("id");
		iscps = (String) listItems.get(position).get("iscps");
		pic = (String) listItems.get(position).get("pic");
		status = (String) listItems.get(position).get("status");
		type = (String) listItems.get(position).get("type");
		// The details area carries this row's id as its tag, so a tap opens details for this row
		// rather than for the last bound one.
		holder.Rlyt_details.setTag(id);
		holder.Rlyt_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mID = v.getTag().toString();
				Intent intent = new Intent(context, OrderDetailsActivity.class);
				intent.putExtra("id", mID);
				context.startActivity(intent);

			}
		});
		// The two buttons use the same keys for different values. Btn_Right holds status as its
		// plain tag, orderid under tag_first and iscps under tag_second. Btn_left holds type as
		// its plain tag, status under tag_first and orderid under tag_second.
		holder.Btn_Right.setTag(status);
		holder.Btn_Right.setTag(R.id.tag_second, iscps);
		holder.Btn_Right.setTag(R.id.tag_first, orderid);
		holder.Btn_left.setTag(type);
		holder.Btn_left.setTag(R.id.tag_first, status);
		holder.Btn_left.setTag(R.id.tag_second, orderid);
		// Status "1" shows pay and cancel order. For "3" and "4", the right button shows only when
		// iscps is "1", and the left logistics button only when type and iscps are both "1".
		// Statuses "5", "6" and "7" show only the right button. Statuses "2", "8" to "10" and any
		// other value, null included, hide both buttons. Every branch sets both buttons'
		// visibility because the holder is recycled. For example, status "3" with iscps "1" and
		// type "2" shows confirm receipt on the right and hides the left button.
		if ("1".equals(holder.Btn_Right.getTag())) {
			// 待付款
			holder.Btn_Right.setVisibility(View.VISIBLE);
			holder.Btn_left.setVisibility(View.VISIBLE);
			holder.Btn_Right.setText("付款");
			holder.Btn_left.setText(" 取消订单 ");
		} else if ("2".equals(holder.Btn_Right.getTag())) {
			holder.Btn_Right.setVisibility(View.INVISIBLE);
			holder.Btn_left.setVisibility(View.INVISIBLE);
		} else if ("3".equals(holder.Btn_Right.getTag())) {
			if ("1".equals(holder.Btn_Right.getTag(R.id.tag_second))) {
				// 待收货
				holder.Btn_Right.setVisibility(View.VISIBLE);
				holder.Btn_Right.setText(" 确认收货 ");
			} else {
				holder.Btn_Right.setVisibility(View.INVISIBLE);
			}
			if ("1".equals(holder.Btn_left.getTag())) {
				if ("1".equals(holder.Btn_Right.getTag(R.id.tag_second))) {
					holder.Btn_left.setVisibility(View.VISIBLE);
					holder.Btn_left.setText(" 查看物流 ");
				} else {
					holder.Btn_left.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.Btn_left.setVisibility(View.INVISIBLE);
			}
		} else if ("4".equals(holder.Btn_Right.getTag())) {
			// 已收货
			if ("1".equals(holder.Btn_Right.getTag(R.id.tag_second))) {
				holder.Btn_Right.setVisibility(View.VISIBLE);
				holder.Btn_Right.setText(" 退款/退货申请  ");
			} else {
				holder.Btn_Right.setVisibility(View.INVISIBLE);
			}
			if ("1".equals(holder.Btn_left.getTag())) {
				if ("1".equals(holder.Btn_Right.getTag(R.id.tag_second))) {
					holder.Btn_left.setVisibility(View.VISIBLE);
					holder.Btn_left.setText(" 查看物流 ");
				} else {
					holder.Btn_left.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.Btn_left.setVisibility(View.INVISIBLE);
			}

		} else if ("5".equals(holder.Btn_Right.getTag())) {
			// 退款
			holder.Btn_Right.setVisibility(View.VISIBLE);
			holder.Btn_left.setVisibility(View.INVISIBLE);
			holder.Btn_Right.setText(" 退款/退货申请取消 ");
		} else if ("6".equals(holder.Btn_Right.getTag())) {
			// 快递号
			holder.Btn_Right.setVisibility(View.VISIBLE);
			holder.Btn_left.setVisibility(View.INVISIBLE);
			holder.Btn_Right.setText(" 填写运单号 ");
		} else if ("7".equals(holder.Btn_Right.getTag())) {
			// 退货/退款申请驳回
			holder.Btn_Right.setVisibility(View.VISIBLE);
			holder.Btn_left.setVisibility(View.INVISIBLE);
			holder.Btn_Right.setText(" 退款/退货申请驳回 ");
		} else if ("8".equals(holder.Btn_Right.getTag())) {
			holder.Btn_Right.setVisibility(View.INVISIBLE);
			holder.Btn_left.setVisibility(View.INVISIBLE);
		} else if ("9".equals(holder.Btn_Right.getTag())) {
			holder.Btn_Right.setVisibility(View.INVISIBLE);
			holder.Btn_left.setVisibility(View.INVISIBLE);
		} else if ("10".equals(holder.Btn_Right.getTag())) {
			holder.Btn_Right.setVisibility(View.INVISIBLE);
			holder.Btn_left.setVisibility(View.INVISIBLE);
		} else {
			holder.Btn_Right.setVisibility(View.INVISIBLE);
			holder.Btn_left.setVisibility(View.INVISIBLE);
		}
		// The right button calls onPay for status "1", onReceipt for "3", onApply for "4",
		// onCancelApply for "5", onWrite for "6" and SeeVolleyPost for "7", matching the labels
		// set above. Taps are dropped while ClickFilter.isFastClick() returns true.
		holder.Btn_Right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ClickFilter.isFastClick()){
					mOrderid = (String) v.getTag(R.id.tag_first);
					if ("1".equals(v.getTag())) {
						orderHelper.onPay(context, mOrderid);
					} else if ("3".equals(v.getTag())) {
						orderHelper.onReceipt(context, vid, mOrderid, queue);
					} else if ("4".equals(v.getTag())) {
						orderHelper.onApply(context, vid, mOrderid, queue);
					} else if ("5".equals(v.getTag())) {
						orderHelper.onCancelApply(context, vid, mOrderid, queue);
					} else if ("6".equals(v.getTag())) {
						orderHelper.onWrite(context, mOrderid);
					} else if ("7".equals(v.getTag())) {
						orderHelper.SeeVolleyPost(context, vid, mOrderid, queue);
					}
				}
			}
		});
		// The left button reads status from tag_first and the order id from tag_second. It calls
		// CancelOrder for "1" and Logistics for "3" or "4".
		holder.Btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickFilter.isFastClick()) {
					mOrderid = (String) v.getTag(R.id.tag_second);

					if ("1".equals(v.getTag(R.id.tag_first))) {
						orderHelper.CancelOrder(context, vid, mOrderid, queue);
					} else if ("3".equals(v.getTag(R.id.tag_first))) {
						orderHelper.Logistics(context, mOrderid);
					} else if ("4".equals(v.getTag(R.id.tag_first))) {
						orderHelper.Logistics(context, mOrderid);
					}
				}
			}
		});
		// The picture is reloaded into the recycled image view on every bind.
		imageLoader.displayImage(pic, holder.Img_pic, options);
		return convertView;
	}

	class ViewHolder {
		public TextView goodname;
		public TextView property;
		public TextView price;
		public TextView freight;
		public TextView costprice;
		public TextView paystatus;
		public TextView num;
		public TextView money;
		public ImageView Img_pic;
		public RelativeLayout Rlyt_details;
		public Button Btn_left, Btn_Right;

	}

}
