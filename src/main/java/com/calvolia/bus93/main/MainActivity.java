/*
 * Runs the app's main screen: a bottom bar of four tabs that swap fragments inside one container,
 * plus a follow-up dialog for push notifications. onCreate reads the stored vid, registers it as
 * the JPush alias, then wires the tab views and opens tab 0. Tab clicks go through onClick, which
 * first clears every tab icon with resetImgs and then calls setSelect. setSelect hides every
 * fragment created so far, adds or shows the chosen one and lights its icon. Back is intercepted
 * to ask before sending the user to the home screen.
 */
package com.calvolia.bus93.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.find.FindFragment;
import com.calvolia.bus93.find.OutreachActivity;
import com.calvolia.bus93.news.NewsActivity;
import com.calvolia.bus93.news.NewsDetailsActivity;
import com.calvolia.bus93.old.GrabLuckCommodityNowActivity;
import com.calvolia.bus93.person.PersonFragment;
import com.calvolia.bus93.profit.ProfitFragment;
import com.xidian.xalertdialog.R;

import java.util.Set;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Holds this activity so the anonymous listeners below can pass it where a Context is needed.
     */
    private Context context = this;
    private String TAG = "MainActivity";
    /**
     * Read once in onCreate and used as the push alias, so it must be set before JPush() runs.
     */
    private String vid;

    private LinearLayout mTabhomepage;
    private LinearLayout mTabsquare;
    private LinearLayout mTabfound;
    private LinearLayout mTabprofit;

    private ImageButton mImghomepage;
    private ImageButton mImgsquare;
    private ImageButton mImgfound;
    private ImageButton mImgprofit;

    // 定义Fragment
    private Fragment mTab01;
    /**
     * Each tab's fragment starts null and is created on its first selection, then kept and only
     * hidden or shown; setSelect and hideFragment both test these for null.
     */
    private Fragment mTab02;
    private Fragment mTab03;
    private Fragment mTab04;

    /**
     * 初始化控件参数
     *
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The stored vid is read before JPush() because that method registers it as the alias;
        // MyDate is also handed the same value.
        vid = SharedPreference.get(context);
        MyDate.setMyVid(vid);
        JPush();
        // initView must run before initEvent and setSelect, since both dereference the tab layouts
        // and icon buttons it looks up.
        initView();
        // 初始化事件
        initEvent();
        // Opens the first tab on start; no resetImgs call comes before it, so the other icons keep
        // whatever drawables the layout gives them.
        setSelect(0);
    }

    /**
     * Sets the alias, then, if this launch carries a push payload, shows a dialog offering to open
     * the page that the payload names.
     */
    private void JPush() {
        // 设置别名
        JPushInterface.setAlias(context, vid, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // Only logs the stored vid; the callback's result code and alias are not checked.
                Log.d(TAG, "别名设置结果为：" + vid);
            }
        });

        // 获取Intent
        try {
            // 获取Intent中的Bundle
            Bundle bundle = getIntent().getExtras();
            // 解析Bundle中的额外信息
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.d("Jpush", "extras : " + extras);
            // When the app is opened without push extras, getExtras() or the extras string is
            // null, so an exception lands in the catch below and no dialog appears.
            final JSONObject extrasJson = new JSONObject(extras);
            // optString returns an empty string for a missing key, so type and id are never null
            // and the equals checks in the confirm listener cannot throw.
            String txt = extrasJson.optString("txt");
            final String type = extrasJson.optString("type");
            final String id = extrasJson.optString("id");
            String btnname = extrasJson.optString("btnname");

            // Confirm opens a page chosen by type and passes id along; cancel only closes the
            // dialog.
            new SweetAlertDialog(context, 4)
                    .setTitleText(txt)
                    .setCancelText("取消")
                    .setConfirmText(btnname)
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog Dialog) {
                            // 根据推送类型跳转到对应页面
                            if (type.equals("xiaoxi") || type.equals("gonggao")){
                                Intent intent = new Intent(context,NewsDetailsActivity.class);
                                intent.putExtra("id",id);
                                startActivity(intent);
                                Dialog.cancel();
                            }else if (type.equals("luck")){
                                Intent intent = new Intent(context,GrabLuckCommodityNowActivity.class);
                                intent.putExtra("id",id);
                                startActivity(intent);
                                Dialog.cancel();
                            }else if (type.equals("adv")){
                                Intent intent = new Intent(context,OutreachActivity.class);
                                intent.putExtra("id",id);
                                // Only the adv branch forwards iscps, read from the captured
                                // extrasJson.
                                intent.putExtra("iscps",extrasJson.optString("iscps"));
                                startActivity(intent);
                                Dialog.cancel();
                            }

                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog Dialog) {
                            Dialog.cancel();
                        }
                    })
                    .show();
        } catch (Exception e) {
            Log.d("Jpush", "bundle无数据");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Stores 0 as the position no matter which tab is showing.
        outState.putInt("position", 0);
    }

    /**
     * 初始化单击事件
     */
    private void initEvent() {
        // All four tab layouts share this activity as their listener; onClick tells them apart by
        // view id.
        mTabhomepage.setOnClickListener(this);
        mTabfound.setOnClickListener(this);
        mTabsquare.setOnClickListener(this);
        mTabprofit.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTabhomepage = (LinearLayout) findViewById(com.dorrobex.A6984896363788.R.id.homepage);
        mTabfound = (LinearLayout) findViewById(com.dorrobex.A6984896363788.R.id.found);
        mTabsquare = (LinearLayout) findViewById(com.dorrobex.A6984896363788.R.id.square);
        mTabprofit = (LinearLayout) findViewById(com.dorrobex.A6984896363788.R.id.profit);

        mImghomepage = (ImageButton) findViewById(com.dorrobex.A6984896363788.R.id.icon_homepage);
        mImgfound = (ImageButton) findViewById(com.dorrobex.A6984896363788.R.id.icon_found);
        mImgsquare = (ImageButton) findViewById(com.dorrobex.A6984896363788.R.id.icon_square);
        mImgprofit = (ImageButton) findViewById(com.dorrobex.A6984896363788.R.id.icon_profit);
    }

    /**
     * Switches the content area to tab i, from 0 to 3. It only lights the chosen icon, so callers
     * reset the others first, as onClick does with resetImgs. Any other i hides every fragment and
     * commits without showing one.
     */
    public void setSelect(int i) {
        FragmentManager fm = getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 隐藏所有Fragment
        hideFragment(transaction);
        switch (i) {
            case 0:
                // On the first visit the fragment is created and added to id_content. Later visits
                // show the hidden instance, so the fragment keeps its views between switches.
                if (mTab01 == null) {
                    mTab01 = new FindFragment();
                    transaction.add(com.dorrobex.A6984896363788.R.id.id_content, mTab01);
                } else {
                    transaction.show(mTab01);
                }
                mImghomepage.setBackgroundResource(com.dorrobex.A6984896363788.R.drawable.icon_find_light);
                break;

            case 1:
                if (mTab02 == null) {
                    mTab02 = new MallFragment();
                    transaction.add(com.dorrobex.A6984896363788.R.id.id_content, mTab02);
                } else {
                    transaction.show(mTab02);
                }
                mImgsquare.setBackgroundResource(com.dorrobex.A6984896363788.R.drawable.icon_shop_light);
                break;
            case 2:
                // Index 2 is reached from the found layout: it fills in the profit fragment and
                // lights mImgfound. Index 3 comes from the profit layout.
                if (mTab03 == null) {
                    mTab03 = new ProfitFragment();
                    transaction.add(com.dorrobex.A6984896363788.R.id.id_content, mTab03);
                } else {
                    transaction.show(mTab03);
                }
                mImgfound.setBackgroundResource(com.dorrobex.A6984896363788.R.drawable.icon_wallet_light);
                break;
            case 3:
                if (mTab04 == null) {
                    mTab04 = new PersonFragment();
                    transaction.add(com.dorrobex.A6984896363788.R.id.id_content, mTab04);
                } else {
                    transaction.show(mTab04);
                }
                mImgprofit.setBackgroundResource(com.dorrobex.A6984896363788.R.drawable.icon_person_light);
                break;

            default:
                break;
        }
        // The hide, add and show steps all belong to this one transaction and take effect together
        // when it commits.
        transaction.commit();
    }

    /**
     * 隐藏所有Fragment
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        // The null checks skip tabs that have never been created.
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
        if (mTab04 != null) {
            transaction.hide(mTab04);
        }
    }

    @Override
    public void onClick(View v) {
        // 在每次点击后将所有的底部按钮(ImageView,TextView)颜色图标重置,然后再去点亮当前页
        resetImgs();
        // For example, tapping the square layout resets all four icons, then setSelect(1) shows
        // the mall fragment and lights mImgsquare.
        switch (v.getId()) {
            case com.dorrobex.A6984896363788.R.id.homepage:
                setSelect(0);
                break;
            case com.dorrobex.A6984896363788.R.id.square:
                setSelect(1);
                break;
            case com.dorrobex.A6984896363788.R.id.found:
                setSelect(2);
                break;
            case com.dorrobex.A6984896363788.R.id.profit:
                setSelect(3);
                break;
            case com.dorrobex.A6984896363788.R.id.news:
                Intent intent_news = new Intent(this,NewsActivity.class);
                startActivity(intent_news);
                break;
            default:
                break;
        }
    }

    /*
     * 该方法将底部四个按钮图片全部重置为未点亮
     */
    public void resetImgs() {
        // Sets each icon to its unlit drawable; setSelect then lights only the selected one.
        mImghomepage.setBackgroundResource(com.dorrobex.A6984896363788.R.drawable.icon_find);
        mImgsquare.setBackgroundResource(com.dorrobex.A6984896363788.R.drawable.icon_shop);
        mImgfound.setBackgroundResource(com.dorrobex.A6984896363788.R.drawable.icon_wallet);
        mImgprofit.setBackgroundResource(com.dorrobex.A6984896363788.R.drawable.icon_person);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 改写系统back事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            initBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initBackDialog() {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("用户退出?")
                .setContentText("是否退出程序?")
                .setCancelText("取消")
                .setConfirmText("确定")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        // Confirm moves the user to the home screen with a HOME intent instead of
                        // calling finish(), so this activity stays in its task.
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        startActivity(home);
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

}
