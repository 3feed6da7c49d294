/*
 * Reuses ExplainEarnActivity unchanged, supplying only its own layout and title.
 */
package com.calvolia.bus93.main;

import com.dorrobex.A6984896363788.R;

/**
 * G币使用说明：同ExplainEarnActivity，只换布局和标题
 */
public class ExplainUseActivity extends ExplainEarnActivity {

    public ExplainUseActivity() {
        super(R.layout.explain_use, "如何使用G币");
    }
}
