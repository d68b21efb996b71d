/*
 * Wraps a PopupWindow that closes when touched outside and gives subclasses a shared setup step. A
 * subclass supplies a view through setContentView, then calls show to apply background, size and
 * focus settings before positioning the window itself. prepareContent is the hook that show runs
 * first.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
	protected View contentView;
	protected Context context;
	protected PopupWindow popupWindow;
	protected Drawable background = null;
	protected WindowManager windowManager;

	public BasePopup(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);
		// A touch outside the window dismisses it and consumes the event; any other touch is
		// passed on.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	protected void prepareContent() {
	}

	public void setContentView(View root) {
		contentView = root;
		popupWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * Configures the window but does not display it, and throws if setContentView was never
	 * called. When no background was assigned, an empty BitmapDrawable is set.
	 */
	protected void show() {
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		prepareContent();

		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		popupWindow.setTouchable(true);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	protected void onDismiss() {
	}
}
