/*
 * Adapts a list of stored logins to a drop-down, showing each account name in a one-TextView row,
 * and lets the caller look up a login by its account.
 */
package com.solmetor.eyudomesticsdk.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The stored logins of a drop-down, one account a row. */
public class UserBeanAdapter extends BaseAdapter {
    private final Context context;
    private final List<UserBean> users = new ArrayList<>();

    public UserBeanAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into its own list, so later changes to the caller's list are not seen
     * until the next call.
     */
    public void replaceData(List<UserBean> list) {
        users.clear();
        users.addAll(list);
        notifyDataSetChanged();
    }

    /** The stored login of that account, or null. */
    public UserBean findUser(String account) {
        // The match is exact and case-sensitive. With duplicate accounts, the first entry wins.
        for (UserBean user : users) {
            if (user.getAccount().equals(account)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UserBean getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the row layout must be a TextView, as the cast assumes. Recycled rows are
        // reused as they are.
        TextView row = (TextView) (convertView != null ? convertView
                : View.inflate(context, ResourceUtil.getLayoutId(context, "eyu_item_account"), null));
        row.setText(getItem(position).getAccount());
        return row;
    }
}
