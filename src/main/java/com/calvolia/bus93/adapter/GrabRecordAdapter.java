/*
 * Lists grab records and drives a button on each row from the row's type and status. The button's
 * untagged slot holds an action code: "1" for a virtual item not yet stored, "2" for a physical
 * item not yet used, and "0" otherwise. MyListener reads this code on click: "1" posts to
 * addflowdata and broadcasts the "grab" action, "2" opens AddressUseSelectActivity for the row's
 * id, and "0" does nothing.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.address.AddressUseSelectActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrabRecordAdapter extends BaseListAdapter<Map<String, Object>> {
    private String TAG = "GrabRecordAdapter";
    private String pic;
    private String id;
    private String status;
    private String type;
    private String Bid ;

    public GrabRecordAdapter(Context context, List<Map<String, Object>> listItems) {
        super(context, listItems);
        InitImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The row view keeps the holder in its untagged slot, while the button uses its own
        // untagged slot for the action code, so the two never clash.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.grab_record_list, null);
            viewHolder.Tv_goodname = (TextView) convertView.findViewById(R.id.goodname);
            viewHolder.Tv_time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.Btn_use = (Button) convertView.findViewById(R.id.use);
            viewHolder.Img_pic = (ImageView) convertView.findViewById(R.id.pic);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            convertView.setTag(viewHolder);
        }

        pic = (String)listItems.get(position).get("pic");
        id = (String)listItems.get(position).get("id");
        status = (String)listItems.get(position).get("status");
        type = (String)listItems.get(position).get("type");

        viewHolder.Tv_goodname.setText((String)listItems.get(position).get("luckname"));
        viewHolder.Tv_time.setText((String)listItems.get(position).get("ctime"));

        imageLoader.displayImage(pic, viewHolder.Img_pic, options);

        // id, type and status go on the button so the listener acts on the item the button shows
        // now, even after the row is recycled.
        viewHolder.Btn_use.setTag(R.id.tag_first, id);


        viewHolder.Btn_use.setTag(R.id.tag_second, type);
        viewHolder.Btn_use.setTag(R.id.tag_third, status);

        // Rows must carry both type and status, because equals is called on the tag values. Any
        // type other than "1" is treated as a physical item. For example, type "1" with status "1"
        // gives action code "1" and text_radius, while type "2" with status "0" gives code "0" and
        // text_radius3.
        if(viewHolder.Btn_use.getTag(R.id.tag_second).equals("1")) {
            //虚拟卷
            if(viewHolder.Btn_use.getTag(R.id.tag_third).equals("1")) {
                //判断虚拟卷是否已存入账户
                viewHolder.Btn_use.setText("存入");
                viewHolder.Btn_use.setBackgroundResource(R.drawable.text_radius);
                viewHolder.Btn_use.setTag("1");
            } else {
                viewHolder.Btn_use.setText("已存");
                viewHolder.Btn_use.setBackgroundResource(R.drawable.text_radius3);
                viewHolder.Btn_use.setTag("0");
            }
        } else {
            //实物
            if(viewHolder.Btn_use.getTag(R.id.tag_third).equals("1")) {
                //判断实物是否已用
                viewHolder.Btn_use.setText("使用");
                viewHolder.Btn_use.setBackgroundResource(R.drawable.text_radius);
                viewHolder.Btn_use.setTag("2");
            } else {
                viewHolder.Btn_use.setText("已用");
                viewHolder.Btn_use.setBackgroundResource(R.drawable.text_radius3);
                viewHolder.Btn_use.setTag("0");
            }
        }

        // A new MyListener is made on every bind, and setOnClickListener replaces the old one. The
        // listener keeps no row state, because it reads everything from the clicked view's tags.
        viewHolder.Btn_use.setOnClickListener(new MyListener());

        return convertView;
    }

    private class MyListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Bid must be written before VirtualVolleyPost, because that request's getParams reads
            // it when Volley builds the body.
            Bid = (String) v.getTag(R.id.tag_first);
            if (v.getTag().equals("1")){

                VirtualVolleyPost();

            }else if(v.getTag().equals("2")){
                Intent intent = new Intent(context, AddressUseSelectActivity.class);
                intent.putExtra("id", Bid);
                context.startActivity(intent);
            }

        }
    }
    class ViewHolder {
        public ImageView Img_pic;
        public TextView Tv_goodname;
        public Button Btn_use;
        public TextView Tv_time;
    }

    /**
     * Posts vid and the clicked id. Any response Volley delivers as a success sends the "grab"
     * broadcast without parsing the body, and errors are only logged.
     */
    private void VirtualVolleyPost() {

        String url = "https://api.example/index.php/person/addflowdata";
        //2.创建StringRequest对象，传入它流程：所需参数（请求方式。请求路径。回调接口）
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "post请求成功 -> " + response);
                        Intent intent = new Intent();
                        intent.setAction("grab");
                        context.sendBroadcast(intent);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //3.在这里设置需要Post的参数
                Map<String, String> params = new HashMap<String, String>();
                params.put("vid", vid);
                params.put("id", Bid);

                return params;
            }
        };
        stringRequest.setTag("volleyget");
        queue.add(stringRequest);
    }


}
