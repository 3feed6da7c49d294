/*
 * Binds address maps to list rows and routes each row's delete, edit and set-default taps back to
 * the owning AddressActivity. Each row reuses a ViewHolder and carries its address id as a view
 * tag, because the id field is overwritten by whichever row was bound last. After the user
 * confirms, delete removes the entry from the shared list and then asks the activity to delete it
 * by id.
 */
package com.calvolia.bus93.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.address.AddressActivity;
import com.calvolia.bus93.address.AddressEditActivity;

import java.util.List;
import java.util.Map;

/**
 * 实现listview数据加载的类。
 *
 */
public class AddressAdapter extends BaseAdapter{
	
	//定义列表项目容器
	private LayoutInflater listContainer;
	//填充的数据
	private List<Map<String, Object>> listItems; 
	//地址对象
	private AddressActivity context;
	//地址ID
	private String id;
	//是否默认地址
	private String isdefault;
	/*在构造列表时，对传送进来的数据进行分析*/
	public AddressAdapter(AddressActivity context,List<Map<String, Object>> listItems){
		
		listContainer=LayoutInflater.from(context);
		// The caller's list is held by reference, so removals made here change the same list the
		// activity holds.
		this.listItems=listItems;
		this.context = context;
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
		
		// Row ids are just positions, so they shift after an entry is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Log.i("method", "getView"+position);

		ViewHolder holder;
		// A recycled row already holds its ViewHolder, which skips the inflate and the
		// findViewById lookups.
		if(convertView==null){
			holder=new ViewHolder();
			//根据自定义的Item布局加载布局
			convertView=listContainer.inflate(R.layout.address_list, null);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.tel=(TextView)convertView.findViewById(R.id.tel);
			holder.address=(TextView)convertView.findViewById(R.id.address);
			holder.edit=(TextView)convertView.findViewById(R.id.edit);
			holder.Tv_delete=(TextView)convertView.findViewById(R.id.delete);
			holder.Ibtn_default_address=(ImageButton) convertView.findViewById(R.id.default_address);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
			convertView.setTag(holder);
		}

		// Each row map must carry id and isdefault as strings; a missing isdefault makes the
		// equals check below throw.
		id = (String)listItems.get(position).get("id");
        isdefault = (String) listItems.get(position).get("isdefault");

		//在每一行上显示相应内容
		holder.name.setText((String)listItems.get(position).get("name"));
		holder.tel.setText((String)listItems.get(position).get("tel"));
		holder.address.setText((String)listItems.get(position).get("address"));

		// The position is fixed when the row is bound, so the confirm handler removes the entry
		// that sat at that index then.
		final int mPosition = position;
		holder.Tv_delete.setTag(id);
        holder.Tv_delete.setOnClickListener(new View.OnClickListener() {
            //删除地址
            public void onClick(View v) {
                // The clicked row's id is kept here, which the confirm handler later passes to
                // delete; the field may be rebound meanwhile.
                final String id = v.getTag().toString();
                // 删除地址提示框
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("删除地址")
				.setContentText("确定删除该收货地址？")
				.setCancelText("取消")
				.setConfirmText("确定")
				.showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
				{
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					// The list entry is removed before the dialog turns into a success notice and
					// before the activity is asked to delete the address.
					listItems.remove(mPosition);
					sDialog.setTitleText("删除地址")
					.setContentText("删除地址成功！")
					.setConfirmText("确定")
					.showCancelButton(false)
					.setCancelClickListener(null)
					.setConfirmClickListener(null)
					.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					Log.i("Address", "要移除的mPosition："+mPosition);
					context.delete(id);
				}
				})
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
				{

				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.cancel();
				}
				})
				.show();
            }
        });

		holder.edit.setTag(id);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            //编辑地址
            public void onClick(View v) {
                Intent intent = new Intent(context,AddressEditActivity.class);
                String addressId = v.getTag().toString();
                // The edit screen receives the id in the id extra; request code 0 comes back to
                // the hosting activity's onActivityResult.
                intent.putExtra("id", addressId);
                ((Activity)v.getContext()).startActivityForResult(intent, 0);
            }
        });
		if (isdefault.equals("1")) {
			holder.Ibtn_default_address.setBackgroundResource(R.drawable.icon_default);
		}else{
			holder.Ibtn_default_address.setBackgroundResource(R.drawable.icon_checked);
		}

		// The tag is reset on every bind so a recycled button sends the id of the row it now
		// shows.
		holder.Ibtn_default_address.setTag(id);
        holder.Ibtn_default_address.setOnClickListener(new View.OnClickListener() {
            //设置默认地址
            public void onClick(View v) {
                String default_id = v.getTag().toString();
                context.setDefault(default_id);
            }
        });

		return convertView;
	}

	/**
	 * Caches one row's child views so getView does not search the layout again for recycled rows.
	 */
	class ViewHolder{
        public TextView name;
		public TextView tel;
		public TextView address;
		public TextView edit;
		public TextView Tv_delete;
		public ImageButton Ibtn_default_address;
	}
	
}
