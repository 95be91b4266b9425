/*
 * FragmentActivity base that requests a fullscreen, title-less window before super.onCreate and
 * applies the same named slide animations to activity starts. It closes an open soft keyboard on
 * the first touch of a gesture and keeps every key from the default handling. Subclasses mount
 * fragments through the add and replace helpers, which both commit with commitAllowingStateLoss.
 */
package com.solmetor.eyudomesticsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.solmetor.eyudomesticsdk.core.base.util.EyuLog;
import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.orhanobut.logger.Logger;

public abstract class BaseSupportActivity extends FragmentActivity {

    /**
     * Uses super.startActivity, so only "back" gets an animation pair; every other value keeps the
     * default transition.
     */
    public void startActivity(Intent intent, String oldActivity) {
        super.startActivity(intent);
        if ("back".equals(oldActivity)) {
            overridePendingTransition(
                    ResourceUtil.getAnimId(this, "eyu_left_in"),
                    ResourceUtil.getAnimId(this, "eyu_right_out"));
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(
                ResourceUtil.getAnimId(this, "eyu_right_in"),
                ResourceUtil.getAnimId(this, "eyu_left_out"));
    }

    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

    }



    /*
     * screen click listener, we can hide our keyboard when user clicks
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down that closes the keyboard is consumed, so it does not reach any view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.d("dispatchTouchEventt__ACTION_DOWN");
            if (closeKeyboard()) {
                return true;
            }

        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Returns true only when a focused view exists and the keyboard was actually hidden. Any
     * exception thrown while getting the input method manager or hiding the keyboard is swallowed
     * and reported as false.
     */
    public  boolean closeKeyboard(){
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if (getCurrentFocus() == null) {

                return false;
            }
            boolean isHidden = im.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
            if (isHidden) {

                return true;
            }
        }catch (Exception e){

        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super.onKeyDown, so the default handling,
        // back included, is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(NetWorkConst.EYUTAG, "当前不允许退出");
            return false;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Does nothing when either the manager or the fragment is null. commitAllowingStateLoss lets
     * the commit run after state was saved instead of throwing, at the cost that the change can be
     * lost if the activity is later restored.
     */
    public void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        EyuLog.i("EyuAccountLoginActivity fragmentManager " + fragmentManager + " fragment " + fragment);
        if (fragmentManager != null && fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(frameId, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Follows the same null rule and commit mode as addFragmentToActivity, but replace first
     * removes fragments already added to that container.
     */
    public void replaceFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        if (fragmentManager != null && fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(frameId, fragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
