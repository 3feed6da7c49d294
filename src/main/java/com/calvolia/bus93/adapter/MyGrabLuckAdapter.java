/*
 * Shows the user's gift-grab entries as list rows and routes a tap on each row's button by the
 * item's pageclass. getView fills the texts and image, then uses pageclass "1", "2" or "3" to
 * choose the button label, its background and which detail views show. The row's id and pageclass
 * ride on the button as keyed tags, so a single listener reads the tapped row's values rather than
 * the fields, which the next bind overwrites. Pageclass "3" and "1" open a detail activity
 * directly; "2" first fetches the lucky code over Volley and opens the result screen on success.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.old.GrabLuckCommodityFinishActivity;
import com.calvolia.bus93.old.GrabLuckCommodityNowActivity;
import com.calvolia.bus93.old.GrabPayResultActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的——我的抢礼物——商品列表适配器
 *
 */
public class MyGrabLuckAdapter extends BaseListAdapter<Map<String,Object>>{
    private String TAG = "MyGrabLuckAdapter";
    /**
     * Shared scratch fields: pic, id and pageclass are overwritten on each bind, BtnId is written
     * by the click handler and then read by LuckUserVolleyGet, and code and goodname are filled
     * from the network reply.
     */
    private String pic, id, goodname, pageclass, code, BtnId;
    public MyGrabLuckAdapter(Context context, List<Map<String,Object>> listItems){
        super(context, listItems);
        InitImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.grabluck_list, null);
            holder.Tv_goodname = (TextView) convertView.findViewById(R.id.goodname);
            holder.Tv_price = (TextView) convertView.findViewById(R.id.price);
            holder.Tv_name = (TextView)convertView.findViewById(R.id.name);
            holder.Tv_code = (TextView) convertView.findViewById(R.id.code);
            holder.Tv_dname = (TextView) convertView.findViewById(R.id.description_name);
            holder.Tv_dcode = (TextView) convertView.findViewById(R.id.description_code);
            holder.Tv_usercode = (TextView) convertView.findViewById(R.id.usercode);
            holder.Tv_count = (TextView)convertView.findViewById(R.id.grabcount);
            holder.Rlyt_buju = (RelativeLayout)convertView.findViewById(R.id.bufen);
            holder.Btn_grab = (Button)convertView.findViewById(R.id.grab);
            holder.Tv_ktime = (TextView)convertView.findViewById(R.id.ktime);
            holder.Tv_dtime = (TextView)convertView.findViewById(R.id.description_time);
            //设置图片位置
            holder.Img_pic = (ImageView) convertView.findViewById(R.id.pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);
        }
        // 获取总数据中的每项数据
        pic = (String) listItems.get(position).get("pic");
        id = (String) listItems.get(position).get("id");
        pageclass = (String) listItems.get(position).get("pageclass");
        // 填入数据
        holder.Tv_goodname.setText((String) listItems.get(position).get("goodname"));
        // The price gets the G币 suffix, so "50" shows as 50G币.
        holder.Tv_price.setText((String) listItems.get(position).get("price")+"G币");
        holder.Tv_count.setText((String) listItems.get(position).get("count"));
        holder.Tv_name.setText((String) listItems.get(position).get("name"));
        holder.Tv_code.setText((String) listItems.get(position).get("code"));
        holder.Tv_usercode.setText((String) listItems.get(position).get("usercode"));
        holder.Tv_ktime.setText((String) listItems.get(position).get("ktime"));
        //跳转
        holder.Btn_grab.setTag(R.id.tag_first, id);
        holder.Btn_grab.setTag(R.id.tag_second, pageclass);
        //根据pageclass的不同显示不同的按钮和内容
        if("3".equals(holder.Btn_grab.getTag(R.id.tag_second))){
            holder.Btn_grab.setText("已开");
            holder.Btn_grab.setBackgroundResource(R.drawable.button_radius_huise);
            holder.Rlyt_buju.setVisibility(View.VISIBLE);
            holder.Tv_ktime.setVisibility(View.GONE);
            holder.Tv_dtime.setVisibility(View.GONE);
            // 复用的行可能被"已抢"状态隐藏过
            holder.Tv_code.setVisibility(View.VISIBLE);
            holder.Tv_dcode.setVisibility(View.VISIBLE);
            holder.Tv_name.setVisibility(View.VISIBLE);
            holder.Tv_dname.setVisibility(View.VISIBLE);
        }
        else if("1".equals(holder.Btn_grab.getTag(R.id.tag_second))){
            holder.Btn_grab.setText("抢");
            holder.Btn_grab.setBackgroundResource(R.drawable.text_radius);
            holder.Rlyt_buju.setVisibility(View.GONE);
        }
        else if("2".equals(holder.Btn_grab.getTag(R.id.tag_second))){
            holder.Btn_grab.setText("已抢");
            holder.Btn_grab.setBackgroundResource(R.drawable.button_radius_huise);
            holder.Rlyt_buju.setVisibility(View.VISIBLE);
            holder.Tv_ktime.setVisibility(View.VISIBLE);
            holder.Tv_dtime.setVisibility(View.VISIBLE);
            holder.Tv_code.setVisibility(View.GONE);
            holder.Tv_dcode.setVisibility(View.GONE);
            holder.Tv_name.setVisibility(View.GONE);
            holder.Tv_dname.setVisibility(View.GONE);
        }

        // Each bind replaces the previous listener; one listener works for any row because it
        // reads everything from the tapped view's tags.
        holder.Btn_grab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toString throws NullPointerException if the row had no pageclass or id, so every
                // item must carry both.
                String Btnpageclass = v.getTag(R.id.tag_second).toString();
                // BtnId must be set before LuckUserVolleyGet runs, since the request URL is built
                // from it.
                BtnId = v.getTag(R.id.tag_first).toString();
                if("3".equals(Btnpageclass)){
                    Intent intent = new Intent(context, GrabLuckCommodityFinishActivity.class);
                    intent.putExtra("id", BtnId);
                    context.startActivity(intent);
                }else if("1".equals(Btnpageclass)){
                    Intent intent = new Intent(context, GrabLuckCommodityNowActivity.class);
                    intent.putExtra("id", BtnId);
                    context.startActivity(intent);
                }
                else if("2".equals(Btnpageclass)){//我的抢礼物——商品列表  点击“已抢” 跳转至抢礼付款成功页面 带回幸运码及商品名称
                    // The result screen opens only after the reply arrives, not on this tap.
                    LuckUserVolleyGet();
                }
            }
        });
        imageLoader.displayImage(pic, holder.Img_pic, options);
        // The row keeps its own copies of id and pageclass as keyed tags, separate from the holder
        // stored with setTag(Object).
        convertView.setTag(R.id.tag_first, id);
        convertView.setTag(R.id.tag_second, pageclass);
        return convertView;
    }
    class ViewHolder {
        public TextView Tv_goodname;
        public TextView Tv_price;
        public ImageView Img_pic;
        public TextView Tv_code;
        public TextView Tv_name;
        public TextView Tv_count;
        public RelativeLayout Rlyt_buju;
        public TextView Tv_usercode;
        public Button Btn_grab;
        public TextView Tv_ktime;
        public TextView Tv_dname;
        public TextView Tv_dcode;
        public TextView Tv_dtime;
    }
    /**
     * Sends a GET with BtnId and vid as query parameters; on a reply whose result is "1002" it
     * starts GrabPayResultActivity with the returned code and goodname.
     */
    private void LuckUserVolleyGet(){//我的抢礼——已抢 Volley
        String url = "https://api.example/index.php/Home/getluckuser?id="+BtnId+"&vid="+vid;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "GET请求成功-->"+s);
                // By default Volley delivers this callback on the main thread, so starting an
                // activity from here runs on the UI thread.
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    // Any other result value is dropped without a message; a reply lacking result,
                    // or lacking code or goodname on success, throws JSONException and is only
                    // logged.
                    if(result.equals("1002")){//成功
                        code = jsonObject.getString("code");
                        goodname = jsonObject.getString("goodname");
                        //跳转至抢礼付款成功页面  带回幸运码
                        Intent intent = new Intent(context, GrabPayResultActivity.class);
                        intent.putExtra("code", code);
                        intent.putExtra("goodname", goodname);
                        context.startActivity(intent);
                    }
                }catch(JSONException e){
                    Log.i(TAG, "JSON解析失败" + s);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors are only logged, and the screen does not change.
                Log.i(TAG, "GET请求失败-->"+ volleyError.toString());
            }
        });
        // The tag lets the queue cancel this request with cancelAll("volleyget").
        request.setTag("volleyget");
        queue.add(request);
    }
}
