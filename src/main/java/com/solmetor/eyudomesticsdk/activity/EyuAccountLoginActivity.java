package com.solmetor.eyudomesticsdk.activity;

import android.os.Bundle;

import com.solmetor.eyudomesticsdk.FAQ.EyuFAQUtil;
import com.solmetor.eyudomesticsdk.sdk.module.fragment.login.PhoneLoginFragment;

/** The login screens: PhoneLoginFragment first, the others replacing it in the same container. */
public class EyuAccountLoginActivity extends BaseSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (EyuFAQUtil.screenSetting != null) {
            setRequestedOrientation(EyuFAQUtil.screenSetting);
        }
        setContentView(ResourceUtil.getLayoutId(this, "eyu_activity_login"));
        if (savedInstanceState == null) {
            addFragmentToActivity(getSupportFragmentManager(), new PhoneLoginFragment(),
                    ResourceUtil.getId(this, "eyu_fragment_container"));
        }
    }
}
