/*
 * Builds a collapsible three-level rubric menu by inflating rows straight into a caller-owned
 * LinearLayout, instead of backing a ListView. The first rubric from Data.getRubrics becomes a top
 * header, the second a nested header inside it, and every later rubric a leaf row inside the
 * nested group, each row followed by a divider. A rubric change arrives through onUpdated, moves
 * to the UI thread, and waits 200 ms in update. It then collapses the inner group, clears and
 * rebuilds all rows, and asks the subclass to refill its right menu. Each rebuild recreates the
 * shared group layouts, and the click listener must be set before a rebuild for it to reach that
 * rebuild's leaf rows.
 */
package com.veldavo.povarenok.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Rubrick;
import com.veldavo.povarenok.listener.OnRubricsChanged;
import com.veldavo.povarenok.util.Data;

import java.util.ArrayList;

/**
 * Subclasses supply only populateRightMenu, which runs after each delayed rebuild; all menu
 * building is done here.
 */
public abstract class CookBookAdapter implements OnRubricsChanged {
	private Activity context;
	private ArrayList<Rubrick> items;
	/**
	 * groupLayout is passed in and cleared on every rebuild; commonChildLayout holds the nested
	 * header and its group, childLayout holds the leaf rows, and each fillItems pass replaces
	 * both.
	 */
	private LinearLayout groupLayout, childLayout, commonChildLayout;
	private OnClickListener listener;
	private LayoutInflater inflater;
	/**
	 * The header view from the latest getGroupView call; closeCommonGroup reads its arrow image.
	 */
	private View groupView;

	public CookBookAdapter(Activity context, LinearLayout groupLayout) {
		super();
		this.context = context;
		this.groupLayout = groupLayout;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void update() {
		// The Handler binds to the calling thread's Looper, so update needs a thread that has one;
		// onUpdated calls it on the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Collapsing first resets the old nested header's icon; the layouts that
						// notifyDataSetChanged then creates start with childLayout visible inside
						// a hidden common group.
						closeGroup();
						notifyDataSetChanged();
						populateRightMenu();
					}
				});
			}
		}, 200);

	}
	
	public abstract void populateRightMenu();
	
	private void fillItems() {
		items = Data.getRubrics();

		// Roles follow the index, so the childLayout created at index 1 must exist before leaves
		// at index 2 and up are added; five rubrics give one header, one nested header and three
		// leaves.
		for (int i = 0; i < items.size(); i++) {
			// top-level group
			if (i == 0) {
				View view = getGroupView(items.get(i));
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the nested group and swaps the header arrow; the header is
						// groupLayout's first child, so the lookup below reaches its image.
						if (commonChildLayout.getVisibility() == View.VISIBLE) {
							closeCommonGroup();							
						} else {
							commonChildLayout.setVisibility(View.VISIBLE);
							ImageView image = (ImageView) groupLayout
									.findViewById(R.id.item_menu_image);
							image.setImageResource(R.drawable.ic_menu_expand);
						}
						if (listener != null) {
							listener.onClick(v);
						}
					}
				});
				// Created after the click listener above is attached but before any click can run,
				// since the listener reads this field at click time.
				commonChildLayout = new LinearLayout(context);
				commonChildLayout.setOrientation(LinearLayout.VERTICAL);
				groupLayout.addView(view);
				View divider = inflater.inflate(R.layout.divider, null, false);
				groupLayout.addView(divider);

				groupLayout.addView(commonChildLayout);
				// The nested group starts hidden; childLayout inside it keeps its default
				// visibility.
				commonChildLayout.setVisibility(View.GONE);
			} else if (i == 1) {
				// nested group inside the top-level group
				View view = getCommonGroupView(items.get(i));
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (childLayout.getVisibility() == View.VISIBLE) {
							closeGroup();
						} else {
							childLayout.setVisibility(View.VISIBLE);
							// Child 0 of commonChildLayout is the nested header added below, whose
							// arrow image is swapped here.
							ImageView image = (ImageView) commonChildLayout
									.getChildAt(0).findViewById(
											R.id.item_menu_image);
							image.setImageResource(R.drawable.ic_menu_expand);
						}
						if (listener != null) {
							listener.onClick(v);
						}
					}
				});
				childLayout = new LinearLayout(context);
				childLayout.setOrientation(LinearLayout.VERTICAL);
				commonChildLayout.addView(view);
				View divider = inflater.inflate(R.layout.divider, null, false);
				commonChildLayout.addView(divider);

				commonChildLayout.addView(childLayout);
			} else {

				View view = getChildView(items.get(i));
				childLayout.addView(view);
				// The tag is the rubric's index in getItems, so the listener can look it up; leaf
				// tags start at 2.
				view.setTag(i);
				// Leaves get the listener only if setListener ran before this pass; a later
				// setListener takes effect on the next rebuild.
				if (listener != null) {
					view.setOnClickListener(listener);
				}
				View divider = inflater.inflate(R.layout.divider, null, false);
				childLayout.addView(divider);
			}
		}
	}

	private View getCommonGroupView(Rubrick rubrick) {
		View view = inflater.inflate(R.layout.item_menu_list, null,
				false);
		TextView text = (TextView) view.findViewById(R.id.item_menu_text);
		ImageView image = (ImageView) view.findViewById(R.id.item_menu_image);
		View arrowBtnLayout = view
				.findViewById(R.id.item_menu_arrow_button);

		float padding = context.getResources().getDimension(
				R.dimen.left_menu_child_padding);

		// If the text, arrow button or rubric is missing, the inflated row is returned unstyled.
		if (text != null && rubrick != null && arrowBtnLayout != null) {
			text.setText(rubrick.name);
			text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			text.setTypeface(null, Typeface.BOLD);
			text.setTextColor(context.getResources().getColor(R.color.menu_text));
			
			// The arrow carries the rubric id, so a listener can read which rubric's arrow was
			// pressed.
			arrowBtnLayout.setTag(rubrick.id);

			image.setVisibility(View.VISIBLE);
			arrowBtnLayout.setVisibility(View.VISIBLE);
			if (listener != null) {
				arrowBtnLayout.setOnClickListener(listener);
			}
			if (arrowBtnLayout.getVisibility() == View.VISIBLE) {
				arrowBtnLayout.setPadding((int) padding, 0, 0, 0);
				view.setPadding(0, 0, 0, 0);
			} else {
				view.setPadding((int) padding, 0, 0, 0);
				arrowBtnLayout.setPadding(0, 0, 0, 0);
			}

		}
		return view;
	}

	private void closeCommonGroup() {
		if (commonChildLayout != null) {
			commonChildLayout.setVisibility(View.GONE);
			// groupView is the header from the latest build, so this targets the current header's
			// arrow.
			ImageView image = (ImageView) groupView
					.findViewById(R.id.item_menu_image);
			image.setImageResource(R.drawable.menu_collapse_icon);
		}
	}

	private void closeGroup() {
		// Failures are logged rather than thrown, so update still goes on to rebuild afterwards.
		try {
			if (childLayout != null) {
				childLayout.setVisibility(View.GONE);
				ImageView image = (ImageView) commonChildLayout
						.getChildAt(0).findViewById(R.id.item_menu_image);
				image.setImageResource(R.drawable.menu_collapse_icon);
			}
		} catch (Exception e) {
			AppLog.error(e);
		}
	}

	/**
	 * Requires items to be set already; the arrow image shows only when there is more than one
	 * rubric, and the arrow button is always hidden.
	 */
	public View getGroupView(Rubrick group) {
		groupView = inflater.inflate(R.layout.item_menu_list, null,
				false);
		TextView text = (TextView) groupView.findViewById(R.id.item_menu_text);
		ImageView image = (ImageView) groupView
				.findViewById(R.id.item_menu_image);
		View arrowBtnLayout = groupView
				.findViewById(R.id.item_menu_arrow_button);

		text.setTextAppearance(context, android.R.style.TextAppearance_Large);
		text.setTypeface(null, Typeface.BOLD);
		text.setTextColor(context.getResources().getColor(R.color.menu_text));

		text.setText(group.name);

		if (items.size() > 1) {
			image.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.menu_collapse_icon);
		} else {
			image.setVisibility(View.GONE);
		}

		arrowBtnLayout.setVisibility(View.GONE);

		return groupView;
	}

	/**
	 * Leaf rows hide both image and arrow button, so the else branch below applies and the row
	 * itself gets twice the child padding; with 16 px configured, a leaf is indented 32 px and the
	 * nested header's arrow 16 px.
	 */
	public View getChildView(Rubrick child) {
		View view = inflater.inflate(R.layout.item_menu_list, null,
				false);
		TextView text = (TextView) view.findViewById(R.id.item_menu_text);
		ImageView image = (ImageView) view.findViewById(R.id.item_menu_image);
		View arrowBtnLayout = view
				.findViewById(R.id.item_menu_arrow_button);

		float padding = context.getResources().getDimension(
				R.dimen.left_menu_child_padding);
		padding *= 2;
		text.setText(child.name);
		text.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		text.setTypeface(null, Typeface.BOLD);
		text.setTextColor(context.getResources().getColor(R.color.menu_text));

		image.setVisibility(View.GONE);
		arrowBtnLayout.setVisibility(View.GONE);

		if (arrowBtnLayout.getVisibility() == View.VISIBLE) {
			arrowBtnLayout.setPadding((int) padding, 0, 0, 0);
			view.setPadding(0, 0, 0, 0);
		} else {
			view.setPadding((int) padding, 0, 0, 0);
			arrowBtnLayout.setPadding(0, 0, 0, 0);
		}

		return view;
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Collapses only the inner group; the top header stays as it is.
	 */
	public void close() {
		closeGroup();
	}

	/**
	 * Mutates views, so it must run on the UI thread; it also replaces items with a fresh
	 * Data.getRubrics result.
	 */
	public void notifyDataSetChanged() {
		groupLayout.removeAllViews();
		fillItems();
	}

	/**
	 * items is null until the first rebuild, so one must have run.
	 */
	public int getItemsCount() {
		return items.size();
	}

	/**
	 * Counts leaf rows and their dividers together, two children per leaf, so three leaves give 6;
	 * with no childLayout yet the error is logged and 0 returned.
	 */
	public int getChildLayoutCount() {
		int count = 0;
		try {
			count = childLayout.getChildCount();
		} catch (Exception e) {
			AppLog.error(e);
		}
		return count;
	}

	@Override
	public void onUpdated() {
		// Rubric changes may be reported off the main thread; moving to it first gives update's
		// Handler the main Looper.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				update();
			}
		});
	}

	/**
	 * The list from the latest rebuild, which leaf row tags index into.
	 */
	public ArrayList<Rubrick> getItems() {
		return items;
	}

}
