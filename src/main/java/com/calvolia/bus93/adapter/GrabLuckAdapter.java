/*
 * Lists grab items and drives a button on each row. The button's label, background and visible
 * detail fields depend on the row's pageclass: "1" and "2" post to getluckuser, and "3" opens
 * GrabLuckCommodityFinishActivity. A click stores the row id in BtnId before calling
 * LuckUserVolleyPost, which reads BtnId for both its POST parameters and the follow-up Intent. The
 * server's result code picks the next screen. The request goes on the inherited Volley queue
 * together with the inherited vid.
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
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.old.GrabLuckCommodityFinishActivity;
import com.calvolia.bus93.old.GrabLuckCommodityNowActivity;
import com.calvolia.bus93.old.GrabPayResultActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabLuckAdapter extends BaseListAdapter<Map<String, Object>> {
    private String TAG = "GrabLuckAdapter";
    /**
     * These hold values for the row being bound only. code and goodname are written by the
     * response handler, and BtnId is written only on click.
     */
    private String pic;
    private String id;
    private String status;
    private String goodname;
    private String code;
    private String pageclass;
    private String BtnId;

    public GrabLuckAdapter(Context context, List<Map<String, Object>> listItems) {
        super(context, listItems);
        InitImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.grabluck_list, null);
            viewHolder.Tv_goodname = (TextView) convertView.findViewById(R.id.goodname);
            viewHolder.Tv_price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.Tv_name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.Tv_code = (TextView) convertView.findViewById(R.id.code);
            viewHolder.Tv_dname = (TextView) convertView.findViewById(R.id.description_name);
            viewHolder.Tv_dcode = (TextView) convertView.findViewById(R.id.description_code);
            viewHolder.Tv_usercode = (TextView) convertView.findViewById(R.id.usercode);
            viewHolder.Tv_count = (TextView) convertView.findViewById(R.id.grabcount);
            viewHolder.Rlyt_buju = (RelativeLayout) convertView.findViewById(R.id.bufen);
            viewHolder.Btn_grab = (Button) convertView.findViewById(R.id.grab);
            viewHolder.Tv_ktime = (TextView) convertView.findViewById(R.id.ktime);
            viewHolder.Tv_dtime = (TextView) convertView.findViewById(R.id.description_time);
            viewHolder.Img_pic = (ImageView) convertView.findViewById(R.id.pic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            convertView.setTag(viewHolder);
        }

        pic = (String)listItems.get(position).get("pic");
        id = (String)listItems.get(position).get("id");
        status = (String)listItems.get(position).get("status");
        pageclass = (String)listItems.get(position).get("pageclass");

        viewHolder.Tv_goodname.setText((String)listItems.get(position).get("goodname"));
        // The price gets a fixed suffix. A missing price shows as "null" plus the suffix, because
        // string concatenation turns null into "null".
        viewHolder.Tv_price.setText((String)listItems.get(position).get("price") + "G币");
        viewHolder.Tv_count.setText((String)listItems.get(position).get("count"));
        viewHolder.Tv_name.setText((String)listItems.get(position).get("name"));
        viewHolder.Tv_code.setText((String)listItems.get(position).get("code"));
        viewHolder.Tv_usercode.setText((String)listItems.get(position).get("usercode"));
        viewHolder.Tv_ktime.setText((String)listItems.get(position).get("ktime"));

        // id and pageclass are stored on the button, not the row. The click listener therefore
        // reads the values of the item the button shows now, even after the row is recycled for
        // another position.
        viewHolder.Btn_grab.setTag(R.id.tag_first, id);
        viewHolder.Btn_grab.setTag(R.id.tag_second, pageclass);

        // Writing "3".equals keeps a null pageclass from throwing. A row whose pageclass is not 1,
        // 2 or 3 matches no branch, and its button and fields stay as they were.
        if("3".equals(viewHolder.Btn_grab.getTag(R.id.tag_second))){
            viewHolder.Btn_grab.setText("已开");
            viewHolder.Btn_grab.setBackgroundResource(R.drawable.button_radius_huise);
            viewHolder.Rlyt_buju.setVisibility(View.VISIBLE);
            viewHolder.Tv_ktime.setVisibility(View.GONE);
            viewHolder.Tv_dtime.setVisibility(View.GONE);
            viewHolder.Tv_code.setVisibility(View.VISIBLE);
            viewHolder.Tv_dcode.setVisibility(View.VISIBLE);
            viewHolder.Tv_name.setVisibility(View.VISIBLE);
            viewHolder.Tv_dname.setVisibility(View.VISIBLE);
        }else if("1".equals(viewHolder.Btn_grab.getTag(R.id.tag_second))){
            viewHolder.Btn_grab.setText("抢");
            viewHolder.Btn_grab.setBackgroundResource(R.drawable.text_radius);
            viewHolder.Rlyt_buju.setVisibility(View.GONE);
        }else if("2".equals(viewHolder.Btn_grab.getTag(R.id.tag_second))){
            viewHolder.Btn_grab.setText("已抢");
            viewHolder.Btn_grab.setBackgroundResource(R.drawable.button_radius_huise);
            viewHolder.Rlyt_buju.setVisibility(View.VISIBLE);
            viewHolder.Tv_ktime.setVisibility(View.VISIBLE);
            viewHolder.Tv_dtime.setVisibility(View.VISIBLE);
            viewHolder.Tv_code.setVisibility(View.GONE);
            viewHolder.Tv_dcode.setVisibility(View.GONE);
            viewHolder.Tv_name.setVisibility(View.GONE);
            viewHolder.Tv_dname.setVisibility(View.GONE);
        }


        viewHolder.Btn_grab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toString is called on both tags, so every row needs an id and a pageclass. BtnId
                // must be written here, before the post, because the request reads it later.
                String Btnpageclass = v.getTag(R.id.tag_second).toString();
                BtnId = v.getTag(R.id.tag_first).toString();
            if("3".equals(Btnpageclass)){
                Intent intent = new Intent(context, GrabLuckCommodityFinishActivity.class);
                intent.putExtra("id", BtnId);
                context.startActivity(intent);
            }else if("1".equals(Btnpageclass)){
                LuckUserVolleyPost();

            }else if("2".equals(Btnpageclass)){
                LuckUserVolleyPost();
            }
            }
        });

        imageLoader.displayImage(pic, viewHolder.Img_pic, options);

        // The row view carries id and status under the same keys the button uses for id and
        // pageclass, so code that reads tags must know which view it holds.
        convertView.setTag(R.id.tag_first, id);
        convertView.setTag(R.id.tag_second, status);

        return convertView;
    }

    class ViewHolder {
        public ImageView Img_pic;
        public TextView Tv_goodname;
        public TextView Tv_price;
        public TextView Tv_code;
        public TextView Tv_name;
        public TextView Tv_dcode;
        public TextView Tv_dname;
        public TextView Tv_usercode;
        public TextView Tv_dtime;
        public TextView Tv_ktime;
        public Button Btn_grab;
        public TextView Tv_count;
        public RelativeLayout Rlyt_buju;
    }

    /**
     * Sends id (from BtnId) and vid as form parameters. Volley calls getParams when it builds the
     * body, so BtnId is read at that point.
     */
    private void LuckUserVolleyPost() {

        String url = "https://api.example/index.php/Mall/getluckuser";
        //2.创建StringRequest对象，传入它流程：所需参数（请求方式。请求路径。回调接口）
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "POST请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // Result "1002" opens GrabPayResultActivity with the response's code
                            // and goodname. Result "1001" opens GrabLuckCommodityNowActivity for
                            // the clicked id. Any other result must carry an error string, which
                            // is shown as a toast. A missing key or malformed JSON ends in the
                            // catch and is only logged.
                            if (result.equals("1002")) {
                                code = jsonObject.getString("code");
                                goodname = jsonObject.getString("goodname");
                                Intent intent = new Intent(context, GrabPayResultActivity.class);
                                intent.putExtra("code", code);
                                intent.putExtra("goodname", goodname);

                                context.startActivity(intent);
                            } else if (result.equals("1001")) {
                                Intent intent = new Intent(context,GrabLuckCommodityNowActivity.class);
                                intent.putExtra("id", BtnId);
                                context.startActivity(intent);
                            } else {
                                //error
                                String error = jsonObject.getString("error");
                                ToastTool.showToast(context,error);
                            }
                        } catch (JSONException e) {
                            Log.i (TAG,"JSON解析失败");
                            e.printStackTrace();
                        }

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
                params.put("id", BtnId);
                params.put("vid", vid);

                return params;
            }
        };
        // The shared "volleyget" tag, also used by GrabRecordAdapter, lets the queue's cancelAll
        // drop all such pending requests in one call.
        stringRequest.setTag("volleyget");
        queue.add(stringRequest);
    }
}
