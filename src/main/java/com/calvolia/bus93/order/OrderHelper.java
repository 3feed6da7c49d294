/*
 * Runs the buttons shown on an order. Some only open another screen with the order id as an extra;
 * the rest post vid and orderid to an Order endpoint. Actions that change an order pass through
 * confirm, which asks first and posts only when the user taps 确定. On a 1001 result it toasts the
 * server text and broadcasts. Checking the refusal reason posts directly and only shows a dialog.
 * All posts go through orderPost, so the URL base, parameters and tag are set in one place.
 */
package com.calvolia.bus93.order;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.PayPopWindowsActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单按钮的操作（订单列表和订单详情共用）。改变订单的操作成功后发送 "order" 广播，
 * 订单各页卡随之刷新，订单详情随之关闭。
 */
public class OrderHelper {
    private static final String TAG = "OrderHelper";
    /**
     * Receivers must register for exactly this action string to learn that an order changed.
     */
    private static final String BROADCAST_ACTION = "order";

    // 付款
    public void onPay(Context context, String orderid) {
        // The extra key here is lowercase orderid. Each target screen reads its own key, so these
        // names must match what the receivers read.
        Intent intent = new Intent(context, PayPopWindowsActivity.class);
        intent.putExtra("orderid", orderid);
        context.startActivity(intent);
    }

    // 取消订单
    public void CancelOrder(Context context, String vid, String orderid, RequestQueue queue) {
        confirm(context, "取消订单", "确定取消该订单？", "Order/cancelorder", vid, orderid, queue);
    }

    // 确认收货
    public void onReceipt(Context context, String vid, String orderid, RequestQueue queue) {
        confirm(context, "确认收货", "确定已收到商品？", "Order/confirmreceipt", vid, orderid, queue);
    }

    // 退款/退货申请
    public void onApply(Context context, String vid, String orderid, RequestQueue queue) {
        confirm(context, "退款/退货申请", "确定申请退款/退货？", "Order/applyrefund", vid, orderid, queue);
    }

    // 取消退款/退货申请
    public void onCancelApply(Context context, String vid, String orderid, RequestQueue queue) {
        confirm(context, "退款/退货申请取消", "确定取消退款/退货申请？", "Order/cancelrefund", vid, orderid, queue);
    }

    // 填写退货运单号
    public void onWrite(Context context, String orderid) {
        Intent intent = new Intent(context, OrderWriteActivity.class);
        // Written with a capital O as Orderid, unlike onPay, so OrderWriteActivity must read this
        // spelling.
        intent.putExtra("Orderid", orderid);
        context.startActivity(intent);
    }

    // 查看物流
    public void Logistics(Context context, String orderid) {
        Intent intent = new Intent(context, OrderLogisticsDetailsActivity.class);
        // OrderLogisticsDetailsActivity reads this same key, id.
        intent.putExtra("id", orderid);
        context.startActivity(intent);
    }

    // 查看退款/退货申请被驳回的原因
    public void SeeVolleyPost(final Context context, String vid, String orderid, RequestQueue queue) {
        // Read-only request: it has no confirmation dialog and sends no broadcast, since nothing
        // about the order changes.
        queue.add(orderPost("Order/getrefusedata", vid, orderid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "POST请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException if result is absent; that lands in the catch
                    // and is only logged.
                    if (jsonObject.getString("result").equals("1001")) {
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("退款/退货申请驳回")
                                .setContentText(jsonObject.getString("returntext"))
                                .setConfirmText("确定")
                                .show();
                    } else {
                        // Any code other than 1001 shows the server's errortext.
                        ToastTool.showToast(context, jsonObject.getString("errortext"));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
            }
        }));
    }

    // 先确认，再提交改变订单的操作
    private void confirm(final Context context, String title, String text, final String action,
            final String vid, final String orderid, final RequestQueue queue) {
        // Nothing is sent until the user confirms; cancel only closes the dialog.
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(text)
                .setCancelText("取消")
                .setConfirmText("确定")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The dialog is closed before the request is queued, so the user sees no
                        // progress while it runs.
                        sDialog.dismiss();
                        queue.add(orderPost(action, vid, orderid, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i(TAG, "POST请求成功 -> " + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Only a 1001 result broadcasts; failures and unparsable
                                    // replies leave the listeners untouched.
                                    if (jsonObject.getString("result").equals("1001")) {
                                        ToastTool.showToast(context, jsonObject.getString("returntext"));
                                        context.sendBroadcast(new Intent(BROADCAST_ACTION));
                                    } else {
                                        ToastTool.showToast(context, jsonObject.getString("errortext"));
                                    }
                                } catch (JSONException e) {
                                    Log.i(TAG, "JSON解析失败 -> " + response);
                                    e.printStackTrace();
                                }
                            }
                        }));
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

    // POST {vid, orderid} 到 Order/...
    private StringRequest orderPost(String action, final String vid, final String orderid,
            Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/index.php/" + action, listener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only logged; the user gets no toast.
                        Log.i(TAG, "POST请求失败 -> " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body and sends vid and orderid
                // form-encoded.
                Map<String, String> params = new HashMap<String, String>();
                params.put("vid", vid);
                params.put("orderid", orderid);
                return params;
            }
        };
        // The tag lets a caller cancel these posts together through the queue.
        request.setTag("volleypost");
        return request;
    }
}
