/*
 * Presenter for phone login; constructing one hands it to the view through setPresenter.
 */
package com.solmetor.eyudomesticsdk.sdk.module.presenter.login;

import com.solmetor.eyudomesticsdk.sdk.module.contract.login.PhoneLoginContract;

public class PhoneLoginPresenter implements PhoneLoginContract.Presenter {

    public PhoneLoginPresenter(PhoneLoginContract.View view) {
        view.setPresenter(this);
    }
}
