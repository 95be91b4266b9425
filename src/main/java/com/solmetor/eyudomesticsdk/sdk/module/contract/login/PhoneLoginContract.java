/*
 * Phone login view–presenter contract: the view receives its presenter and shows success or
 * failure.
 */
package com.solmetor.eyudomesticsdk.sdk.module.contract.login;

public interface PhoneLoginContract {

    interface View {
        void setPresenter(Presenter presenter);

        void success();

        void fail(String result, int code);
    }

    interface Presenter {
    }
}
