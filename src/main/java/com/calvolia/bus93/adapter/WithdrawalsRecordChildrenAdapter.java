/*
 * Lists withdrawal records. Each row shows the amount and handling fee, the weihao value, the
 * order id, times, bank type and a bank icon, and a status that decides whether the cancel
 * controls and the dtime appear. Tapping a row's cancel button copies that row's id into a field
 * and asks for confirmation in a SweetAlertDialog. On confirm, the adapter posts that id and the
 * inherited vid through the inherited Volley queue. A success turns the dialog into a success
 * dialog and sends a WithdrawalsRecord broadcast limited to this package.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ToastTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsRecordChildrenAdapter extends BaseListAdapter<Map<String, Object>> {
	private String TAG = "WithdrawalsRecordChildrenAdapter";
	public WithdrawalsRecordChildrenAdapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
	}

	/**
	 * These fields are shared by all rows. BtnId holds the id of the last tapped cancel button and
	 * is the id the POST sends, so it must be set before Cancel() is called.
	 */
	private String id, bankclass,status, BtnId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.withdrawalsrecord_chird_list, null);
			holder.Rlyt_cancel = (RelativeLayout) convertView.findViewById(R.id.rlyt_cancel);
			holder.Tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.Tv_weihao = (TextView) convertView.findViewById(R.id.tv_weihao);
			holder.Tv_orderid = (TextView) convertView.findViewById(R.id.orderid);
			holder.Tv_counterfee = (TextView) convertView.findViewById(R.id.counterfee);
			holder.Tv_ctime = (TextView) convertView.findViewById(R.id.tv_ctime);
			holder.Tv_dtime = (TextView) convertView.findViewById(R.id.tv_dtime);
			holder.Tv_banktype = (TextView) convertView.findViewById(R.id.banktype);
			holder.Tv_status = (TextView) convertView.findViewById(R.id.status);
			holder.Btn_cancel = (Button) convertView.findViewById(R.id.cancel);
			holder.Img_bankclass = (ImageView) convertView.findViewById(R.id.bankclass);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		id = (String) listItems.get(position).get("id");
		bankclass = (String) listItems.get(position).get("bankclass");
		status = (String) listItems.get(position).get("status");		
		// Status "1" shows the cancel button, its layout and the dtime. Status "2" hides all
		// three, with the layout set to GONE so it takes no space. Status "3" shows the dtime
		// only.
		holder.Tv_status.setTag(status);
		// The button carries this row's record id, which its listener reads back, because the id
		// field changes with every bind.
		holder.Btn_cancel.setTag(id);
		if (holder.Tv_status.getTag().equals("1")) {
			holder.Tv_status.setText("处理中");
			holder.Btn_cancel.setVisibility(View.VISIBLE);
			holder.Rlyt_cancel.setVisibility(View.VISIBLE);
			holder.Tv_dtime.setVisibility(View.VISIBLE);
			holder.Tv_dtime.setText((String) listItems.get(position).get("dtime"));
		} else if (holder.Tv_status.getTag().equals("2")) {
			holder.Tv_status.setText("已完成");
			holder.Btn_cancel.setVisibility(View.INVISIBLE);
			holder.Tv_dtime.setVisibility(View.INVISIBLE);
			holder.Rlyt_cancel.setVisibility(View.GONE);
		} else if (holder.Tv_status.getTag().equals("3")) {
			holder.Tv_status.setText("等待银行处理");
			holder.Tv_dtime.setVisibility(View.VISIBLE);
			holder.Btn_cancel.setVisibility(View.INVISIBLE);
			holder.Rlyt_cancel.setVisibility(View.GONE);
			holder.Tv_dtime.setText((String) listItems.get(position).get("dtime"));
		}
		holder.Btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the tapped row's id into BtnId before the dialog opens; getParams reads
				// it later, when the request body is built.
				BtnId = v.getTag().toString();
				Cancel();
			}
		});
		holder.Tv_money.setText((String) listItems.get(position).get("money")+"G币");
		holder.Tv_counterfee.setText((String) listItems.get(position).get("counterfee")+"G币(手续费)");
		holder.Tv_weihao.setText((String) listItems.get(position).get("weihao"));
		holder.Tv_orderid.setText((String) listItems.get(position).get("orderid"));
		holder.Tv_ctime.setText((String) listItems.get(position).get("ctime"));
		holder.Tv_banktype.setText((String) listItems.get(position).get("banktype"));
		holder.Img_bankclass.setTag(bankclass);
		// Bank classes "1" to "11" pick drawables a_top to k_top in order, so "3" gives c_top. Any
		// other value sets nothing, and the view keeps its previous background.
		if (holder.Img_bankclass.getTag().equals("1")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.a_top);
		} else if (holder.Img_bankclass.getTag().equals("2")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.b_top);
		} else if (holder.Img_bankclass.getTag().equals("3")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.c_top);
		} else if (holder.Img_bankclass.getTag().equals("4")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.d_top);
		} else if (holder.Img_bankclass.getTag().equals("5")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.e_top);
		} else if (holder.Img_bankclass.getTag().equals("6")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.f_top);
		} else if (holder.Img_bankclass.getTag().equals("7")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.g_top);
		} else if (holder.Img_bankclass.getTag().equals("8")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.h_top);
		} else if (holder.Img_bankclass.getTag().equals("9")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.i_top);
		} else if (holder.Img_bankclass.getTag().equals("10")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.j_top);
		} else if (holder.Img_bankclass.getTag().equals("11")) {
			holder.Img_bankclass.setBackgroundResource(R.drawable.k_top);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView Tv_money, Tv_weihao, Tv_orderid, Tv_counterfee, Tv_ctime, Tv_dtime, Tv_banktype, Tv_status;
		public Button Btn_cancel;
		public ImageView Img_bankclass;
		public RelativeLayout Rlyt_cancel;

	}

	/**
	 * Asks for confirmation. Confirm hands this same dialog to CancelVolleyPost, which later
	 * closes it or turns it into a success dialog; the cancel button just closes it.
	 */
	private void Cancel() {
		new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText("取消提现").setContentText("是否要取消提现？")
				.setCancelText("取消").setConfirmText("确定").showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						CancelVolleyPost(sDialog);
					}
				}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				}).show();
	}

	private void CancelVolleyPost(final SweetAlertDialog sDialog) {
		String url = "https://api.example/index.php/Wallet/withdrewrecorddel";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "response -> " + response);
				// A refusal in the body closes the dialog and shows the server's text.
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only a result of "1001" is treated as success. A response that does not
					// parse, or lacks the result key, is only logged, and the dialog stays open as
					// it was.
					if (!jsonObject.getString("result").equals("1001")) {
						sDialog.cancel();
						ToastTool.showToast(context, jsonObject.getString("errortext"));
						return;
					}
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败 -> " + response);
					e.printStackTrace();
					return;
				}
				// An accepted cancel turns the dialog into a success dialog and removes the
				// cancel button and both listeners.
				sDialog.setTitleText("取消提现").setContentText("取消提现成功！").setConfirmText("OK")
						.showCancelButton(false).setCancelClickListener(null).setConfirmClickListener(null)
						.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

				// Tells receivers through the WithdrawalsRecord action that a record was
				// cancelled; setPackage limits delivery to this app's package.
				Intent intent = new Intent();
				intent.setAction("WithdrawalsRecord");
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure closes the dialog and tells the user, as a refusal does.
				Log.e(TAG, error.getMessage(), error);
				sDialog.cancel();
				ToastTool.showToast(context, "请检查您的网络状况");
			}

		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", BtnId);
				map.put("vid", vid);
				return map;
			}

		};
		// The "volleyget" tag lets pending requests be cancelled together through queue.cancelAll.
		request.setTag("volleyget");
		queue.add(request);
	}

}
