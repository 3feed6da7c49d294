/*
 * Shows a finished grab-luck lottery: onCreate resolves the lottery id from saved state or the
 * intent, binds the views with the scroll content and bottom bar hidden, and queues two
 * independent GETs, getluckdata and getluckdetails, each handled by its own listener pair
 * constructed with this activity. renderHtml turns the htmlContent field into a page in the
 * WebView, so that field must be filled before it is called. Taps open the winners list for the
 * same id, open the help page, or close the screen.
 */
package com.calvolia.bus93.grab;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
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

public class GrabLuckCommodityFinishActivity extends BaseActivity implements
        View.OnClickListener {
    ScrollView mainView;
    RelativeLayout bottomLayout;
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton helpButton;

    TextView goodNameView;
    TextView priceView;
    TextView pricesView;
    TextView costPriceView;
    TextView costPriceAllView;
    TextView numView;
    
    private RelativeLayout lotteryListLayout;
    
    private WebView webView;
    ImageView popPicView;
    
    private String lotteryId;

    /**
     * Description HTML; no method here gives it a first value, and renderHtml calls replaceAll on
     * it, so it must be non-null by then.
     */
    String htmlContent;
    
    String tag = "GrabLuckCommodityFinishActivity";
    
    private void readIntentExtras() {
        Intent intent = getIntent();
        lotteryId = intent.getStringExtra("id");
    }

    private void initViews() {
        
        mainView = (ScrollView) findViewById(R.id.mainView);
        // The content and the bottom bar both start invisible; nothing in this class shows them
        // again.
        mainView.setVisibility(View.INVISIBLE);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
        bottomLayout.setVisibility(View.INVISIBLE);
        
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("抢手气确认");

        backButton = (ImageButton) findViewById(R.id.back);

        goodNameView = (TextView) findViewById(R.id.goodname);
        priceView = (TextView) findViewById(R.id.price);
        pricesView = (TextView) findViewById(R.id.prices);
        costPriceView = (TextView) findViewById(R.id.costprice);
        // setFlags replaces the whole flag set, leaving strike-through as the only paint flag; the
        // same holds for costPriceAllView below.
        costPriceView.getPaint().setFlags(
           Paint.STRIKE_THRU_TEXT_FLAG);
        costPriceAllView = (TextView) findViewById(R.id.costprice_all);
        costPriceAllView.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        numView = (TextView) findViewById(R.id.num);
        popPicView = (ImageView) findViewById(R.id.pop_pic);
        lotteryListLayout = (RelativeLayout) findViewById(R.id.lotterylist);
        
        helpButton = (ImageButton) findViewById(R.id.ibtn_help);
    }

    private void setListeners() {
        lotteryListLayout.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
    
    /**
     * 加载抢手气数据
     */
    private void loadLuckData() {
        
        // 加载抽奖数据
        String url = "https://api.backend.example/index.php/Mall/getluckdata?id=" + lotteryId;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                    new LuckDataListener(this), 
                    new LuckDataErrorListener(this));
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
                    new LuckDetailsListener(this), 
                    new LuckDetailsErrorListener(this));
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
        // Jsoup.clean keeps only the tags and attributes of the relaxed whitelist, widened so
        // every tag may keep style, and Jsoup.parse turns the cleaned fragment back into a whole
        // document with html, head and body.
        Elements links = doc.getElementsByTag("img"); 
        if(links.size()!=0){
            for (Element link : links) {
                // attr replaces any existing style on the image, so an inline height or border is
                // dropped along with the old width.
                link.attr("style","width:100%");
            }
        }
        htmlContent = doc.toString();
        
        webView.getSettings().setJavaScriptEnabled(true);
        // With a null base URL the WebView uses about:blank as the base, so relative links and
        // image paths in the HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null,  htmlContent, "text/html", "UTF-8", null); 
    }

    @Override
    public void onClick(View v) {

        // 防止重复性点击
        if (FastClickGuard.isFastClick()) {
            return;
        }
        
        switch (v.getId()) {
         case R.id.back: {
             finish();
             break;
         }
         case R.id.lotterylist: {
             // The winners list gets the same lottery id, which it reads back from its intent.
             Intent intent1 = new Intent(
                     this, GrabLotteryListActivity.class);
             intent1.putExtra("id", lotteryId);
             startActivity(intent1);
             break;
         }
         case R.id.ibtn_help: {
             Intent intent2 = new Intent(this, 
                     GrabExplainActivity.class);
             startActivity(intent2);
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
        setContentView(R.layout.grabluckcommodity_finish);
        // The queue is created before the two loads add to it.
        this.initRequestQueue();
        
        if (savedInstanceState != null) {
            lotteryId = savedInstanceState.getString("id");
        } else {
            // 从Intent中获取数据
            this.readIntentExtras();
        }
        
        this.initViews();
        this.setListeners();
        this.loadLuckData();
        // Both requests are in flight at once, and Volley may deliver their replies in either
        // order.
        this.loadLuckDetails();
    }

    // 当意外退出时，保持Activity的状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }
    
    @Override
    protected void onStop() {
        super.onStop();

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreate reads on recreation.
        outState.putString("id", lotteryId);
        super.onSaveInstanceState(outState);
    }
}
