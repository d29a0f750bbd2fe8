/*
 * Backs a ListView over a caller-supplied list of SimpleNote. In edit mode it adds an add button
 * at each end, inserting a new note at the start or end of that list. Item views report delete,
 * restore and edit through a shared listener that refreshes the list, and an edit also tells the
 * OnEditListener that editing began. When an add button signals its end, edit mode is turned off
 * and the OnEditListener is told editing stopped. getData hands back the notes renumbered by their
 * current order.
 */
package com.veldavo.povarenok.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.gcm.OnEndListener;
import com.veldavo.povarenok.listener.OnEditListener;
import com.veldavo.povarenok.listener.OnEventCreateListener;
import com.veldavo.povarenok.listener.OnItemEventListener;
import com.veldavo.povarenok.util.ViewUtils;
import com.veldavo.povarenok.widgets.ASimpleNoteView;

import java.util.ArrayList;
import java.util.List;

public class SimpleNoteAdapter extends BaseAdapter {

	private List<SimpleNote> data;
	private Context context;
	private OnEditListener onEditListener;
	private boolean isEdit = false;
	/**
	 * Shared by every item view; onEdit needs setOnEditListener to have been called first.
	 */
	private OnItemEventListener onItemEventListener = new OnItemEventListener() {

		@Override
		public void onDeleted(SimpleNote text) {
			notifyDataSetChanged();
		}

		@Override
		public void onRestore(SimpleNote text) {
			notifyDataSetChanged();
		}

		@Override
		public void onEdit(SimpleNote text, int position) {
			onEditListener.onEdit(true);
			notifyDataSetChanged();
		}
	};

	/**
	 * Passed to both add buttons; ending turns off edit mode, which refreshes the list.
	 */
	OnEndListener onEndListener = new OnEndListener() {

		@Override
		public void onEnd() {
			setEdit(false);
			onEditListener.onEdit(false);
		}
	};

	public SimpleNoteAdapter(Context context, List<SimpleNote> data) {
		super();

		this.context = context;
		// The list is kept by reference, so inserts from the add buttons also appear in the
		// caller's list.
		this.data = data;

		if (this.data == null) {
			this.data = new ArrayList<SimpleNote>();
		}
	}

	@Override
	public int getCount() {
		if (data == null) {
			data = new ArrayList<SimpleNote>();
		}
		// Edit mode always adds two button rows, even with no notes: 0 notes put the top and
		// bottom buttons at positions 0 and 1, and 3 notes give 5 rows.
		return isEdit ? data.size() + 2 : data.size();
	}
	
	@Override
	public boolean isEmpty() {
		return data == null || data.size() == 0;
	}

	@Override
	public SimpleNote getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The top button inserts at index 0 and the bottom button appends; both share
		// onEndListener.
		return (isEdit) ? (position == 0) ? ViewUtils.getBtnAddView(context,
				new OnEventCreateListener() {

					@Override
					public void onCreate(Ingredient text) {
						putToStart(text);
					}
				}, onEndListener)
				: (position == getCount() - 1) ? ViewUtils.getBtnAddView(
						context, new OnEventCreateListener() {

							@Override
							public void onCreate(Ingredient text) {
								putToEnd(text);
							}
						}, onEndListener) : getItemView(position, convertView)
				: getItemView(position, convertView);
	}

	public View getItemView(final int position, View convertView) {

		ASimpleNoteView textView;
		if (convertView == null) {
			textView = new ASimpleNoteView(context);
		} else {
			// A recycled button row fails the cast, so a new note view is made.
			try {
				textView = (ASimpleNoteView) convertView;
			} catch (Exception e) {
				textView = new ASimpleNoteView(context);
			}
		}

		// In edit mode the note index is position - 1, because row 0 is the top button.
		if (isEdit) {
			textView.setNoteData(getItem(position - 1), isEdit);
		} else {
			textView.setNoteData(getItem(position), isEdit);
		}
		textView.setOnItemEventListener(onItemEventListener);
		// The view gets the list position, not the note index; in edit mode these differ by one.
		textView.setPosition(position);
		return textView;
	}

	public void putToEnd(Ingredient text) {
		data.add(new SimpleNote(text, false));
		notifyDataSetChanged();
	}

	public void putToStart(Ingredient text) {
		data.add(0, new SimpleNote(text, false));
		notifyDataSetChanged();
	}

	/**
	 * Writes each note's current index into the note itself, then returns a new list holding the
	 * same note objects; after putToStart, the former first note gets position 1.
	 */
	public List<SimpleNote> getData() {
		List<SimpleNote> array = new ArrayList<SimpleNote>();
		for (int i = 0; i < data.size(); i++) {
			SimpleNote note = data.get(i);
			note.setPosition(i);
			array.add(note);
		}
		return array;
	}

	/**
	 * Unlike the shopping-list adapters, this refreshes the list itself.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	public void setOnEditListener(OnEditListener onEditListener) {
		this.onEditListener = onEditListener;
	}

}
