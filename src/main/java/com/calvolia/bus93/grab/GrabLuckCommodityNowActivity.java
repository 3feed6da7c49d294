/*
 * Shows the grab-luck detail page for one lottery and lets the user confirm. onCreate binds the
 * views with content and bottom bar hidden, resolves the id from saved state or the intent, then
 * queues three requests: a POST to getluckuser through LoadLuckUserRequest, and GETs to
 * getluckdata and getluckdetails, each with listeners built from this activity. The confirm button
 * posts again to getluckuser through SubmitLuckUserRequest. A result of 3700449 for request code 1
 * closes the page, and renderHtml prepares description HTML for the WebView.
 */
package com.calvolia.bus93.grab;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.FastClickGuard;
import com.calvolia.bus93.main.BaseActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 抢手气详细页面
 * 
 *
 */
public class GrabLuckCommodityNowActivity extends BaseActivity implements
        View.OnClickListener {
    ScrollView mainView;
    RelativeLayout bottomLayout;
    
    private ImageButton backButton;
    private TextView titleView;

    TextView priceView;
    TextView costPriceView;
    TextView pricesView;
    TextView costPricesView;
    TextView goodNameView;

    private ImageButton helpButton;

    Button confirmButton;
    
    ImageView popPicView;
    
    private WebView webView;

    /**
     * Package-private here, so other classes in this package can read it directly; saved and
     * restored under the key id.
     */
    String lotteryId;
    
    /**
     * No method in this class gives it a first value; it must be non-null before renderHtml runs,
     * or the first replaceAll throws NullPointerException.
     */
    String htmlContent;
    
    String tag = "GrabLuckCommodityNowActivity";
    
    private void readIntentExtras() {
        Intent intent = getIntent();
        lotteryId = intent.getStringExtra("id");
    }

    private void initViews() {
        
        mainView = (ScrollView) findViewById(R.id.mainView);
        mainView.setVisibility(View.INVISIBLE);
        
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
        bottomLayout.setVisibility(View.INVISIBLE);
        
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("抢手气");

        backButton = (ImageButton) findViewById(R.id.back);

        confirmButton = (Button) findViewById(R.id.confirm);
        priceView = (TextView) findViewById(R.id.price);
        costPriceView = (TextView) findViewById(R.id.costprice);
        costPriceView.getPaint().setFlags(
           Paint.STRIKE_THRU_TEXT_FLAG);
        
        popPicView = (ImageView) findViewById(R.id.pop_pic);
        
        pricesView = (TextView) findViewById(R.id.prices);
        costPricesView = (TextView) findViewById(R.id.costprices);
        costPricesView.getPaint().setFlags(
           Paint.STRIKE_THRU_TEXT_FLAG);
        
        goodNameView = (TextView) findViewById(R.id.goodname);
        
        helpButton = (ImageButton) findViewById(R.id.ibtn_help);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }
    

    /**
     * 加载领奖人
     * 
     */
    private void loadLuckUser() {
        
        // 加载领奖人
        String url = "https://api.backend.example/index.php/Mall/getluckuser";
        // The URL carries no id; whatever the POST sends is decided by LoadLuckUserRequest, which
        // is given this activity.
        StringRequest request = new LoadLuckUserRequest(this,
                    Request.Method.POST, url, 
                    new LoadLuckUserListener(this), 
                    new LoadLuckUserErrorListener(this));
        // All requests on this screen share the volleyget tag, so RequestQueue.cancelAll can drop
        // them as a group.
        request.setTag("volleyget");
        requestQueue.add(request);
    }
    
    /**
     * 加载抢手气数据
     */
    private void loadLuckData() {
        
        // 加载抽奖数据
        String url = "https://api.backend.example/index.php/Mall/getluckdata?id=" + lotteryId;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                    new NowLuckDataListener(this), 
                    new NowLuckDataErrorListener(this));
        request.setTag("volleyget");
        requestQueue.add(request);
    }
    
    /**
     * 加载抢手气详细数据
     */
    private void loadLuckDetails() {
        
        // 加载抽奖数据
        String url = "https://api.backend.example/index.php/Mall/getluckdetails?id=" + lotteryId;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                    new NowLuckDetailsListener(this), 
                    new NowLuckDetailsErrorListener(this));
        request.setTag("volleyget");
        requestQueue.add(request);
    }
    
    /**
     * Not called inside this class; being package-private and final, it is reachable from other
     * classes in this package.
     */
    final void renderHtml(){
        
        webView = (WebView) findViewById(R.id.webView);
        
        htmlContent = 
            htmlContent.replaceAll("\n", ""); 
        htmlContent = htmlContent.replaceAll("\r", "");
        
        Log.d(tag,  htmlContent );
        
        // 将HTML文本中的图片宽度设为100%
        Document doc = Jsoup.parse(Jsoup.clean(htmlContent,
                Whitelist.relaxed().addAttributes(":all", "style")));
        // The cleaned document keeps only relaxed-whitelist tags and attributes plus style on
        // every tag; each img then gets style width:100%, overwriting any inline style it had.
        Elements links = doc.getElementsByTag("img"); 
        if(links.size()!=0){
            for (Element link : links) {
                link.attr("style","width:100%");
            }
        }
        htmlContent = doc.toString();
        
        webView.getSettings().setJavaScriptEnabled(true);
        // A null base URL makes about:blank the base, so only absolute image and link URLs in the
        // HTML can load.
        webView.loadDataWithBaseURL(null,  htmlContent, "text/html", "UTF-8", null); 
    }
    
    /**
     * 提交领奖人
     */
    private void submitLuckUser() {
        
        // Same endpoint as loadLuckUser; the two differ only in the request and listener classes,
        // which decide the body sent and how the reply is used.
        String url = "https://api.backend.example/index.php/Mall/getluckuser";
        StringRequest request = new SubmitLuckUserRequest(this,
                    Request.Method.POST, url, 
                    new SubmitLuckUserListener(this), 
                    new SubmitLuckUserErrorListener(this));
        request.setTag("volleyget");
        requestQueue.add(request);
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and only for result 3700449, the code
        // GrabLuckConfirmActivity passes to setResult before finishing; data is never read here.
        Log.i(tag, "ok" + resultCode);
        switch (requestCode) {
        case 1:
            if (resultCode == 3700449) {
                // 抢手气订单成功
                finish();
            }
            
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {

        // 防止重复性点击
        if (FastClickGuard.isFastClick()) {
            return;
        }
        
        switch (v.getId()) {
         case R.id.confirm: {
             // 提交领奖人
             this.submitLuckUser();
             
             break;
         }
         case R.id.back: {
             finish();
             break;
         }
         case R.id.ibtn_help: {
             Intent intent = new Intent(this, 
                     GrabExplainActivity.class);
             startActivity(intent);
             break;
         }
         default:
             break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grab_detail);
        this.initRequestQueue();
        // initViews runs before the id is resolved; this order works because initViews never reads
        // lotteryId.
        this.initViews();
        this.setListeners();
        
        if (savedInstanceState != null) {
            lotteryId = savedInstanceState.getString("id");
        } else {
            // 从Intent中获取数据
            this.readIntentExtras();
        }
        // All three requests are queued at once with no ordering between their replies; the id
        // must be resolved first because the two GET URLs embed it.
        this.loadLuckUser();
        this.loadLuckData();
        this.loadLuckDetails();
    }

    // 当意外退出时，保持Activity的状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the bundle handed back to onCreate contains the id.
        outState.putString("id", lotteryId);
        super.onSaveInstanceState(outState);
    }
}
