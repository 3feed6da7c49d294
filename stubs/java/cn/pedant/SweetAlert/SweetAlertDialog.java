// Stand-in for the modified SweetAlertDialog library (cn.pedant.SweetAlert, resources in
// com.xidian.xalertdialog.R): a plain dialog whose type decides which views of alert_dialog show.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvolia.bus93.liveselect.OnWheelChangedListener;
import com.calvolia.bus93.liveselect.WheelView;
import com.calvolia.bus93.liveselect.WheelViewAdapter;
import com.padant.liveselect.LiveAddressSelect;
import com.xidian.xalertdialog.R;

import java.util.Map;

public class SweetAlertDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;
    // Types of the modified library, passed as literals by the callers (4 is a normal two-button dialog).
    private static final int CHOICE_TYPE = 6;
    private static final int INPUT_TYPE = 7;
    private static final int ADDRESS_TYPE = 8;

    /** Set to 1 before showing a choice dialog that needs its third button; the dialog resets it. */
    public static int isneed;

    /** The input field of the input dialog (type 7). */
    public EditText et;

    private int mAlertType;
    private final TextView mTitle;
    private final TextView mContent;
    private final Button mCancel;
    private final Button mConfirm;
    private final ProgressBar mProgress;
    private OnSweetClickListener mConfirmListener;
    private OnSweetClickListener mCancelListener;
    private OnSweetClickListener mBtn1Listener;
    private OnSweetClickListener mBtn2Listener;
    private OnSweetClickListener mBtn3Listener;

    private Map<String, Map<String, String[]>> mAreas;
    private String[] mProvinces;
    private String[] mCities;
    private String[] mDistricts;
    private WheelView mProvince;
    private WheelView mCity;
    private WheelView mDistrict;

    public static interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public class ProgressHelper {
        public void setBarColor(int color) {
            // Tints a ProgressBar, where the library's helper drives a ProgressWheel instead.
            mProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    /**
     * Views are found and wired here, so setters work before show(); the library instead inflates
     * its layout in onCreate and applies the values stored by earlier setters at that point.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        mTitle = (TextView) findViewById(R.id.title_text);
        mContent = (TextView) findViewById(R.id.content_text);
        mCancel = (Button) findViewById(R.id.cancel_button);
        mConfirm = (Button) findViewById(R.id.confirm_button);
        mProgress = (ProgressBar) findViewById(R.id.progressWheel);
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                OnSweetClickListener listener = id == R.id.confirm_button ? mConfirmListener
                        : id == R.id.cancel_button ? mCancelListener
                        : id == R.id.btn_alipay ? mBtn1Listener
                        : id == R.id.btn_wxpay ? mBtn2Listener : mBtn3Listener;
                if (listener != null) {
                    listener.onClick(SweetAlertDialog.this);
                } else {
                    // Without a listener the dialog closes at once; the library's dialog animates
                    // out before dismissing.
                    dismiss();
                }
            }
        };
        for (int id : new int[] {R.id.confirm_button, R.id.cancel_button, R.id.btn_alipay, R.id.btn_wxpay, R.id.btn_pay3}) {
            findViewById(id).setOnClickListener(clicks);
        }
        if (alertType == INPUT_TYPE) {
            et = new EditText(context);
            LinearLayout root = (LinearLayout) mContent.getParent();
            root.addView(et, root.indexOfChild(mContent) + 1,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (alertType == ADDRESS_TYPE) {
            initAddress(context);
        }
        changeAlertType(alertType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isneed is set after the constructor, so the third choice is decided when first shown.
        if (mAlertType == CHOICE_TYPE) {
            findViewById(R.id.btn_pay3).setVisibility(isneed == 1 ? View.VISIBLE : View.GONE);
            isneed = 0;
        }
    }

    public void changeAlertType(int alertType) {
        mAlertType = alertType;
        setVisible(R.id.success_frame, alertType == SUCCESS_TYPE);
        setVisible(R.id.warning_frame, alertType == WARNING_TYPE);
        setVisible(R.id.progressWheel, alertType == PROGRESS_TYPE);
        setVisible(R.id.lv_Address, alertType == ADDRESS_TYPE);
        setVisible(R.id.btn_alipay, alertType == CHOICE_TYPE);
        setVisible(R.id.btn_wxpay, alertType == CHOICE_TYPE);
        if (alertType != CHOICE_TYPE) {
            setVisible(R.id.btn_pay3, false);
        }
        setVisible(R.id.confirm_button, alertType != PROGRESS_TYPE && alertType != CHOICE_TYPE);
    }

    private void setVisible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitle.setText(text);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContent.setText(text);
        mContent.setVisibility(View.VISIBLE);
        return this;
    }

    /** Also shows the cancel button. */
    public SweetAlertDialog setCancelText(String text) {
        mCancel.setText(text);
        return showCancelButton(true);
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirm.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public SweetAlertDialog setFirstBtnText(String text) {
        ((Button) findViewById(R.id.btn_alipay)).setText(text);
        return this;
    }

    public SweetAlertDialog setSecondBtnText(String text) {
        ((Button) findViewById(R.id.btn_wxpay)).setText(text);
        return this;
    }

    public SweetAlertDialog setThirdBtnText(String text) {
        ((Button) findViewById(R.id.btn_pay3)).setText(text);
        return this;
    }

    public SweetAlertDialog setAliPayClickListener(OnSweetClickListener listener) {
        mBtn1Listener = listener;
        return this;
    }

    public SweetAlertDialog setWxPayClickListener(OnSweetClickListener listener) {
        mBtn2Listener = listener;
        return this;
    }

    public SweetAlertDialog setBtn3ClickListener(OnSweetClickListener listener) {
        mBtn3Listener = listener;
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return new ProgressHelper();
    }

    // Province/city/district picker: each change refills the wheels below it and writes the
    // selection into LiveAddressSelect.
    private void initAddress(Context context) {
        mAreas = LiveAddressSelect.getAreas(context);
        mProvinces = mAreas.keySet().toArray(new String[0]);
        mProvince = (WheelView) findViewById(R.id.id_province);
        mCity = (WheelView) findViewById(R.id.id_city);
        mDistrict = (WheelView) findViewById(R.id.id_district);
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == mProvince) {
                    updateCities();
                } else if (wheel == mCity) {
                    updateDistricts();
                } else {
                    updateSelection();
                }
            }
        };
        mProvince.addChangingListener(listener);
        mCity.addChangingListener(listener);
        mDistrict.addChangingListener(listener);
        mProvince.setViewAdapter(new TextAdapter(mProvinces));
        updateCities();
    }

    private void updateCities() {
        mCities = mAreas.get(mProvinces[mProvince.getCurrentItem()]).keySet().toArray(new String[0]);
        mCity.setViewAdapter(new TextAdapter(mCities));
        updateDistricts();
    }

    private void updateDistricts() {
        mDistricts = mAreas.get(mProvinces[mProvince.getCurrentItem()]).get(mCities[mCity.getCurrentItem()]);
        mDistrict.setViewAdapter(new TextAdapter(mDistricts));
        updateSelection();
    }

    private void updateSelection() {
        LiveAddressSelect.mCurrentProviceName = mProvinces[mProvince.getCurrentItem()];
        LiveAddressSelect.mCurrentCityName = mCities[mCity.getCurrentItem()];
        LiveAddressSelect.mCurrentDistrictName = mDistricts[mDistrict.getCurrentItem()];
    }

    /** One centred text row per name; the names never change, so observers are not kept. */
    private static class TextAdapter implements WheelViewAdapter {
        private final String[] items;

        TextAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView view = (TextView) getEmptyItem(convertView, parent);
            view.setText(items[index]);
            return view;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 8, 0, 8);
            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }
}
