/*
 * Shows the pay choices, lets the caller hide ways and fill in the amounts through chained
 * setters, and reports the index in WAYS of the tapped way to one listener.
 */
package com.solmetor.eyudomesticsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solmetor.eyudomesticsdk.activity.ResourceUtil;

import java.util.Locale;

/** The pay way dialog: WeChat (0), Alipay (1), balance (2) and cancel (3) reach OnPayClickListener. */
public class EyuPayDialog extends Dialog implements View.OnClickListener {

    public interface OnPayClickListener {
        void onPayClick(int id);
    }

    /**
     * The array order sets the index passed to onPayClick, so reordering it changes what every
     * listener receives.
     */
    private static final String[] WAYS = {"eyu_pay_wx", "eyu_pay_ali", "eyu_pay_balance_way", "eyu_pay_cancel"};
    private OnPayClickListener listener;

    public EyuPayDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(activity, "eyu_dialog_pay"));
        // The dialog is not cancelable, so back or an outside tap leaves it open. Only a click on
        // a way view closes it.
        setCancelable(false);
        for (String way : WAYS) {
            view(way).setOnClickListener(this);
        }
    }

    private View view(String name) {
        return findViewById(ResourceUtil.getId(getContext(), name));
    }

    /**
     * Formats both amounts with two decimals under Locale.CHINA, so a money of 6 shows as ¥6.00
     * and a balance of 12.5 as ¥12.50 after its label.
     */
    public EyuPayDialog setData(double money, double balance) {
        ((TextView) view("eyu_pay_money")).setText(String.format(Locale.CHINA, "¥%.2f", money));
        ((TextView) view("eyu_pay_balance")).setText(String.format(Locale.CHINA, "余额 ¥%.2f", balance));
        return this;
    }

    public EyuPayDialog haveWXPay(boolean have) {
        view(WAYS[0]).setVisibility(have ? View.VISIBLE : View.GONE);
        return this;
    }

    public EyuPayDialog haveAliPay(boolean have) {
        view(WAYS[1]).setVisibility(have ? View.VISIBLE : View.GONE);
        return this;
    }

    public EyuPayDialog haveBalance(boolean have) {
        view(WAYS[2]).setVisibility(have ? View.VISIBLE : View.GONE);
        // The balance text is hidden together with its way view.
        view("eyu_pay_balance").setVisibility(have ? View.VISIBLE : View.GONE);
        return this;
    }

    public EyuPayDialog setListener(OnPayClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view's id with each way's id and dismisses before calling the
        // listener. With no listener set, a click only dismisses.
        for (int id = 0; id < WAYS.length; id++) {
            if (v.getId() == ResourceUtil.getId(getContext(), WAYS[id])) {
                dismiss();
                if (listener != null) {
                    listener.onPayClick(id);
                }
            }
        }
    }
}
