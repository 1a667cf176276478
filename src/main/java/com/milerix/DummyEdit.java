package com.milerix;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

/**
 * Invisible view that takes keyboard focus for native text input and passes keys to native code.
 */
class DummyEdit extends View implements View.OnKeyListener {

	public DummyEdit(Context context) {
		super(context);
		setFocusableInTouchMode(true);
		setFocusable(true);
		setOnKeyListener(this);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			gxSelectUFOActivity.onNativeKeyDown(keyCode);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			gxSelectUFOActivity.onNativeKeyUp(keyCode);
		}
		return true;
	}
}
