/*
 * Runs one feedback conversation: the intent extras supply the category title, whether a thread
 * already exists, its status and its ID. For an existing thread it first loads the history with a
 * GET, then appends each message the user sends. Text goes out through one of two POST methods,
 * chosen by the "have" flag. A picked gallery photo is downsampled, JPEG-compressed,
 * Base64-encoded and posted while a timed progress dialog is shown. The Volley callbacks and the
 * emoji panel all share mlist, the server thread id and the avatar bitmap, and each success
 * rebuilds or refreshes the list adapter so new rows appear.
 */
package com.calvolia.bus93.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈聊天界面
 */
public class FeedBackChatActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ImageButton Btn_back;
    private Button Btn_send;
    private ListView chat_listview;
    private ViewPager viewpager;
    private EditText Edt_chat;
    private TextView Tv_title;
    private ImageButton Btn_keyboard, Btn_emotion;
    /**
     * Category title taken from the extras; the upload methods map it to classid "1" to "5",
     * falling back to "1" for any other title.
     */
    private String feedbacktype;
    public RelativeLayout Rv_chat;
    private Intent intent;
    private Bundle bundle;
    /**
     * Avatar put on every row; geticonbm fills it in later and copies it into all items already in
     * mlist.
     */
    public Bitmap iconbm;
    public ChatAdapter myChatAdapter;
    public Bitmap feedbackgetbm;
    /**
     * Set as soon as the first history record starts the avatar request, so only that record's img
     * URL is ever fetched.
     */
    public boolean isgeticonbm = false;
    public boolean isgetfeedbackbm = false;
    private Bitmap bitmap;
    public Bitmap loadupimg;
    /**
     * Thread id returned by the server after a post; it stays empty until the first successful
     * upload so the next post joins the same thread.
     */
    public String id = "";
    /**
     * Backing data for every ChatAdapter built here; new adapters wrap this same list, so rows
     * survive adapter rebuilds.
     */
    private List<Chat_list_item> mlist = new ArrayList<Chat_list_item>();
    private boolean have = false;//是否已经发送意见反馈
    private String vid = MyDate.getMyVid();
    private Uri imageFileUri;
    /**
     * Compressed copy of the picked image, used both for the local preview row and for the Base64
     * upload.
     */
    public Bitmap yasuobm;
    /**
     * Hand-off from onActivityResult to upload_img, which reads it and clears it to null.
     */
    private String img_upload;
    private int Feedback_status;//来自意见反馈列表的意见反馈状态
    SweetAlertDialog pDialog;
    /**
     * Index of the progress colour; it starts at -1 so the first tick selects case 0.
     */
    private int img_loading_dialog_int = -1;
    private CountDownTimer img_loading_timer;

    //============================================================onCreat 及含资源文件ID的方法====================================================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any image upload still queued under the tag that upload_img passes to
        // BaseVolleyRequest, so no callback runs against the closed screen.
        MyApplication.getHttpQueues().cancelAll("img_upload");
        // The upload dialog's timer and the dialog go with the screen.
        if (img_loading_timer != null) {
            img_loading_timer.cancel();
            pDialog.dismiss();
        }
    }

    /**
     * requestWindowFeature must run before setContentView, or Android throws. The views are looked
     * up before getFeedBackDetail runs, because it hides or shows Rv_chat.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback_chat);
        Tv_title = (TextView) findViewById(R.id.title);
        Btn_back = (ImageButton) findViewById(R.id.back);
        Btn_emotion = (ImageButton) findViewById(R.id.btn_emotion);
        Btn_keyboard = (ImageButton) findViewById(R.id.btn_chooseimg);
        Edt_chat = (EditText) findViewById(R.id.edt_chat);
        chat_listview = (ListView) findViewById(R.id.chat_listview);
        viewpager = (ViewPager) findViewById(R.id.emotion_mianban);
        Btn_send = (Button) findViewById(R.id.btn_send);
        Rv_chat = (RelativeLayout) findViewById(R.id.rv_chat);
        intent = getIntent();
        bundle = intent.getExtras();
        feedbacktype = bundle.getString("feedback_type");
        have = bundle.getBoolean("have");
        Feedback_status = bundle.getInt("FeedBack_status");
        // Stored in static fields shared by every instance of this class; nothing in this class
        // reads them afterwards.
        width = getScreenWidth(getApplicationContext());
        height = getScreenHeight(getApplicationContext());
        if (have) {
            final int findid = bundle.getInt("FeedBackID");
            getFeedBackDetail(findid);
        }
        Tv_title.setText(feedbacktype);
        Btn_back.setOnClickListener(this);
        Edt_chat.addTextChangedListener(mTextWatcher);
        Btn_send.setOnClickListener(this);
        Btn_keyboard.setOnClickListener(this);
        Btn_emotion.setOnClickListener(this);
        Edt_chat.setOnClickListener(this);
        initEmotion();
    }

    /**
     * Each page is a 7-column grid, and each gets 8 spacings across: padding on both sides plus 6
     * gaps. Example: with a 1080 px screen and 24 px spacing, itemwidth = (1080 - 192) / 7 = 126
     * and gvheight = 126 * 3 + 24 * 4 = 474.
     */
    private void initEmotion() {
        List<GridView> gvs = new ArrayList<GridView>();
        int screenWidth = BaseDisplayUtils.getScreenWidthPixels(this);
        int spacing = BaseDisplayUtils.dp2px(this, 8);
        int itemwidth = (screenWidth - spacing * 8) / 7;
        int gvheight = itemwidth * 3 + spacing * 4;
        List<String> emotionNames = new ArrayList<String>();

        // Example: 45 names give pages of 20, 20 and then 5; the remainder is handled after the
        // loop.
        for (int i = 0; i < BaseEmotionMap.emojiList.size(); i++) {
            emotionNames.add(BaseEmotionMap.emojiList.get(i));
            // 每20个表情作为一组,同时添加到ViewPager对应的view集合中
            if ((i + 1) % 20 == 0) {
                GridView gridview = createEmotionGridView(emotionNames,
                        screenWidth, spacing, itemwidth, gvheight);
                gvs.add(gridview);
                // A fresh list for every page, because each grid's adapter keeps the list it was
                // given.
                emotionNames = new ArrayList<String>();
            }
        }

        // 判断最后是否有不足20个表情的剩余情况
        if (emotionNames.size() > 0) {
            GridView gridview = createEmotionGridView(emotionNames, screenWidth,
                    spacing, itemwidth, gvheight);
            gvs.add(gridview);
        }

        // 将GridView集合添加到ViewPagerAdapter中,并且将adapter加入到ViewPager中
        EmotionPagerAdapter emotionPagerGvAdapter = new EmotionPagerAdapter(gvs);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
                gvheight);
        viewpager.setLayoutParams(params);
        viewpager.setAdapter(emotionPagerGvAdapter);
    }

    /**
     * 创建显示表情的GridView
     */
    private GridView createEmotionGridView(List<String> emotionNames,
                                           int screenWidth, int spacing, int itemwidth, int gvheight) {
        // 创建GridView
        GridView gv = new GridView(this);
        // Each page reports clicks to this activity's onItemClick, which inserts the emoji or
        // handles the delete cell.
        gv.setNumColumns(7);
        gv.setPadding(spacing, spacing, spacing, spacing);
        gv.setVerticalSpacing(spacing);
        gv.setHorizontalSpacing(spacing);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
                gvheight);
        gv.setLayoutParams(params);
        // 给GridView设置表情图片
        EmotionGvAdapter adapter = new EmotionGvAdapter(this, emotionNames,
                itemwidth);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
        return gv;
    }

    //============================================================Volley的使用及相关方法====================================================================
    private void upload_img() {
        // The server thread id is chosen in this order: an existing thread's FeedBackID from the
        // extras, otherwise the id returned by an earlier post, which is empty before the first
        // one.
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://api.example/index.php/Help/addhelpiccontent";
        String classid = "1";
        String file = img_upload;
        // Cleared right after it is read, so a later call cannot resend the same image data.
        img_upload = null;
        if (feedbacktype.equals("帐号问题")) {
            classid = "1";

        } else if (feedbacktype.equals("数据问题")) {
            classid = "2";

        } else if (feedbacktype.equals("兑换问题")) {
            classid = "3";

        } else if (feedbacktype.equals("产品建议")) {
            classid = "4";

        } else if (feedbacktype.equals("其他问题")) {
            classid = "5";

        }
        params.put("vid", vid);
        params.put("file", file);
        if (have)
            params.put("id", "" + bundle.getInt("FeedBackID"));
        else if (id.equals("")) {
            params.put("id", "");
        } else {
            params.put("id", id);
        }
        params.put("classid", classid);
        // The preview row is added before the request so it shows at once. temp remembers its
        // index, and on success its ctime is filled in at that index.
        mlist.add(new Chat_list_item("", "", "1", iconbm, yasuobm, null, 4));
        final int temp = mlist.size() - 1;
        BaseVolleyRequest.img_upload_StringRequestPost(getApplicationContext(), url, "img_upload", params,
                new BaseStrVolleyInterFace(getApplicationContext(),
                        BaseStrVolleyInterFace.mListener,
                        BaseStrVolleyInterFace.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String ctime = jsonObject.getString("ctime");
                            mlist.get(temp).ctime = ctime;
                            String dataid = jsonObject.getString("helpid");
                            // Storing helpid here means a text sent next through UploadChatPost
                            // joins the same thread.
                            id = dataid;//将服务器端返回的数据id存储在本地，以进行下次提交
                            chat_listview.setAdapter(new ChatAdapter(mlist,
                                    getApplicationContext()));
                            pDialog.dismiss();
                            chat_listview.setSelection(chat_listview.getBottom());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // On failure only the dialog closes; the preview row stays in mlist
                        // without a ctime.
                        pDialog.dismiss();
                    }

                });
    }

    /**
     * Shows the send button only when the trimmed text is non-empty, and the image picker button
     * otherwise, so blank text cannot be sent from the UI.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            if (Edt_chat.getText().toString().trim().equals("")) {
                Btn_keyboard.setVisibility(View.VISIBLE);
                Btn_send.setVisibility(View.GONE);
            } else {
                Btn_keyboard.setVisibility(View.GONE);
                Btn_send.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    /***
     * post提交文字信息
     */
    public void UploadChatPost() {
        // Used when the screen opened without an existing thread. The first send goes with an
        // empty id, and the dataid from the reply becomes id for the following sends. The text is
        // sent twice, as msg and as wumsgg.
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://api.example/index.php/Help/addhelpcontent";
        final String msg = Edt_chat.getText().toString();
        String type = "1";
        String classid = "1";
        final String wumsgg = Edt_chat.getText().toString();
        if (feedbacktype.equals("帐号问题")) {
            classid = "1";

        } else if (feedbacktype.equals("数据问题")) {
            classid = "2";

        } else if (feedbacktype.equals("兑换问题")) {
            classid = "3";

        } else if (feedbacktype.equals("产品建议")) {
            classid = "4";

        } else if (feedbacktype.equals("其他问题")) {
            classid = "5";

        }
        params.put("vid", vid);
        if (id.equals("")) {
            params.put("id", "");
        } else {
            params.put("id", id);
        }
        params.put("msg", msg);
        params.put("type", type);
        params.put("wumsgg", wumsgg);
        params.put("classid", classid);
        BaseVolleyRequest.StringRequestPost(getApplicationContext(), url, "UploadChatPost1", params,
                new BaseStrVolleyInterFace(getApplicationContext(),
                        BaseStrVolleyInterFace.mListener,
                        BaseStrVolleyInterFace.mErrorListener) {
                    @Override
                    public void onMySuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int postresult = jsonObject.getInt("result");
                            // ctime is read before the result check, so a reply without it throws
                            // and is caught below. Only result 1001 adds a row; other codes leave
                            // the list and the input unchanged.
                            String ctime = jsonObject.getString("ctime");
                            if (postresult == 1001) {
                                final String msg = Edt_chat.getText().toString();
                                String dataid = jsonObject.getString("dataid");
                                id = dataid;//将服务器端返回的数据id存储在本地，以进行下次提交
                                mlist.add(new Chat_list_item(msg, ctime, "1", iconbm, null, null, 3));
                                Edt_chat.setText("");
                                Edt_chat.setSelection(0);
                                myChatAdapter = new ChatAdapter(mlist, getApplicationContext());
                                chat_listview.setAdapter(myChatAdapter);
                                myChatAdapter.notifyDataSetChanged();
                                chat_listview.setSelection(chat_listview.getBottom());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onMyError(VolleyError error) {
                    }

                });
    }

    /**
     * Used for a thread opened from the list. It sets myChatAdapter itself when getFeedBackDetail
     * has set none.
     */
    public void UploadChatPost2(int findid) {
        // The thread id comes from the findid argument rather than the id field, and the field is
        // not updated from the reply.
        Map<String, String> params = new HashMap<String, String>();
        String url = "https://api.example/index.php/Help/addhelpcontent";
        final String msg = Edt_chat.getText().toString();
        String type = "1";
        String classid = "1";
        final String wumsgg = Edt_chat.getText().toString();
        if (feedbacktype.equals("帐号问题")) {
            classid = "1";

        } else if (feedbacktype.equals("数据问题")) {
            classid = "2";

        } else if (feedbacktype.equals("兑换问题")) {
            classid = "3";

        } else if (feedbacktype.equals("产品建议")) {
            classid = "4";

        } else if (feedbacktype.equals("其他问题")) {
            classid = "5";

        }
        params.put("vid", vid);
        params.put("id", "" + findid);
        params.put("msg", msg);
        params.put("type", type);
        params.put("wumsgg", wumsgg);
        params.put("classid", classid);
        BaseVolleyRequest.StringRequestPost(getApplicationContext(), url, "UploadChatPost2", params, new BaseStrVolleyInterFace(getApplicationContext(),
                BaseStrVolleyInterFace.mListener,
                BaseStrVolleyInterFace.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int postresult = jsonObject.getInt("result");
                    String ctime = jsonObject.getString("ctime");
                    if (postresult == 1001) {
                        final String msg = Edt_chat.getText().toString();
                        Edt_chat.setText("");
                        Edt_chat.setSelection(0);
                        mlist.add(new Chat_list_item(msg, ctime, "1", iconbm, null, null, 3));
                        // getFeedBackDetail leaves myChatAdapter null only when the history is
                        // empty or has not arrived yet; otherwise the existing adapter is reused
                        // and just notified.
                        if (myChatAdapter == null) {
                            myChatAdapter = new ChatAdapter(mlist, getApplicationContext());
                            chat_listview.setAdapter(myChatAdapter);
                        }
                        myChatAdapter.notifyDataSetChanged();
                        chat_listview.setSelection(chat_listview.getBottom());
                        chat_listview.setSelection(chat_listview.getBottom());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /**
     * 获取本次聊天的所有记录
     */
    protected void getFeedBackDetail(int findid) {
        // Status 3 hides the input bar, leaving the thread read-only. For every other status the
        // bar stays visible.
        String url = "https://api.example/index.php/Help/gethelpdatails"
                + "?vid=" + vid
                + "&id=" + findid
                + "&to=" + "0";
        if (Feedback_status == 3)
            Rv_chat.setVisibility(View.GONE);
        else
            Rv_chat.setVisibility(View.VISIBLE);
        BaseVolleyRequest.FeedBackDetailStringRequestGet(getApplicationContext(), url, "getFeedBackDetail", new BaseStrVolleyInterFace(getApplicationContext(),
                BaseStrVolleyInterFace.mListener,
                BaseStrVolleyInterFace.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        String ctime = jsonObject2.getString("ctime");
                        String type = jsonObject2.getString("type");
                        String msg = jsonObject2.getString("msg");
                        String imgUrl = jsonObject2.getString("img");
                        // A helptype of 2 marks an image record: msg then holds the image URL and
                        // is fetched separately. Every other record becomes a plain row.
                        int helptype = jsonObject2.getInt("helptype");
                        if (!isgeticonbm) {
                            iconbm = geticonbm(imgUrl);
                            isgeticonbm = true;
                        }
                        if (helptype == 2) {
                            // The row starts with whatever feedbackgetbm currently holds, which is
                            // null for the first image. Because temp is captured for each loop
                            // pass, each image reply updates its own row.
                            mlist.add(new Chat_list_item(msg, ctime, type, iconbm, null, feedbackgetbm, 1));
                            final int temp = mlist.size() - 1;
                            ImageRequest feedbackimageRequest = new ImageRequest(msg, new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bm) {
                                    feedbackgetbm = bm;
                                    mlist.get(temp).bitmapstatus = 2;
                                    mlist.get(temp).bitmap = feedbackgetbm;
                                    myChatAdapter = new ChatAdapter(mlist, getApplicationContext());
                                    chat_listview.setAdapter(myChatAdapter);
                                    chat_listview.setSelection(chat_listview.getBottom());
                                }
                            }, 200, 400, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError arg0) {
                                }

                            });
                            MyApplication.getHttpQueues().add(feedbackimageRequest);
                        } else {
                            mlist.add(new Chat_list_item(msg, ctime, type, iconbm, null, null, 3));
                        }
                        // The adapter is rebuilt after every record, and again in each image
                        // callback, scrolling to the bottom each time.
                        myChatAdapter = new ChatAdapter(mlist, getApplicationContext());
                        chat_listview.setAdapter(myChatAdapter);
                        chat_listview.setSelection(chat_listview.getBottom());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
            }

        });
    }

    /**
     * The request is asynchronous, so the value returned is whatever iconbm held when the call was
     * made, possibly null. The listener later sets the field and patches every row already in
     * mlist.
     */
    public Bitmap geticonbm(String imgUrl) {
        ImageRequest geticonbm = new ImageRequest(imgUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bm) {
                        iconbm = bm;
                        isgeticonbm = true;
                        for (int i = 0; i < mlist.size(); i++) {
                            mlist.get(i).iconbm = bm;
                        }
                    }
                }, 100, 100, Bitmap.Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        // Queued on the shared Volley queue without a tag, so onDestroy does not cancel it.
        MyApplication.getHttpQueues().add(geticonbm);
        return iconbm;
    }

    //============================================================返回结果的接受====================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, since the picker started in onClick is the only activity
        // started for a result here.
        if (resultCode == RESULT_OK) {
            imageFileUri = data.getData();
            // The dialog is shown before decoding. If an exception is caught below, no upload
            // starts and the dialog stays until the timer finishes.
            showimgloadingDialog();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), imageFileUri);
                yasuobm = comp(bitmap);
                // The full-size bitmap is recycled once the compressed copy exists, to release its
                // memory before encoding.
                bitmap.recycle();
                bitmap = null;
                img_upload = convertIconToString(yasuobm);
                upload_img();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void showimgloadingDialog() {
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("上传中");
        pDialog.show();
        pDialog.setCancelable(false);
        // A 14 s timer with 2 s ticks gives about seven ticks; the counter walks cases 0 to 6, one
        // bar colour each. When it finishes, the dialog closes whether or not the upload has
        // answered.
        img_loading_timer = new CountDownTimer(14000, 2000) {

            @Override
            public void onTick(long millisUntilFinished) {
                img_loading_dialog_int++;
                switch (img_loading_dialog_int) {
                    case 0:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(com.xidian.xalertdialog.R.color.blue_btn_bg_color));
                        break;
                    case 1:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(com.xidian.xalertdialog.R.color.material_deep_teal_50));
                        break;
                    case 2:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
                        break;
                    case 3:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(com.xidian.xalertdialog.R.color.material_deep_teal_20));
                        break;
                    case 4:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(com.xidian.xalertdialog.R.color.material_blue_grey_80));
                        break;
                    case 5:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(com.xidian.xalertdialog.R.color.warning_stroke_color));
                        break;
                    case 6:
                        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                // Reset so the next dialog starts its colour cycle again at case 0.
                img_loading_dialog_int = -1;
                pDialog.dismiss();
            }
        }.start();
    }

    /**
     * Encodes at quality 10 first. While the result is over 100 KB, quality drops to 50 and then
     * to 0, so the loop runs at most twice; the bytes of the last pass are decoded into the
     * returned bitmap.
     */
    private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 10, baos);// 质量压缩方法，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division: 102,399 bytes still counts as 99 KB. Retries use quality 50 and then
        // 0, the lowest, after which the result is kept.
        while (baos.toByteArray().length / 1024 > 100 && options > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 50;// 每次都减少50
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Two passes: the first decode reads only the dimensions to pick a sample size for a 480 x 800
     * box, and the second decodes the scaled bitmap. compressImage then reduces its JPEG quality.
     */
    private Bitmap comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        if (baos.toByteArray().length / 1024 > 64) { // 判断如果图片大于64KB,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出

            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中

        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeStream returns null and fills only outWidth and
        // outHeight, so no pixel memory is used.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f

        int be = 1;// be=1表示不缩放

        // Landscape and square images scale by width and portrait images by height. Example:
        // 3000 x 2000 gives be = (int)(3000 / 480) = 6.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放

            be = (int) (newOpts.outWidth / ww);

        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放

            be = (int) (newOpts.outHeight / hh);

        }

        // The cast truncates, which can give 0 for sizes just above the limit; inSampleSize must
        // be at least 1.
        if (be <= 0) {
            be = 1;
        }

        newOpts.inSampleSize = be;// 设置缩放比例
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 降低图片从ARGB888到RGB565
        // The first decode consumed the stream, so the same byte array is wrapped again.
        isBm = new ByteArrayInputStream(baos.toByteArray());// 这里一定要再次加载一次这个字节数组
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);// 压缩好比例大小后再进行质量压缩

        return compressImage(bitmap);// 再进行质量压缩

    }

    /**
     * PNG is lossless and ignores the quality argument of 10, so the bytes sent are a full PNG of
     * the compressed bitmap, not its JPEG bytes.
     */
    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();// 字节数组输出流
        bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);// 把位图输出到指定的流中
        byte[] appicon = baos.toByteArray();// 转换为byte数组
        // Base64.DEFAULT adds a line break every 76 characters and pads the output.
        String img64Str = Base64.encodeToString(appicon, Base64.DEFAULT);
        return img64Str;

    }

    //============================================================表情相关方法====================================================================
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // Only clicks from emoji grids are handled; the last cell of each page sends a delete key
        // press to the input box.
        Adapter itemAdapter = parent.getAdapter();
        if (itemAdapter instanceof EmotionGvAdapter) {
            EmotionGvAdapter emotionGvAdapter = (EmotionGvAdapter) itemAdapter;
            if (position == emotionGvAdapter.getCount() - 1) {
                // 如果点击了最后一个回退按钮,则调用删除键事件
                Edt_chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL));
            } else {
                // 如果点击了表情,则添加到输入框中
                String emotionName = emotionGvAdapter.getItem(position);

                // 获取当前光标位置,在指定位置上添加表情图片文本
                int curPosition = Edt_chat.getSelectionStart();
                // The emoji name is inserted at the cursor and the whole text is re-rendered
                // through BaseEmotionUtils. The cursor is then placed after the inserted name,
                // since setText would otherwise reset it.
                StringBuilder sb = new StringBuilder(Edt_chat.getText().toString());
                sb.insert(curPosition, emotionName);

                // 特殊文字处理,将表情等转换一下
                SpannableString emotion = BaseEmotionUtils.getemtion(this, Edt_chat, sb
                        .toString());
                Edt_chat.setText(emotion);
                Edt_chat.setSelection(curPosition + emotionName.length());
            }
        }
    }


    //============================================================按钮点击===========================================================================
    @Override
    public void onClick(View v) {
        // Clicks for which ClickFilter.isFastClick returns true are ignored, which guards against
        // a double tap sending the same message twice.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                //点击发送按钮
                case R.id.btn_send:
                    // An existing thread always posts to its FeedBackID; a new thread goes through
                    // UploadChatPost, which tracks the id returned by the server.
                    if (have) {
                        int findid = bundle.getInt("FeedBackID");
                        UploadChatPost2(findid);
                    } else {
                        UploadChatPost();
                    }

                    break;
                case R.id.btn_chooseimg:
                    /***
                     * 从相册选择图片
                     */
                    Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The result arrives in onActivityResult, which compresses and uploads the
                    // chosen image.
                    startActivityForResult(choosePictureIntent, 0);
                    break;
                case R.id.btn_emotion:
                    // Toggles between the emoji panel and the soft keyboard: one is hidden as the
                    // other is shown, and the button icon changes to match.
                    if (viewpager.getVisibility() == View.GONE) {
                        // 隐藏输入键盘
                        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                                .getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(Edt_chat
                                .getWindowToken(), 0);

                        viewpager.setVisibility(View.VISIBLE);
                        Btn_emotion
                                .setBackgroundResource(R.drawable.chatbox_key1);
                    } else {
                        viewpager.setVisibility(View.GONE);

                        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                                .getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(Edt_chat,
                                InputMethodManager.SHOW_FORCED);

                        Btn_emotion
                                .setBackgroundResource(R.drawable.chatbox_face1);
                    }
                    break;
                case R.id.edt_chat:
                    // Tapping the input while the panel is open hides the keyboard again, so the
                    // panel keeps the space.
                    if (viewpager.getVisibility() != View.GONE) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                                .getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(Edt_chat
                                .getWindowToken(), 0);
                    }
                    break;
            }
        }
    }

    //============================================================获取屏幕尺寸===========================================================================
    public static int width;
    /**
     * Set in onCreate from getScreenWidth and getScreenHeight; static, so the latest instance's
     * values apply to all.
     */
    public static int height;

    // 获取屏幕宽度的方法
    public static int getScreenWidth(Context mContect) {
        // 获取手机屏幕大小
        WindowManager wm = (WindowManager) mContect
                .getSystemService(WINDOW_SERVICE);
        // Static, so it can be called with any Context; WINDOW_SERVICE is the Context constant
        // inherited through the activity.
        Display display = wm.getDefaultDisplay();

        return display.getWidth();
    }

    // 获取屏幕高度的方法
    public static int getScreenHeight(Context mContect) {
        // 获取手机屏幕大小
        WindowManager wm = (WindowManager) mContect
                .getSystemService(WINDOW_SERVICE);
        // Same lookup as getScreenWidth, returning the default display's height in pixels.
        Display display = wm.getDefaultDisplay();

        return display.getHeight();
    }
}
