/*
 * Base activity that requests a fullscreen, title-less window and then builds its screen through a
 * fixed template: onCreate calls initView, which runs the subclass hooks loadViewLayout,
 * findViewById, setListener and processLogic in that order. Layouts, views and animations are
 * looked up by resource name through ResourceUtil, so subclasses pass names instead of generated
 * ids. Forward starts use one named slide pair and starts tagged "back" use the reverse pair. A
 * touch-down while the soft keyboard is open only closes the keyboard, and onKeyDown keeps every
 * key from the default Activity handling.
 */
package com.solmetor.eyudomesticsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.solmetor.eyudomesticsdk.requests.NetWorkConst;
import com.orhanobut.logger.Logger;

public abstract class BaseActivity extends Activity {
	protected Context mContext;
	protected static String OLDACTIVITY = "oldactivity";
	private static final String TAG = "BaseActivity";
	/**
	 * 是否为二级页面
	 */
	protected boolean isSecondLevelActivity = false;
	/**
	 * 从哪个Activity跳过来的
	 */
	public String strOldActivity;

	/**
	 * Calls super.startActivity rather than the one-argument override below, so the forward slide
	 * is not applied here. Only the value "back" requests the reverse pair; any other value, null
	 * included, keeps the default transition.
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

		// requestWindowFeature must run before any content view is set, which is why it precedes
		// super.onCreate and initView, where subclasses call setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		registerFinishReceiver();
		Intent intent = getIntent();
		// The extra is copied only when present; without it strOldActivity stays null and
		// backtoOldActivity simply finishes.
		if (intent.getStringExtra(OLDACTIVITY) != null)
			strOldActivity = intent.getStringExtra(OLDACTIVITY);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// mContext must be set before initView because subclass hooks, such as
		// EyuCustomerActivity's image updates, read it.
		mContext = this;

		initView();
	}

	/*
	 * screen click listener, we can hide our keyboard when user clicks
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the ACTION_DOWN that starts a gesture is checked. If it closed the keyboard, the
		// event is consumed and not passed to the views, so that tap only dismisses the keyboard.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Logger.d("dispatchTouchEventt__ACTION_DOWN");
			if (closeKeyboard()) {
				return true;
			}

		}
		return super.dispatchTouchEvent(ev);

	}

	/**
	 * Returns true only when a view has focus and hideSoftInputFromWindow reports that it actually
	 * hid the keyboard. With no focused view, or no keyboard showing, it returns false.
	 */
	public boolean closeKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (getCurrentFocus() == null) {
            Logger.d(TAG, "软键盘未开启,无须关闭");
			return false;
		}
		boolean isHidden = im.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), 0);
		if (isHidden) {
            Logger.d(TAG, "检查到软键盘开启,关闭");
			return true;
		}

		return false;
	}

	private void initView() {
		// 载入布局文件
		loadViewLayout();
		// 初始化控件引用
		findViewById();
		// 为控件添加事件处理和监听器
		setListener();
		// 其他如涉及业务逻辑等处理
		processLogic();
	}

	/**
	 * 由contentViewName来设置布局
	 *
	 * @param contentViewName
	 */
	public void setContentView(String contentViewName) {
		setContentView(ResourceUtil.getLayoutId(this, contentViewName));

	}

	public View findViewById(String idName) {
		return super.findViewById(ResourceUtil.getId(this, idName));
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // After destruction the field reads null, including for any later backtoOldActivity call.
        mContext = null;
    }

	/**
	 * 加载布局文件
	 */

	protected abstract void loadViewLayout();

	/**
	 * 初始化控件引用
	 */
	protected abstract void findViewById();

	/**
	 * 为控件设置监听器，由子类实现
	 */
	protected abstract void setListener();

	/**
	 * 在这里处理除UI以外的业务逻辑，这里只是一个约定
	 */
	protected abstract void processLogic();

	public void setSecondLevelActivity(boolean isSecondLevelActivity) {
		this.isSecondLevelActivity = isSecondLevelActivity;
	}

	/**
	 * strOldActivity must be a fully qualified class name for Class.forName. Any failure is only
	 * logged and leaves this activity open, and on success this activity is not finished.
	 */
	protected void backtoOldActivity() {

		if (strOldActivity == null) {
			Logger.e(TAG, "activity.finish() becasue strOldActivity is null!!!");
			finish();
			return;
		}
		try {
			Intent intent = new Intent();

			intent.setClass(mContext, Class.forName(strOldActivity));

			startActivity(intent,"back");
		} catch (Exception e) {
			Logger.e(e, TAG);
		}
	}

	/**
	 * Every key returns false without calling super.onKeyDown, so the default key handling, back
	 * included, is skipped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(NetWorkConst.EYUTAG, "当前不允许退出");
			return false;
		}
		return false;
	}

	/**
	 * The clear icon is visible only while the field has non-blank text, is enabled and has focus.
	 * Clicking it sets the text to null, which fires afterTextChanged with empty text and hides
	 * the icon again.
	 */
	protected void setEditTextWithDelete(final EditText editText,
			final ImageView imageView) {

		imageView.setVisibility(View.GONE);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				editText.setText(null);
			}
		});

		// Both text and focus changes are watched because either can change visibility. For
		// example, typing "a" in a focused field shows the icon, while "  " keeps it hidden
		// because the text is trimmed.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (editText.getText().toString().trim().equals("")
						|| !editText.isEnabled() || !editText.hasFocus()) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
				}
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				String strName = editText.getText().toString().trim();
				if (!hasFocus || strName.equals("") || !editText.isEnabled()) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
        super.onResume();

    }

	private void registerFinishReceiver() {
	}
}
