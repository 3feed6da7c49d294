/*
 * Lists addresses so the user can pick one. On confirm it returns the chosen row's id, name, tel
 * and address to the calling activity and closes the picker. The inflater, list and context come
 * from BaseListAdapter.
 */
package com.calvolia.bus93.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.profit.WithdrawCashActivity;

import java.util.List;
import java.util.Map;

public class AddressSelectAdapter extends BaseListAdapter<Map<String, Object>>{

	//地址ID
	private String id;
	//收货姓名
	private String name;
	//收货电话
	private String tel;
	//收货地址
	private String address;
	//是否默认地址
	private String isdefault;

	/*在构造列表时，对传送进来的数据进行分析*/
	public AddressSelectAdapter(Context context,List<Map<String, Object>> listItems){
		// The context must be an Activity, since the confirm handler casts it to set a result and
		// finish.
		super(context, listItems);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i("method", "getView"+position);

		ViewHolder holder;

		if(convertView==null){
			holder=new ViewHolder();
			//根据自定义的Item布局加载布局
			convertView=mInflater.inflate(R.layout.address_select_list, null);
			
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.tel=(TextView)convertView.findViewById(R.id.tel);
			holder.address=(TextView)convertView.findViewById(R.id.address);
			holder.Btn_confirm=(Button)convertView.findViewById(R.id.confirm);
			holder.Ibtn_default_address=(ImageButton) convertView.findViewById(R.id.default_address);

			// 为view设置标签
			convertView.setTag(holder);
		}else{
			// 取出holder
			holder=(ViewHolder) convertView.getTag();
			// 设置tag
			convertView.setTag(holder);
		}

		//获取id,建立跳转页面参数
		id = (String)listItems.get(position).get("id");
		name = (String)listItems.get(position).get("name");
		tel = (String)listItems.get(position).get("tel");
		address = (String)listItems.get(position).get("address");

		isdefault = (String) listItems.get(position).get("isdefault");

		//在每一行上显示相应内容
		holder.name.setText((String)listItems.get(position).get("name"));
		holder.tel.setText((String)listItems.get(position).get("tel"));
		holder.address.setText((String)listItems.get(position).get("address"));
		// Every row map must supply isdefault as a string, or this check throws.
		if (isdefault.equals("1")) {
			holder.Ibtn_default_address.setBackgroundResource(R.drawable.icon_default);
		}else{
			holder.Ibtn_default_address.setBackgroundResource(R.drawable.icon_checked);
		}
		
		// Four keyed tags pin the row's values to its button; rebinding a recycled row overwrites
		// them with the new row's values.
		holder.Btn_confirm.setTag(R.id.tag_first, id);
		holder.Btn_confirm.setTag(R.id.tag_second, name);
		holder.Btn_confirm.setTag(R.id.tag_third, tel);
		holder.Btn_confirm.setTag(R.id.tag_forth, address);
		holder.Btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String addressid = (String) v.getTag(R.id.tag_first);
				String name = (String) v.getTag(R.id.tag_second);
				String tel = (String) v.getTag(R.id.tag_third);
				String address = (String) v.getTag(R.id.tag_forth);

				// The explicit target only travels inside the result; setResult hands these extras
				// to whichever activity started this one, through its onActivityResult.
				Intent intent = new Intent(context, WithdrawCashActivity.class);  
				intent.putExtra("id", addressid); 
				intent.putExtra("name", name); 
				intent.putExtra("tel", tel); 
				intent.putExtra("address", address); 
				
				((Activity) context).setResult(3700449,intent);
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	/**
	 * Holds one row's child views so recycled rows skip the lookups.
	 */
	class ViewHolder{
		public TextView name;
		public TextView tel;
		public TextView address;
		public Button Btn_confirm;
		public ImageButton Ibtn_default_address;
	}

}
