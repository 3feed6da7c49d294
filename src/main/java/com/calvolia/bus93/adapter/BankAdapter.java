/*
 * Binds bound-card rows, each from a map of string fields, and reuses row views through a holder
 * kept as the view's plain tag. For each position it fills the bank name, type and number. It
 * picks a background and top image from the "bankclass" code and sets up a feedback area from the
 * "status" code. It then stores "id" and "status" as keyed tags on the row view. The id, status
 * and bankclass fields are rewritten on every bind and hold only the last bound row's values.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

//声明适配器
public class BankAdapter extends BaseListAdapter<Map<String, Object>> {
	/**
	 * Scratch values for the row being bound; each getView call overwrites them.
	 */
	private String id, status, bankclass;

	public BankAdapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
	}

	/**
	 * listItems and mInflater are inherited from BaseListAdapter; position indexes straight into
	 * listItems.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is inflated; a recycled row gets its holder
		// back from the plain tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.bound_backcard_list, null);
			holder.Tv_bankname = (TextView) convertView.findViewById(R.id.bankname);
			holder.banknum = (TextView) convertView.findViewById(R.id.banknum);
			holder.Tv_banktype = (TextView) convertView.findViewById(R.id.banktype);
			holder.Tv_reject = (TextView) convertView.findViewById(R.id.reject);
			holder.Img_pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.Rlyt_backpic = (RelativeLayout) convertView.findViewById(R.id.bankpic);
			holder.Rlyt_feedback = (RelativeLayout) convertView.findViewById(R.id.feedback);
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
			convertView.setTag(holder);
		}

		id = (String) listItems.get(position).get("id");
		status = (String) listItems.get(position).get("status");
		bankclass = (String) listItems.get(position).get("bankclass");
		holder.Tv_bankname.setText((String) listItems.get(position).get("bankname"));
		holder.Tv_banktype.setText((String) listItems.get(position).get("banktype"));
		holder.banknum.setText((String) listItems.get(position).get("banknum"));
		// bankclass must be non-null, because getTag() hands it straight back and equals is called
		// on it. Codes 1 to 11 each set one background pair; for example "3" selects bank_cbc and
		// c_top. Any other code leaves both backgrounds as they were.
		holder.Rlyt_backpic.setTag(bankclass);
		if (holder.Rlyt_backpic.getTag().equals("1")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_icbc);
			holder.Img_pic.setBackgroundResource(R.drawable.a_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("2")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_hxb);
			holder.Img_pic.setBackgroundResource(R.drawable.b_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("3")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_cbc);
			holder.Img_pic.setBackgroundResource(R.drawable.c_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("4")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_yz_);
			holder.Img_pic.setBackgroundResource(R.drawable.d_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("5")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_citic);
			holder.Img_pic.setBackgroundResource(R.drawable.e_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("6")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_ctb);
			holder.Img_pic.setBackgroundResource(R.drawable.f_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("7")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_cmb);
			holder.Img_pic.setBackgroundResource(R.drawable.g_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("8")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_abc);
			holder.Img_pic.setBackgroundResource(R.drawable.h_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("9")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_bc);
			holder.Img_pic.setBackgroundResource(R.drawable.i_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("10")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_pa);
			holder.Img_pic.setBackgroundResource(R.drawable.j_top);
		}
		else if (holder.Rlyt_backpic.getTag().equals("11")) {
			holder.Rlyt_backpic.setBackgroundResource(R.drawable.bank_cmbc);
			holder.Img_pic.setBackgroundResource(R.drawable.k_top);
		}
		// Each status is tested on its own. 1 and 3 show fixed text, 2 shows the map's "reject"
		// value, and 4 hides the area with INVISIBLE, so it still takes up its space. status must
		// be non-null for the same reason as bankclass.
		holder.Rlyt_feedback.setTag(status);
		if (holder.Rlyt_feedback.getTag().equals("1")) {
			holder.Rlyt_feedback.setVisibility(View.VISIBLE);
			holder.Tv_reject.setText("审核中");
		}
		if (holder.Rlyt_feedback.getTag().equals("2")) {
			holder.Rlyt_feedback.setVisibility(View.VISIBLE);
			holder.Tv_reject.setText((String) listItems.get(position).get("reject"));
		}
		if (holder.Rlyt_feedback.getTag().equals("3")) {
			holder.Rlyt_feedback.setVisibility(View.VISIBLE);
			holder.Tv_reject.setText("单击填写随机金额");
		}
		if (holder.Rlyt_feedback.getTag().equals("4")) {
			holder.Rlyt_feedback.setVisibility(View.INVISIBLE);
		}

		// Keyed tags are stored apart from the plain tag, so getTag() still returns the holder.
		convertView.setTag(R.id.tag_first, id);
		convertView.setTag(R.id.tag_second, status);
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		public ImageView Img_pic;
		public TextView Tv_bankname, Tv_banktype, banknum, Tv_reject;
		public RelativeLayout Rlyt_backpic, Rlyt_feedback;
	};

}
