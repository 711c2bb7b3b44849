package com.garderio.voiceping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shown to users without a company of their own; continues to CompanyInfoActivity, which creates
 * the company and signs this device in to it.
 */
public class JoinCompanyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_company);
        findViewById(R.id.act_join_company_btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinCompanyActivity.this, CompanyInfoActivity.class);
                intent.putExtra("FromJoingCompanyScreen", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected boolean hasBack() {
        return true;
    }
}
