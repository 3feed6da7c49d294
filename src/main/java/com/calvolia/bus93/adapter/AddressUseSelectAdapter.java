/*
 * Lists addresses so the user can choose one to use for an entity; confirm posts the chosen
 * address id with the entity id and vid through Volley. On success it broadcasts a grab action,
 * shows a toast and closes the activity; on failure it only logs. vid, queue, context, the
 * inflater and the list are not declared here, so they come from the BaseListAdapter parent.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ToastTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressUseSelectAdapter extends BaseListAdapter<Map<String, Object>>{

	//地址ID
	private String id;
	//实体ID
	private String useid;
	//收货姓名
	private String name;
	//收货电话
	private String tel;
	//收货地址
	private String address;
	//是否默认地址
	private String isdefault;
	//地址ID
	private String addressid;

	/*在构造列表时，对传送进来的数据进行分析*/
	public AddressUseSelectAdapter(Context context,List<Map<String, Object>> listItems){
		// The context must be an Activity, since a successful post casts it to finish.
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
		useid = (String)listItems.get(position).get("useid");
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
		
		holder.Btn_confirm.setTag(R.id.tag_first, id);
		holder.Btn_confirm.setTag(R.id.tag_second, name);
		holder.Btn_confirm.setTag(R.id.tag_third, tel);
		holder.Btn_confirm.setTag(R.id.tag_forth, address);
		holder.Btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the address id is taken from the tapped button's tag, and the request is
				// sent right away.
				addressid = (String) v.getTag(R.id.tag_first);
				EntityVolleyPost();
			}
		});
		return convertView;
	}

	/*
	 * 提交所选地址的POST请求
	 */
	private void EntityVolleyPost() {        
		String url = "https://api.example/index.php/person/addentitydata";  
		// Volley calls both listeners on the main thread, so the success path can touch the
		// context and finish directly.
		StringRequest request = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {  
		    @Override  
		    public void onResponse(String response) {  
		        Log.i("TAG", "post请求成功 -> "+response.toString());
                Intent intent = new Intent();
                intent.setAction("grab");
                // Receivers registered for the grab action are notified before the toast and
                // finish.
                context.sendBroadcast(intent);
                ToastTool.showToast(context.getApplicationContext(), "使用成功");
				 ((Activity)context).finish();
		    }  
		}, new Response.ErrorListener() {  
		    @Override  
		    public void onErrorResponse(VolleyError error) {  
		        // Failures are only logged, and the activity stays open.
		        Log.e("tag", error.getMessage(), error);  
		        
		    }  
		}){  
		    //设置POST参数  
		    @Override  
		    protected Map<String, String> getParams() {  
		        // Volley calls getParams when it builds the body, so vid, useid and addressid are
		        // read at send time and form-encoded.
		        Map<String, String> map = new HashMap<String, String>();  
		        Log.i("TAG", "post请求成功 -> "+useid+"|||"+addressid);
		        map.put("vid",vid );
		        map.put("id",useid );
		        map.put("addressid",addressid );
		        return map;  
		    }  
		};  
		// The tag lets a caller cancel pending requests through the queue's cancelAll.
		request.setTag("volleyget");  
		//将请求加入全局队列中  
		queue.add(request);  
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
