package com.solmetor.eyudomesticsdk.sdk.module.presenter.login;

import com.solmetor.eyudomesticsdk.sdk.module.contract.login.PhoneLoginContract;

public class PhoneLoginPresenter implements PhoneLoginContract.Presenter {
    private final PhoneLoginContract.View view;

    public PhoneLoginPresenter(PhoneLoginContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }
}
