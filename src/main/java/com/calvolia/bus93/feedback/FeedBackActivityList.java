/*
 * Shows the user's feedback tickets, fetched from the helplist endpoint with the current vid.
 * Tapping a ticket opens FeedBackChatActivity for it, and the feedback button opens the category
 * picker for a new ticket. The fetch runs in onCreate and again in onResume, so the list refreshes
 * when the user comes back from either screen. The success callback clears and refills list and
 * statuslist in the same order, so one row position indexes both lists. Button taps go through
 * ClickFilter so that rapid repeats are ignored.
 */
package com.calvolia.bus93.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivityList extends BaseActivity implements OnClickListener{

    private Button Btn_feedback;
    private ListView listView;
    private List<FeedBack_list_item> list = new ArrayList<FeedBack_list_item>();
    /**
     * Holds the same status values as the entries of list, at the same index, and is read when a
     * row is tapped.
     */
    private List<Integer> statuslist = new ArrayList<Integer>();
    public int feedback_activity_id;
    /**
     * Sent as the to query parameter. It is static, so every instance shares it, and no shown code
     * changes it from 0.
     */
    private static int to = 0;
    private ImageButton ImgBtn_back;
    private TextView Tv_top_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉应用程序的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedbacklist);
        // Runs before the first fetch because every callback dismisses thisDialog.
        initDialog();
        listView = (ListView) findViewById(R.id.feedback_listview);
        Btn_feedback = (Button)findViewById(R.id.btn_feedback);
        ImgBtn_back = (ImageButton)findViewById(R.id.back);
        Tv_top_title = (TextView)findViewById(R.id.title);
        Tv_top_title.setText("反馈列表");
        getfeedback_list();
        Btn_feedback.setOnClickListener(this);
        ImgBtn_back.setOnClickListener(this);
        //监听点击事件，跳转至FeedBackChatActivity页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int FeedBackID = list.get(position).id;
                int FeedBackType = list.get(position).helpclass;
                String feedback_type = "其他问题";
                // Maps helpclass 1–5 to the category label. For example, 3 gives the
                // exchange-problem label, and any unknown code keeps the other-problems default.
                switch (FeedBackType){
                    case 1:
                        feedback_type = "账号问题";
                        break ;
                    case 2:
                        feedback_type = "数据问题";
                        break ;
                    case 3:
                        feedback_type = "兑换问题";
                        break ;
                    case 4:
                        feedback_type = "产品建议";
                        break ;
                    case 5:
                        feedback_type = "其他问题";
                        break;
                    default:
                        break ;
                }
                Intent intent = new Intent(getApplicationContext(),FeedBackChatActivity.class);
                Bundle bundle = new Bundle();
                // have=true, FeedBackID and the status tell the chat screen this is an existing
                // ticket. The picker screen sends only feedback_type.
                bundle.putBoolean("have", true);
                bundle.putInt("FeedBackID", FeedBackID);
                bundle.putString("feedback_type", feedback_type);
                bundle.putInt("FeedBack_status",statuslist.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getfeedback_list();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 获取反馈列表
     */
    private void getfeedback_list() {
        String vid = MyDate.getMyVid();
        // The vid from MyDate and the static to value are appended as query parameters.
        String feedback_list_url = "https://api.example/index.php/Help/helplist?vid="+vid+"&to="+to;
        BaseVolleyRequest.RequestGet(getApplicationContext(), feedback_list_url, "FeedBack_list_get", new BaseVolleyInterFace(this, BaseVolleyInterFace.mListener, BaseVolleyInterFace.mErrorListener) {
            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    // Both lists are emptied before the refill, so old rows cannot stay behind and
                    // the two lists stay aligned by index.
                    list.removeAll(list);
                    statuslist.clear();
                    // Each element of data must carry helpclass, status, title and id. A missing
                    // key throws JSONException, which stops the loop, leaves the lists partly
                    // filled and skips creating a new adapter.
                    JSONArray jsonArray = result.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int helpclass = jsonObject.getInt("helpclass");
                        int status = jsonObject.getInt("status");
                        String title = jsonObject.getString("title");
                        int FeedBackItemID = jsonObject.getInt("id");
                        FeedBack_list_item fli = new FeedBack_list_item(helpclass,title,status,FeedBackItemID);
                        statuslist.add(status);
                        list.add(fli);
                    }
                    thisDialog.dismiss();
                    // A new adapter is built on every successful fetch, over the same list
                    // instance.
                    listView.setAdapter(new FeedBackListAdapter(list, getApplicationContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    thisDialog.dismiss();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                thisDialog.dismiss();
                // A failed request only shows a toast asking the user to check the network, and
                // the current list stays as it is.
                ToastTool.showToast(context, "请检查您的网络状况");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(! ClickFilter.isFastClick()) {
            switch (v.getId()) {
                //跳转至选择页面
                case R.id.btn_feedback:
                    Intent intent = new Intent(FeedBackActivityList.this, FeedBackActivitySelect.class);
                    startActivity(intent);
                    break;
                case R.id.back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
