/*
 * Lets the user choose the category of a new feedback ticket. Each of the five rows opens
 * FeedBackChatActivity with only a feedback_type label in the extras, and back finishes the
 * screen. The labels are the same strings FeedBackActivityList derives from helpclass 1–5: account
 * problem, data problem, exchange problem, product suggestion and other problems. Because of that,
 * the chat screen receives matching types for new and existing tickets. No FeedBackID or have flag
 * is sent, which is how a new ticket differs from a tapped one.
 */
package com.calvolia.bus93.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseActivity;

public class FeedBackActivitySelect extends BaseActivity implements View.OnClickListener{
    private LinearLayout Lv_account_problem,Lv_data_problem,Lv_exchange_problem,Lv_product_problem,Lv_other_problem;
    private ImageButton Btn_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_select);
        initview();
    }

    /**
     * Looks up the five category rows and the back button, then routes all their clicks to
     * onClick.
     */
    private void initview(){
        Lv_account_problem = (LinearLayout)findViewById(R.id.lv_account_problem);
        Lv_data_problem = (LinearLayout)findViewById(R.id.lv_data_problem);
        Lv_exchange_problem = (LinearLayout)findViewById(R.id.lv_exchange_problem);
        Lv_product_problem = (LinearLayout)findViewById(R.id.lv_product_problem);
        Lv_other_problem = (LinearLayout)findViewById(R.id.Lv_other_problem);
        Btn_back = (ImageButton)findViewById(R.id.back);
        Lv_account_problem.setOnClickListener(this);
        Lv_data_problem.setOnClickListener(this);
        Lv_exchange_problem.setOnClickListener(this);
        Lv_product_problem.setOnClickListener(this);
        Lv_other_problem.setOnClickListener(this);
        Btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so a double tap cannot open two chat screens.
        if(! ClickFilter.isFastClick()) {
            switch (v.getId()) {
                // Each case sends the same label that FeedBackActivityList uses for the matching
                // helpclass code, from 1 for account problems to 5 for other problems.
                case R.id.lv_account_problem:
                    Intent intent1 = new Intent(FeedBackActivitySelect.this, FeedBackChatActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("feedback_type", "账号问题");
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                    break;
                case R.id.lv_data_problem:
                    Intent intent2 = new Intent(FeedBackActivitySelect.this, FeedBackChatActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("feedback_type", "数据问题");
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                    break;
                case R.id.lv_exchange_problem:
                    Intent intent3 = new Intent(FeedBackActivitySelect.this, FeedBackChatActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("feedback_type", "兑换问题");
                    intent3.putExtras(bundle3);
                    startActivity(intent3);
                    break;
                case R.id.lv_product_problem:
                    Intent intent4 = new Intent(FeedBackActivitySelect.this, FeedBackChatActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("feedback_type", "产品建议");
                    intent4.putExtras(bundle4);
                    startActivity(intent4);
                    break;
                case R.id.Lv_other_problem:
                    Intent intent5 = new Intent(FeedBackActivitySelect.this, FeedBackChatActivity.class);
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("feedback_type", "其他问题");
                    intent5.putExtras(bundle5);
                    startActivity(intent5);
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
