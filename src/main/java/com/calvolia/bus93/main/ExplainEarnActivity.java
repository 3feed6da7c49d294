/*
 * Shows a static help page whose text lives entirely in the layout, so the only behaviour is the
 * back button. The layout and title are fixed per class through the constructor, so a subclass
 * changes the page by passing different values without touching onCreate.
 */
package com.calvolia.bus93.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;

/**
 * G币赚取说明：说明文字在布局里，只有返回；ExplainUseActivity只换布局和标题
 */
public class ExplainEarnActivity extends BaseActivity implements View.OnClickListener {
    private final int layout;
    private final String title;
    private TextView Tv_title;
    private ImageButton Ibtn_back;

    /**
     * Android creates activities through this no-argument constructor, so the default page values
     * must be supplied here.
     */
    public ExplainEarnActivity() {
        this(R.layout.explain_earn, "如何赚取G币");
    }

    /**
     * Subclasses pass their own layout and title; both are final and are read in onCreate.
     */
    protected ExplainEarnActivity(int layout, String title) {
        this.layout = layout;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText(title);
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Ibtn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so back cannot finish the screen twice.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
            }
        }
    }
}
