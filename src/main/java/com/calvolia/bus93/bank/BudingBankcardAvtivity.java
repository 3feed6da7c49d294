/*
 * Shows the user's bound bank cards in a list and lets them add, edit, confirm or delete a card.
 * onCreate builds the views and then fetches the card list with a GET request. Each JSON card
 * object becomes a map row in listItems, and the list is shown through BankAdapter. Tapping a row
 * routes on the status tag stored on the row view. Deleting first opens PayActivity, and the
 * delete POST is sent only when that screen returns the expected result code. Any screen started
 * with request code 0 or 1 triggers a full reload through update().
 */
package com.calvolia.bus93.bank;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.BankAdapter;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * vid, context, thisDialog, mRequestQueue and initDialog() are not declared here, so they come
 * from BaseActivity.
 */
public class BudingBankcardAvtivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String TAG = "BudingBankcardAvtivity";
    /**
     * Sent unchanged as the "to" query parameter on every list fetch.
     */
    private String to = "0";
    /**
     * Card id of the last tapped row; DeleteVolleyPost sends it, so it must be set in onItemClick
     * before the delete flow starts.
     */
    private String itemid;
    private TextView Tv_title;
    private ImageButton Ibtn_back;
    private RelativeLayout Rlty_add;
    /**
     * One list instance is kept for the activity's whole life; fetches append to it and update()
     * clears it, so the adapter and the list always share the same object.
     */
    private List<Map<String, Object>> listItems;
    private ListView listView;
    private String id;
    private BankAdapter bankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bound_bankcard);
        // initDialog() runs only here, while both fetch callbacks dismiss thisDialog.
        initDialog();
        initView();
        initEvent();
        // The fetch starts after initView, because the response handler writes into listItems and
        // listView.
        BankVolleyGet();
    }

    private void initView() {
        listItems =getListItems();
        listView = (ListView) findViewById(R.id.listView);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("绑定银行卡");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Rlty_add = (RelativeLayout) findViewById(R.id.add);
    }

    private void initEvent() {
        Ibtn_back.setOnClickListener(this);
        Rlty_add.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Returns a new empty list, so the list starts with no rows until the first response arrives.
     */
    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<>();
        return listItems;
    }

    /**
     * The response handler appends to listItems without clearing it, so callers that reload must
     * clear the list first (see update()). The adapter is rebuilt and reattached on every
     * successful parse.
     */
    private void BankVolleyGet() {
        String url = "https://api.shop.example/index.php/Person/getbanklist?vid=" + vid + "&to=" + to;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            // These fields belong to the anonymous listener and are overwritten for each array
            // element; only the map built in each pass keeps the values.
            String bankname;
            String bankclass;
            String banknum;
            String status;
            String banktype;
            String reject;
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String isnull = jsonObject.getString("isnull");
                    // When isnull is "2", "data" is never read, and the adapter is still attached
                    // below with whatever listItems holds, which is an empty list after update().
                    if (isnull.equals("2")) {
                        Log.i(TAG, "isnull -> " + isnull);
                    } else {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // opt(i) is cast straight to JSONObject, so each element is expected
                            // to be an object; a missing key makes getString throw and skips the
                            // adapter setup.
                            JSONObject jsonObject_date = (JSONObject) jsonArray.opt(i);
                            // The activity field id ends up holding the last card's id after the
                            // loop.
                            id = jsonObject_date.getString("id");
                            bankname = jsonObject_date.getString("bankname");
                            bankclass = jsonObject_date.getString("bankclass");
                            banknum = jsonObject_date.getString("banknum");
                            status = jsonObject_date.getString("status");
                            banktype = jsonObject_date.getString("banktype");
                            reject = jsonObject_date.getString("reject");
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id);
                            map.put("bankname", bankname);
                            map.put("bankclass", bankclass);
                            map.put("banknum", banknum);
                            map.put("status", status);
                            map.put("banktype", banktype);
                            map.put("reject", reject);
                            listItems.add(map);
                        }
                    }
                    bankAdapter = new BankAdapter(context, listItems);
                    listView.setAdapter(bankAdapter);

                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 ->" + response);
                    e.printStackTrace();
                }
                // Runs after both parse success and parse failure, so the dialog is closed either
                // way.
                thisDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                thisDialog.dismiss();
            }
        });
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    private void DeleteVolleyPost() {
        String url = "https://api.shop.example/index.php/Person/delbankdata";
        // Success code "1001" reloads the list; "1002" only shows a toast. Any other code and
        // network errors give no user feedback.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "POST请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("1001")) {
                        ToastTool.showToast(getApplicationContext(), "删除成功");
                        update();
                    } else if (result.equals("1002")) {
                        ToastTool.showToast(getApplicationContext(), "删除失败");
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> ");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("id", itemid);
                return map;
            }
        };
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Status and id come from view tags on the row, not from the adapter data. Status "1" and
        // "4" both start the delete flow, "2" opens BankcardEditActivity and "3" opens
        // BankConfirmPopWindow. Other values do nothing.
        String mStatus = (String) view.getTag(R.id.tag_second);
        itemid = (String) view.getTag(R.id.tag_first);
        if (mStatus.equals("1")) {
            ShowDeleteDialog();
        } else if (mStatus.equals("2")) {
            Intent intent = new Intent(this, BankcardEditActivity.class);
            intent.putExtra("id", itemid);
            startActivityForResult(intent, 0);
        } else if (mStatus.equals("3")) {
            Intent intent = new Intent(this, BankConfirmPopWindow.class);
            intent.putExtra("id", itemid);
            startActivityForResult(intent, 0);
        } else if (mStatus.equals("4")) {
            ShowDeleteDialog();
        }
    }

    private void ShowDeleteDialog() {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("删除银行卡")
                .setContentText("确定删除该银行卡？")
                .setCancelText("取消")
                .setConfirmText("确定")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Confirming does not delete directly; it opens PayActivity with request
                        // code 3, and onActivityResult decides whether to send the delete.
                        Intent intent = new Intent(context, PayActivity.class);
                        startActivityForResult(intent, 3);
                        sDialog.dismiss();
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0 and 1 reload regardless of resultCode, so returning from add, edit or
        // confirm always refreshes the list.
        if(requestCode==0) {
            update();
        }
        if(requestCode==1) {
            update();
        }
        if (requestCode == 3) {
            // The delete POST is sent only for this exact result code; any other result from
            // PayActivity leaves the card in place.
            if(resultCode==3700449) {
                DeleteVolleyPost();
            }
        }
    }

    private void update() {
        // Clearing before the fetch stops rows from being duplicated, because BankVolleyGet
        // appends. notifyDataSetChanged empties the visible list right away, and the null check
        // covers a reload that runs before the first response has created the adapter.
        listItems.clear();
        if (bankAdapter != null) {
            bankAdapter.notifyDataSetChanged();
        }
        BankVolleyGet();
    }

    @Override
    public void onClick(View v) {
        // Clicks are acted on only when ClickFilter.isFastClick() returns false.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.add:
                    Intent intent = new Intent(this, BudingBankcardInputActivity.class);
                    // Started with request code 0, so the list reloads when the input screen
                    // closes.
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    }
}
