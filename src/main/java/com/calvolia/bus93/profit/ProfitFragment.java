/*
 * Shows a wallet tab whose layout is inflated in onCreateView, while its views are looked up,
 * wired and filled once the host activity exists. initView must run before initEvent and
 * ProfitVolleyGet, because both use the fields it assigns. A Volley GET returns JSON whose four
 * string fields fill the balance, profit, traffic and cpsdata TextViews, and the same request runs
 * again on each pull-to-refresh. Scrolling fades the title bar in, and row taps either open other
 * activities or switch the host's tab.
 */
package com.calvolia.bus93.profit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.feedback.BaseDisplayUtils;
import com.calvolia.bus93.find.FindActivity;
import com.calvolia.bus93.main.BaseFragment;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.news.NewsActivity;
import com.calvolia.bus93.person.TrafficActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.ScrollViewListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every registered row and the news button, told apart by view id.
 */
public class ProfitFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "ProfitFragment";
    private PullToRefreshScrollView mainView;
    private TextView Tv_title;
    private RelativeLayout Rlyt_profitbar;
    /**
     * Scroll distance in pixels over which the title bar fades in, set in initView from 100 dp.
     */
    private float heightpx;
    private TextView Tv_balance, Tv_profit, Tv_traffic, Tv_cpsdata;
    private ImageButton Ibtn_news;
    private RelativeLayout Rlyt_income, Rlyt_use, Rlyt_details, Rlyt_profit, Rlyt_hx, Rlyt_traffic, Rlyt_with;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_tab_profit_new, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through getActivity().findViewById, which only works once the fragment's
        // view is attached, so lookup happens here rather than in onCreateView.
        initView();
        initEvent();
        initDialog();
        ProfitVolleyGet();
    }

    public void initView() {
        mainView = (PullToRefreshScrollView) getActivity().findViewById(R.id.profitmainView);
        Tv_title = (TextView) getActivity().findViewById(R.id.profittitle);
        Rlyt_profitbar = (RelativeLayout) getActivity().findViewById(R.id.profitbar);
        heightpx = BaseDisplayUtils.dp2px(getActivity(), 100);
        Ibtn_news = (ImageButton) getActivity().findViewById(R.id.profitnews);

        Rlyt_income = (RelativeLayout) getActivity().findViewById(R.id.rlyt_income);
        Rlyt_use = (RelativeLayout) getActivity().findViewById(R.id.rlyt_usemoney);
        Rlyt_details = (RelativeLayout) getActivity().findViewById(R.id.rlyt_details);
        Rlyt_profit = (RelativeLayout) getActivity().findViewById(R.id.rlyt_profit);
        Rlyt_hx = (RelativeLayout) getActivity().findViewById(R.id.rlyt_hx);
        Rlyt_traffic = (RelativeLayout) getActivity().findViewById(R.id.rlyt_traffic);
        Rlyt_with = (RelativeLayout) getActivity().findViewById(R.id.rlyt_with);

        Tv_balance = (TextView) getActivity().findViewById(R.id.tv_balance);
        Tv_cpsdata = (TextView) getActivity().findViewById(R.id.cpsdata);
        Tv_profit = (TextView) getActivity().findViewById(R.id.tv_profit);
        Tv_traffic = (TextView) getActivity().findViewById(R.id.tv_traffic);

        // Fade the title bar in as the content scrolls up
        mainView.scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(PullToRefreshScrollView.InternalScrollViewSDK9 scrollView, int x, int y, int oldx, int oldy) {
                // Example: if heightpx is 300, y=120 gives al=0.4 (white title, alpha 0.4), y=270
                // gives al=0.9 (red title, alpha pinned at 0.99), and y=300 or more gives alpha 1.
                if (y < heightpx) {
                    if (y == 0) {
                        // At the very top, resource 0 removes the background entirely instead of
                        // fading it.
                        Rlyt_profitbar.setBackgroundResource(0);
                    } else {
                        Tv_title.setText("钱包");
                        Rlyt_profitbar.setBackgroundColor(Color.WHITE);
                        // heightpx is a float, so this is float division and al stays between 0
                        // and 1 inside this branch.
                        float al = y / heightpx;
                        if (al > 0.5) {
                            Ibtn_news.setBackgroundResource(R.drawable.iconfont_xiaoxired);
                            Tv_title.setTextColor(Color.RED);
                            Rlyt_profitbar.setAlpha(al);
                            if (al > 0.8) {
                                // Above 0.8 the alpha set just above is replaced by a fixed 0.99.
                                Rlyt_profitbar.setAlpha(0.99f);
                            }
                        } else {
                            Tv_title.setTextColor(Color.WHITE);
                            Ibtn_news.setBackgroundResource(R.drawable.iconfont_xiaoxi);
                            Rlyt_profitbar.setAlpha(al);
                        }
                    }
                } else {
                    Rlyt_profitbar.setAlpha(1);
                }
            }
        });
    }

    public void initEvent() {
        Rlyt_with.setOnClickListener(this);
        Ibtn_news.setOnClickListener(this);
        Rlyt_use.setOnClickListener(this);
        Rlyt_details.setOnClickListener(this);
        Rlyt_income.setOnClickListener(this);
        Rlyt_traffic.setOnClickListener(this);
        Rlyt_profit.setOnClickListener(this);
        Rlyt_hx.setOnClickListener(this);

        // Only pulling down from the top starts a refresh, and each refresh re-sends the wallet
        // request.
        mainView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mainView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                update();
            }
        });
    }

    private void update() {
        ProfitVolleyGet();
    }

    // 钱包请求
    private void ProfitVolleyGet() {
        // vid is concatenated straight into the query string.
        String url = "https://wallet.example/index.php/Wallet/getwalletdata?vid=" + vid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "GET请求成功" + s);
                try {
                    // getString throws JSONException when a key is missing, so fields after it
                    // stay unchanged while earlier ones are already set: if "profit" is absent,
                    // cpsdata and balance update but profit and traffic do not.
                    JSONObject jsonObject = new JSONObject(s);
                    String cpsdata = jsonObject.getString("cpsdata");
                    Tv_cpsdata.setText(cpsdata);

                    String balance = jsonObject.getString("balance");
                    Tv_balance.setText(balance);

                    String profit = jsonObject.getString("profit");
                    Tv_profit.setText(profit + "G币");

                    String flow = jsonObject.getString("flow");
                    Tv_traffic.setText(flow + "MB");

                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败");
                    e.printStackTrace();
                }
                // Both the success path and the error listener dismiss thisDialog, so it closes
                // whether or not the request succeeds.
                thisDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                thisDialog.dismiss();
            }
        });

        // The refresh indicator ends as soon as the request is queued, before any response
        // arrives.
        mainView.onRefreshComplete();
        // The tag lets Volley cancel all requests tagged "volleyget" together.
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // The click is dropped whenever ClickFilter.isFastClick() returns true.
        if (ClickFilter.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.rlyt_with:
                Intent intent_with = new Intent(getActivity(), WithdrawCashActivity.class);
                startActivity(intent_with);
                break;
            case R.id.rlyt_usemoney:// 收益
                Intent intent_income = new Intent(getActivity(), IncomeStatementActivity.class);
                startActivity(intent_income);
                break;
            case R.id.rlyt_income:// 提现记录
                Intent intent_details = new Intent(getActivity(), WithdrawalsRecordActivity.class);
                startActivity(intent_details);
                break;
            case R.id.rlyt_details:
                // The cast requires the host to be MainActivity, or it throws ClassCastException.
                // This row switches the host to tab 1 instead of opening an activity.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.resetImgs();
                mainActivity.setSelect(1);
                break;
            case R.id.rlyt_profit:
                Intent intent_one = new Intent(context, FindActivity.class);
                // The key "postion" and the string value "0" must match exactly what FindActivity
                // reads.
                intent_one.putExtra("postion", "0");
                startActivity(intent_one);
                break;
            case R.id.rlyt_traffic:
                Intent intent_traffic = new Intent(getActivity(), TrafficActivity.class);
                startActivity(intent_traffic);
                break;
            case R.id.profitnews:
                Intent intent_usernews = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent_usernews);
                break;
            default:
                // Any id without a case, including one registered in initEvent, falls through and
                // does nothing.
                break;
        }

    }
}
