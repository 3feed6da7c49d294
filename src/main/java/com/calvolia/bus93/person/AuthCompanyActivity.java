/*
 * Reuses the person verification screen with company settings: type 1, three text fields and two
 * licence photos. On success it opens AuthNowCompanyActivity.
 */
package com.calvolia.bus93.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrobex.A6984896363788.R;

/**
 * 企业认证：企业名称、税号、手机号、营业执照和食品经营许可证照片；逻辑同AuthPersonActivity
 */
public class AuthCompanyActivity extends AuthPersonActivity {

    public AuthCompanyActivity() {
        super(R.layout.auth_activity_company, "企业认证", "1", AuthNowCompanyActivity.class,
                new int[]{R.id.company, R.id.tax_number, R.id.phone}, new String[]{"company", "tax_number", "phone"},
                new int[]{R.id.license_pic, R.id.food_pic}, new String[]{"license_pic", "food_pic"},
                "请上传营业执照和食品经营许可证照片");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first because it sets the content view; findViewById below would otherwise find
        // nothing.
        super.onCreate(savedInstanceState);
        // 个人用户改填个人认证
        findViewById(R.id.person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AuthPersonActivity.class));
                // Finishing here means back does not return to the company form.
                finish();
            }
        });
    }
}
