/*
 * Confirms a finished phone binding. It reads the "phone" extra, shows that number with a fixed
 * mail domain appended, and fills two prompt texts whose layout text acts as a format pattern.
 */
package com.sina.mail;

import android.os.Bundle;
import android.widget.TextView;

import com.sina.mail.base.BaseActivity;
import com.sina.mail.style.ThemeManager;
import com.sina.mail.utils.StringUtils;

public class BindSuccessActivity extends BaseActivity {

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_success);
    }

    @Override
    protected final void initView() {
        onDataRefresh();
    }

    @Override
    protected final void onDataRefresh() {
        ThemeManager.applyTitleBackground(findViewById(R.id.titleLayout));
        ThemeManager.applyBackButton(findViewById(R.id.btnBack));
        ThemeManager.applyMainBackground(findViewById(R.id.centent));
    }

    @Override
    protected final void initData() {
        // An empty phone closes the screen, but the rest of initData still runs after finish.
        phone = getIntent().getStringExtra("phone");
        if (StringUtils.isEmpty(phone)) {
            finish();
        }
        TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
        // Builds the address shown to the user by appending a fixed domain to the bare number.
        tvPhone.setText(phone + "@sina.cn");
        TextView tvPrompt1 = (TextView) findViewById(R.id.tvPrompt1);
        // The prompt's layout text is the format pattern; a pattern such as "use %s" gets the full
        // address, taken back from tvPhone.
        tvPrompt1.setText(String.format(tvPrompt1.getText().toString().trim(), tvPhone.getText().toString().trim()));
        TextView tvPrompt2 = (TextView) findViewById(R.id.tvPrompt2);
        // The second prompt gets only the bare number, not the address.
        tvPrompt2.setText(String.format(tvPrompt2.getText().toString().trim(), phone));

    }
}
