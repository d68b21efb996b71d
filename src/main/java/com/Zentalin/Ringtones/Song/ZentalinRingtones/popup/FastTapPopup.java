/*
 * Shows a row of tappable items in a popup that points at an anchor view, with an arrow above or
 * below it. The constructor inflates the layout, addItem appends each item's view and wires its
 * click, and showAt places and animates the popup. A click reports the item to the listener and
 * closes the popup unless the item is selected. The dismiss callback fires only when the popup
 * closes without such a click, tracked by the itemClicked flag between showAt and onDismiss.
 */
package com.Zentalin.Ringtones.Song.ZentalinRingtones.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Zentalin.Ringtones.Song.ZentalinRingtones.R;

import java.util.ArrayList;
import java.util.List;

public class FastTapPopup extends BasePopup implements
		PopupWindow.OnDismissListener {
	private ViewGroup trackContainer;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private LayoutInflater inflater;
	private boolean itemClicked;

	private DismissCallback dismissCallback;
	private ItemClickListener itemClickListener;
	private List<TapItem> items = new ArrayList<TapItem>();
	private boolean animate;
	@SuppressWarnings("unused")
	private int maxVisible;
	private Animation showAnimation;
	private int itemCount;

	public FastTapPopup(Context context) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		showAnimation = AnimationUtils.loadAnimation(context,
				R.anim.transform);

		// overshooting curve for the show animation
		showAnimation.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float value) {
				// The curve starts near zero, rises above one and settles back: value 0 gives
				// -0.01, about 0.71 gives the peak of 1.2, and 1 gives about 0.9975.
				float scaled = (value * 1.55f) - 1.1f;
				return 1.2f - scaled * scaled;
			}
		});

		inflateLayout(R.layout.fasttap);

		maxVisible = 4;
		animate = true;
		itemCount = 0;

	}

	/**
	 * Shows the arrow named by id and hides the other while keeping its space. The left margin
	 * centers the arrow on screenX; for example, screenX 500 with a 40-wide arrow gives 480.
	 * arrowUp's width is used for either arrow.
	 */
	private void setArrowPosition(int id, int screenX) {
		View arrow = (id == R.id.arrow_up) ? arrowUp : arrowDown;
		View hide = (id == R.id.arrow_up) ? arrowDown : arrowUp;
		int arrowWidth = arrowUp.getMeasuredWidth();
		arrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow
				.getLayoutParams();
		param.leftMargin = screenX - (arrowWidth / 2);
		hide.setVisibility(View.INVISIBLE);
	}

	public TapItem getItem(int index) {
		return items.get(index);
	}

	public void addItem(TapItem item) {
		items.add(item); // keep track

		String title = item.getTitle();
		Drawable icon = item.getIcon();

		View container = inflater.inflate(R.layout.tapicons, null);
		ImageView img = container.findViewById(R.id.iv_icon);
		TextView text = container.findViewById(R.id.tv_title);

		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}

		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		// The position is fixed when the item is added and equals its index in items, so
		// getItem(position) in the click handler finds this same item.
		final int position = itemCount;
		final int actionId = item.getId();

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(FastTapPopup.this,
							position, actionId);
				}

				// Setting itemClicked before dismiss stops onDismiss from reporting this as a
				// plain dismissal.
				if (!getItem(position).isSelected()) {
					itemClicked = true;
					dismiss();
				}
			}
		});
		container.setFocusable(true);
		container.setClickable(true);

		// Items go after the container's first child, in the order they are added.
		trackContainer.addView(container, itemCount + 1);
		itemCount++;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * This is the only place the class registers itself as the window's dismiss listener, so
	 * onDismiss runs only after a callback is set.
	 */
	public void setDismissCallback(DismissCallback callback) {
		this.dismissCallback = callback;
		setOnDismissListener(this);
	}

	public void inflateLayout(int layoutId) {
		ViewGroup root = (ViewGroup) inflater.inflate(layoutId, null);

		trackContainer = root.findViewById(R.id.tracks);
		arrowDown = root.findViewById(R.id.arrow_down);
		arrowUp = root.findViewById(R.id.arrow_up);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/**
	 * Placement uses the content size measured here, so items added after this call are not taken
	 * into account.
	 */
	public void showAt(View anchor) {
		show();
		int xPos, yPos;
		int[] location = new int[2];
		// Resets the click flag so each showing starts as an unclicked dismissal.
		itemClicked = false;
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootWidth = contentView.getMeasuredWidth();
		int rootHeight = contentView.getMeasuredHeight();
		Display defaultDisplay = windowManager.getDefaultDisplay();
		int screenWidth = defaultDisplay.getWidth();

		int arrowPosID;
		int dyTopx = anchorRect.top - rootHeight;
		// not enough room above the anchor: show the popup below it
		boolean showBelow = rootHeight > anchorRect.top;
		// For example, a 300-high popup with the anchor top at 200 goes below, at the anchor's
		// bottom. With the anchor top at 800, it goes above at y 500.
		if (showBelow) {
			arrowPosID = R.id.arrow_up;
			yPos = anchorRect.bottom;
		} else {
			arrowPosID = R.id.arrow_down;
			yPos = dyTopx;

		}

		// The popup is centered horizontally on screen, while the arrow follows the anchor's
		// center. For example, a 1080-wide screen and a 600-wide popup give x 240.
		xPos = (screenWidth - rootWidth) / 2;
		// the arrow position
		int arrowPos = anchorRect.centerX();
		setArrowPosition(arrowPosID, arrowPos);
		// popup position
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

		if (animate) {
			trackContainer.startAnimation(showAnimation);
		}
	}

	@Override
	public void onDismiss() {
		// Skipped when the dismissal came from an item click.
		if (!itemClicked && dismissCallback != null) {
			dismissCallback.onDismissed();
		}
	}
	
	/**
	 * Receives the item's position in add order and the id of its TapItem.
	 */
	public interface ItemClickListener {
		void onItemClick(FastTapPopup source, int pos, int actionId);
	}

	public interface DismissCallback {
		void onDismissed();
	}

}
