/*
 * Shows the personal-center tab of the main screen: it loads the user's profile and order counters
 * with one Volley POST and fills the header, badges and counters from the JSON reply.
 * onActivityCreated finds the views through the host activity, wires click handling, then sends
 * the first request, and pulling the scroll view down resends the same request. A scroll listener
 * fades the title bar in over the first 130dp of scrolling. Most rows open other screens, while
 * the live-address row and the auth row each send their own POST whose reply decides what happens
 * next. Every request goes through the inherited mRequestQueue and carries the inherited vid.
 */
package com.calvolia.bus93.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.address.AddressActivity;
import com.calvolia.bus93.bank.BudingBankcardAvtivity;
import com.calvolia.bus93.collection.CollectionActivity;
import com.calvolia.bus93.feedback.BaseDisplayUtils;
import com.calvolia.bus93.feedback.FeedBackActivityList;
import com.calvolia.bus93.grab.GrabRecordActivity;
import com.calvolia.bus93.main.BaseFragment;
import com.calvolia.bus93.news.NewsActivity;
import com.calvolia.bus93.order.OrderTabActivity;
import com.calvolia.bus93.set.SystemSettingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.padant.liveselect.LiveAddressSelect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面中个人中心模块
 *
 */
public class PersonFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "PersonFragment";
    /**
     * Pull-to-refresh wrapper around the page; its inner scrollView drives the title-bar fade, and
     * onRefreshComplete must be called after each reload so the pull indicator stops.
     */
    private PullToRefreshScrollView mainView;
    private ImageView img_person, Img_auth;
    //待付款,待发货,待收货,退款
    private Button Btn_paid, Btn_deliver_goods, Btn_harvest, Btn_refund;
    /**
     * Rlyt_personBar is the title bar whose background and alpha follow the scroll position; the
     * llyt_ rows hold the four order badges and are the click targets for the filtered order
     * lists.
     */
    private RelativeLayout llyt_paid, llyt_refund, llyt_deliver_goods, llyt_harvest, Rlyt_personBar;
    private RelativeLayout Rlyt_personal_info, Rlyt_all_orders, Rlyt_building_setting, Rlyt_buding_bankcard, Rlyt_address,
            Rlyt_live, Rlyt_feedback, Rlyt_collection, Rlyt_Voucher, Rlyt_grab, Rlyt_auth;
    private TextView tv_person_name, Tv_live, Tv_bank_number, Tv_voucher_num, Tv_collection_number,
            Tv_title;
    private ImageButton Ibtn_system_settings, Ibtn_usernews;
    /**
     * Scroll distance in pixels over which the title bar fades in; set once in initView from
     * 130dp, so its pixel value depends on the screen density.
     */
    float heightpx;
    /**
     * Written by the confirm handler of selectLive and read later by LiveAddVolleyPost.getParams,
     * so it must be set before that request is queued.
     */
    private String liveaddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initView does not search this view but looks up ids through
        // the host activity, which only works once the view has been attached.
        View view = inflater.inflate(R.layout.personal, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must be found before initEvent attaches listeners to them, and
        // options must exist before any reply from PersonVolleyPost reaches displayImage.
        initView();
        initEvent();
        initDialog();
        InitImageLoader();
        PersonVolleyPost();
    }

    @Override
    protected void InitImageLoader() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions
                .Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
    }

    private void initView() {
        // Every lookup goes through getActivity(), so this runs from onActivityCreated, when the
        // fragment's layout is already part of the activity's view tree.
        mainView = (PullToRefreshScrollView) getActivity().findViewById(R.id.personal_mainView);
        Rlyt_personal_info = (RelativeLayout) getActivity().findViewById(R.id.personal_info);
        Rlyt_all_orders = (RelativeLayout) getActivity().findViewById(R.id.all_orders);
        Rlyt_building_setting = (RelativeLayout) getActivity().findViewById(R.id.building_setting);
        Rlyt_buding_bankcard = (RelativeLayout) getActivity().findViewById(R.id.rlyt_buding_bankcard_person);
        Rlyt_address = (RelativeLayout) getActivity().findViewById(R.id.rlyt_address);
        Rlyt_live = (RelativeLayout) getActivity().findViewById(R.id.rlyt_liveaddress);
        Ibtn_system_settings = (ImageButton) getActivity().findViewById(R.id.system_settings);
        Rlyt_feedback = (RelativeLayout) getActivity().findViewById(R.id.feedback);
        Rlyt_collection = (RelativeLayout) getActivity().findViewById(R.id.collection);
        Rlyt_Voucher = (RelativeLayout) getActivity().findViewById(R.id.rlyt_Voucher_person);
        Rlyt_grab = (RelativeLayout) getActivity().findViewById(R.id.rlyt_grab);
        Rlyt_auth = (RelativeLayout) getActivity().findViewById(R.id.auth);
        llyt_paid = (RelativeLayout) getActivity().findViewById(R.id.paid);
        llyt_deliver_goods = (RelativeLayout) getActivity().findViewById(R.id.deliver_goods);
        llyt_harvest = (RelativeLayout) getActivity().findViewById(R.id.harvest);
        llyt_refund = (RelativeLayout) getActivity().findViewById(R.id.refund);
        Btn_paid = (Button) getActivity().findViewById(R.id.paidnum);
        Btn_deliver_goods = (Button) getActivity().findViewById(R.id.deliver_goodsnum);
        Btn_harvest = (Button) getActivity().findViewById(R.id.harvestnum);
        Btn_refund = (Button) getActivity().findViewById(R.id.refundnum);
        tv_person_name = (TextView) getActivity().findViewById(R.id.person_name);
        Tv_live = (TextView) getActivity().findViewById(R.id.liveaddress);
        img_person = (ImageView) getActivity().findViewById(R.id.img_person);
        Tv_bank_number = (TextView) getActivity().findViewById(R.id.bank_number);
        Tv_voucher_num = (TextView) getActivity().findViewById(R.id.voucher_num);
        Tv_collection_number = (TextView) getActivity().findViewById(R.id.collection_number);
        Ibtn_usernews = (ImageButton) getActivity().findViewById(R.id.usernews);
        Img_auth = (ImageView) getActivity().findViewById(R.id.img_auth);
        Rlyt_personBar = (RelativeLayout) getActivity().findViewById(R.id.person_main);
        Tv_title = (TextView) getActivity().findViewById(R.id.personaltitle);

        heightpx = BaseDisplayUtils.dp2px(getActivity(), 130.0F);//返回像素值  130dp

        // Only pulling down from the top triggers a refresh; the listener below just calls
        // update(), which reissues the same profile request.
        mainView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //刷新监听
        mainView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                update();
            }
        });

        mainView.scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(PullToRefreshScrollView.InternalScrollViewSDK9 scrollView, int x, int y, int oldx, int oldy) {
                // Example with heightpx = 260 (130dp at density 2): y = 52 gives alpha 0.2, white
                // title, plain icons and bar alpha 0.2; y = 130 gives 0.5, red title and red
                // icons; y = 156 gives 0.6, so the alpha is raised to 0.99; y of 260 or more only
                // sets alpha 1.
                if (y < heightpx) {
                    if (y == 0) {
                        // At the very top the bar background is cleared, but the title text, its
                        // color and the icons keep whatever the last scroll event set.
                        Rlyt_personBar.setBackgroundResource(0);
                    } else {
                        Tv_title.setText("个人中心");
                        Rlyt_personBar.setBackgroundColor(Color.WHITE);
                        // y is an int and heightpx a float, so this is float division giving a
                        // fraction from just above 0 up to just under 1 within this branch.
                        float alpha = y / heightpx;
                        if (alpha > 0.3) {
                            Ibtn_system_settings.setBackgroundResource(R.drawable.iconfont_shezhired);//set
                            Ibtn_usernews.setBackgroundResource(R.drawable.iconfont_xiaoxired);//消息
                            Tv_title.setTextColor(Color.RED);//title

                            Rlyt_personBar.setAlpha(alpha);//滑动渐变
                            // Above half of the fade distance the bar jumps to near full opacity
                            // instead of following the scroll.
                            if (alpha > 0.5) {
                                Rlyt_personBar.setAlpha(0.99f);
                            }
                        } else {
                            Tv_title.setTextColor(Color.WHITE);
                            Ibtn_system_settings.setBackgroundResource(R.drawable.iconfont_xitongshezhi);
                            Ibtn_usernews.setBackgroundResource(R.drawable.iconfont_xiaoxi);
                            Rlyt_personBar.setAlpha(alpha);
                        }
                    }
                } else {
                    // Past the fade distance only the alpha changes; colors and icons stay as they
                    // were set by the last event inside the range.
                    Rlyt_personBar.setAlpha(1f);

                }
            }
        });
    }

    private void initEvent() {
        // Every row and button shares this fragment as its listener; onClick tells them apart by
        // view id.
        Rlyt_live.setOnClickListener(this);
        Ibtn_usernews.setOnClickListener(this);
        Rlyt_collection.setOnClickListener(this);
        Rlyt_Voucher.setOnClickListener(this);
        Rlyt_personal_info.setOnClickListener(this);
        Rlyt_all_orders.setOnClickListener(this);
        Rlyt_building_setting.setOnClickListener(this);
        Rlyt_auth.setOnClickListener(this);
        Rlyt_grab.setOnClickListener(this);
        Rlyt_buding_bankcard.setOnClickListener(this);
        Rlyt_address.setOnClickListener(this);
        Ibtn_system_settings.setOnClickListener(this);
        Rlyt_feedback.setOnClickListener(this);
        llyt_refund.setOnClickListener(this);
        llyt_paid.setOnClickListener(this);
        llyt_deliver_goods.setOnClickListener(this);
        llyt_harvest.setOnClickListener(this);
    }

    /**
     * Loads the personal-center data; used for the first load, for pull-to-refresh and, through
     * update(), to restore the screen after a failed live-address change.
     */
    private void PersonVolleyPost() {

        String url = "https://api.example/index.php/Person/index";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "post请求成功 -> " + response);
                try {

                    // Called before parsing so the pull indicator stops even when the JSON turns
                    // out to be malformed.
                    mainView.onRefreshComplete();

                    JSONObject jsonObject = new JSONObject(response);
                    /**
                     * 服务器返回信息
                     */
                    String username = jsonObject.getString("username");

                /*进行实名验证*/
                    String isauth = jsonObject.getString("isauth");
                    // Stored through MyDate before the branch, so it is saved even when a later
                    // key is missing.
                    MyDate.setIsauth(isauth);
                    // Only the exact string "1" hides the auth image; any other value shows the
                    // icon and also requires a truename key, whose absence aborts the rest of the
                    // parsing.
                    if (isauth.equals("1")) {
                        Img_auth.setVisibility(View.INVISIBLE);

                    } else {
                        Img_auth.setBackgroundResource(R.drawable.icon_renzheng);
                        //真实姓名
                        String truename = jsonObject.getString("truename");
                        MyDate.setTruename(truename);

                    }

                    String address = jsonObject.getString("address");
                    String logo = jsonObject.getString("logo");
                    /**
                     * 待付款信息提示
                     */
                    String tobepaid = jsonObject.getString("tobepaid");
                    // Each badge is shown only when its count string is not exactly "0"; the text
                    // is shown as received without checking that it is a number. INVISIBLE keeps
                    // the badge's space in the layout.
                    if (!tobepaid.equals("0")) {
                        Btn_paid.setText(tobepaid);
                        Btn_paid.setVisibility(View.VISIBLE);
                    } else {
                        Btn_paid.setVisibility(View.INVISIBLE);
                    }

                    /**
                     * 待发货信息提示
                     */
                    String tobeshipped = jsonObject.getString("tobeshipped");
                    if (!tobeshipped.equals("0")) {
                        Btn_deliver_goods.setText(tobeshipped);
                        Btn_deliver_goods.setVisibility(View.VISIBLE);
                    } else {
                        Btn_deliver_goods.setVisibility(View.INVISIBLE);
                    }

                    /**
                     * 待收货信息提示
                     */
                    String tobereceived = jsonObject.getString("tobereceived");
                    if (!tobereceived.equals("0")) {
                        Btn_harvest.setText(tobereceived);
                        Btn_harvest.setVisibility(View.VISIBLE);
                    } else {
                        Btn_harvest.setVisibility(View.INVISIBLE);
                    }

                    /**
                     * 退款信息提示
                     */
                    String tobereturn = jsonObject.getString("tobereturn");
                    if (!tobereturn.equals("0")) {
                        Btn_refund.setText(tobereturn);
                        Btn_refund.setVisibility(View.VISIBLE);
                    } else {
                        Btn_refund.setVisibility(View.INVISIBLE);
                    }

                    /**银行卡的个数*/
                    String bankcount = jsonObject.getString("bankcount");

                    /**优惠券的数量*/
                    String voucher_num = jsonObject.getString("vouchercount");
                    Tv_voucher_num.setText(voucher_num);

                    /**收藏数量*/
                    String collection_number = jsonObject.getString("favoritescount");
                    Tv_collection_number.setText(collection_number);


                    Tv_live.setText(address);
                    tv_person_name.setText(username);
                    Tv_bank_number.setText(bankcount);
                    // Loads the avatar URL asynchronously with the rounded options from
                    // InitImageLoader, after all text fields are set.
                    imageLoader.displayImage(logo, img_person, options);


                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败" + response);
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the dialog is dismissed whether or not parsing
                // succeeded.
                thisDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                // On a network or server error the refresh indicator and dialog are cleared the
                // same way as on success, and the old values stay on screen.
                mainView.onRefreshComplete();
                thisDialog.dismiss();
                ToastTool.showToast(context, "请检查您的网络状况");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                return map;
            }
        };
        // All requests in this fragment share this tag, so they can be cancelled together on the
        // queue.
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);

    }

    /**
     * Reload entry point for the refresh listener and the live-address callbacks; it resends the
     * full profile request.
     */
    private void update() {
        PersonVolleyPost();
    }

    private void selectLive() {
        // Uses the SweetAlertDialog type with value 8; confirming takes the province, city and
        // district currently held in LiveAddressSelect's static fields.
        final SweetAlertDialog sd = new SweetAlertDialog(context, 8);
        sd.setConfirmText("确定");
        sd.setCancelText("取消");
        sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Example: province P, city C and district D give "P,C,D". The text is shown right
                // away and stays only if the server accepts it.
                liveaddress = LiveAddressSelect.mCurrentProviceName + "," + LiveAddressSelect.mCurrentCityName + "," + LiveAddressSelect.mCurrentDistrictName;

                Tv_live.setText(liveaddress);
                // liveaddress is set above before the request is queued, because getParams reads
                // the field when the request is sent.
                LiveAddVolleyPost();
                sd.dismiss();
            }
        });
        sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sd.dismiss();
            }
        });
        sd.show();
    }

    /**
     * Saves the chosen live address for the current vid; on success nothing else happens, since
     * the new text is already shown.
     */
    private void LiveAddVolleyPost() {
        String url = "https://api.example/index.php/Home/address_add";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "POST请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any result other than "1001" shows the server's errortext and reloads the
                    // profile, which puts the stored address back into Tv_live.
                    if (!jsonObject.getString("result").equals("1001")) {
                        ToastTool.showToast(context, jsonObject.getString("errortext"));
                        update();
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
                ToastTool.showToast(context, "请检查您的网络状况");
                // A network failure also reloads, so the screen is not left showing an address the
                // server never saved.
                update();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("address", liveaddress);
                return map;
            }
        };
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);

    }

    /**
     * Asks the server about the user's verification state and routes on the result code: "1001"
     * opens AuthCompanyActivity, "1003" only shows the error text, and "1004" shows the error and
     * then opens the person or company screen depending on type.
     */
    private void AuthVolleyPost() {
        String url = "https://api.example/index.php/Auth/validate";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "post请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // The checks are separate ifs, but result holds one value, so at most one
                    // branch runs; any other code does nothing except dismiss the dialog.
                    if (result.equals("1001")) {
                        Intent intent = new Intent(context, AuthCompanyActivity.class);
                        startActivity(intent);
                    }
                    if (result.equals("1003")) {
                        String error = jsonObject.getString("error");
                        ToastTool.showToast(context, error);
                    }
                    if (result.equals("1004")) {
                        String error = jsonObject.getString("error");
                        String type = jsonObject.getString("type");
                        ToastTool.showToast(context, error);
                        // Only type "2" leads to AuthNowPersonActivity; every other type value,
                        // including an unexpected one, leads to AuthNowCompanyActivity.
                        if (type.equals("2")) {
                            Intent intent = new Intent(context, AuthNowPersonActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, AuthNowCompanyActivity.class);
                            startActivity(intent);
                        }

                    }
                    // Inside the try, so a reply that fails to parse leaves the dialog open; the
                    // error listener below does not dismiss it either.
                    thisDialog.dismiss();
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败" + response);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                ToastTool.showToast(context, "请检查您的网络状况");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                return map;
            }
        };
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Taps are handled only when ClickFilter.isFastClick returns false, so quick repeated taps
        // cannot open the same screen twice.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.collection:
                    Intent intent_collection = new Intent(context, CollectionActivity.class);
                    startActivity(intent_collection);
                    break;
                case R.id.feedback:
                    Intent intent_feedback = new Intent(context, FeedBackActivityList.class);
                    startActivity(intent_feedback);
                    break;
                case R.id.personal_info:
                    Intent intent_personal_info = new Intent(context, PersonInfoActivity.class);
                    startActivity(intent_personal_info);
                    break;
                case R.id.refund:
                    //4
                    Intent intent_refund = new Intent(context, OrderTabActivity.class);
                    // The tab index is passed as a String under the key "postion"; the key and the
                    // string type must match what OrderTabActivity reads: 0 all orders, 1 paid, 2
                    // deliver goods, 3 harvest, 4 refund, following the comments on each case.
                    intent_refund.putExtra("postion", "4");
                    startActivity(intent_refund);
                    break;
                case R.id.paid:
                    //1
                    Intent intent_paid = new Intent(context, OrderTabActivity.class);
                    intent_paid.putExtra("postion", "1");
                    startActivity(intent_paid);
                    break;
                case R.id.deliver_goods:
                    //2
                    Intent intent_deliver_goods = new Intent(context, OrderTabActivity.class);
                    intent_deliver_goods.putExtra("postion", "2");
                    startActivity(intent_deliver_goods);
                    break;
                case R.id.harvest:
                    //3
                    Intent intent_harvest = new Intent(context, OrderTabActivity.class);
                    intent_harvest.putExtra("postion", "3");
                    startActivity(intent_harvest);
                    break;
                case R.id.rlyt_Voucher_person:
                    Intent intent_Voucher = new Intent(context, VoucherActivity.class);
                    startActivity(intent_Voucher);
                    break;
                case R.id.rlyt_buding_bankcard_person:
                    Intent intent_buding_bankcard = new Intent(context, BudingBankcardAvtivity.class);
                    startActivity(intent_buding_bankcard);
                    break;
                case R.id.all_orders:
                    //0
                    Intent intent_all_orders = new Intent(context, OrderTabActivity.class);
                    intent_all_orders.putExtra("postion", "0");
                    startActivity(intent_all_orders);
                    break;
                case R.id.rlyt_grab:
                    Intent intent_grab = new Intent(context, GrabRecordActivity.class);
                    startActivity(intent_grab);
                    break;
                case R.id.building_setting:
                    Intent intent_building_setting = new Intent(context, BudingSettingActivity.class);
                    startActivity(intent_building_setting);
                    break;
                case R.id.rlyt_liveaddress:
                    // The live-address row opens a picker dialog instead of a screen; the save
                    // request is sent only when the user confirms.
                    selectLive();
                    break;
                case R.id.rlyt_address:
                    Intent intent_address = new Intent(context, AddressActivity.class);
                    startActivity(intent_address);
                    break;

                case R.id.auth:
                    // The auth row goes through the server first; which verification screen opens,
                    // if any, depends on the reply.
                    AuthVolleyPost();
                    break;
                case R.id.system_settings:
                    Intent intent_system_settings = new Intent(context, SystemSettingActivity.class);
                    startActivity(intent_system_settings);
                    break;
                case R.id.usernews:
                    // Unlike the other cases this builds the Intent from getActivity() rather than
                    // the inherited context.
                    Intent intent_usernews=new Intent(getActivity(), NewsActivity.class);
                    startActivity(intent_usernews);
                    break;
                default:
                    break;
            }
        }

    }

}
