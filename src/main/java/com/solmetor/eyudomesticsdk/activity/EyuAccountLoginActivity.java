/*
 * Hosts the login fragments in one container and applies the shared screen orientation first.
 */
package com.solmetor.eyudomesticsdk.activity;

import android.os.Bundle;

import com.solmetor.eyudomesticsdk.FAQ.EyuFAQUtil;
import com.solmetor.eyudomesticsdk.sdk.module.fragment.login.AccountLoginFragment;
import com.solmetor.eyudomesticsdk.sdk.module.fragment.login.PhoneLoginFragment;

/**
 * The login screens: PhoneLoginFragment first, the others replacing it in the same container.
 * An intent carrying "account" opens on AccountLoginFragment with that account, over the phone login.
 */
public class EyuAccountLoginActivity extends BaseSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (EyuFAQUtil.screenSetting != null) {
            setRequestedOrientation(EyuFAQUtil.screenSetting);
        }
        setContentView(ResourceUtil.getLayoutId(this, "eyu_activity_login"));
        // Runs only on a fresh start. After recreation the fragment manager restores the fragments
        // itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            int container = ResourceUtil.getId(this, "eyu_fragment_container");
            addFragmentToActivity(getSupportFragmentManager(), new PhoneLoginFragment(), container);
            if (getIntent().hasExtra("account")) {
                AccountLoginFragment accountLogin = new AccountLoginFragment();
                // All extras are passed to the fragment as its arguments, including the one under
                // the account key.
                accountLogin.setArguments(getIntent().getExtras());
                // Put on the back stack, so back returns to the phone login added just before it.
                getSupportFragmentManager().beginTransaction().replace(container, accountLogin)
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        }
    }
}
