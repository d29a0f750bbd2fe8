/*
 * Lists shopping-list notes from NoteDB for a ListView. Type 2 notes are expanded into separate
 * entries with Note.generateList, then duplicates are merged through IngredientUtils and the
 * result is sorted. In edit mode the rows are framed by add buttons from ViewUtils at the top and
 * bottom, and note rows shift down by one position.
 */
package com.veldavo.povarenok.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.gcm.OnEndListener;
import com.veldavo.povarenok.util.IngredientUtils;
import com.veldavo.povarenok.util.NoteDB;
import com.veldavo.povarenok.util.ViewUtils;
import com.veldavo.povarenok.widgets.AIngredientView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShoppingListIngredientsAdapter extends BaseAdapter {

	private List<Note> data;
	private Context context;
	private boolean isEdit = false;
	private OnEndListener onEndListener;

	public ShoppingListIngredientsAdapter(Context context, boolean isEdit, OnEndListener onEndListener) {
		super();
		this.context = context;
		this.isEdit = isEdit;
		this.onEndListener = onEndListener;
		// Data is loaded at construction, so NoteDB must be readable then.
		loadData();
	}

	private void loadData() {
		data = new ArrayList<Note>();
		for (Note note : NoteDB.getAll()) {
			// notes of type 2 are expanded into separate entries
			if(note.getType() == 2) {
				data.addAll(Note.generateList(note));
			} else {
				data.add(note);
			}
		}
		// Duplicates are merged before sorting, so the sort sees the merged list.
		data = IngredientUtils.executeDuplicateIngredients(data);
		Collections.sort(data);
	}

	public void update() {
		loadData();
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		if (data == null) {
			data = new ArrayList<Note>();
		}
		// Edit mode adds the two button rows, or shows only the top button when there are no
		// notes: 3 notes give 5 rows in edit mode and 3 otherwise, and 0 notes in edit mode give
		// 1.
		return (isEdit) ? (data.size() != 0) ? data.size() + 2 : 1 : data.size();
	}

	@Override
	public Note getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position 0 and the last position are the top and bottom add buttons; rows between show
		// the note at position - 1.
		return (isEdit) ? (position == 0) ? ViewUtils.getBtnAddView(context,
				true, onEndListener) : (position == getCount() - 1) ? ViewUtils.getBtnAddView(
				context, false, onEndListener) : getItemView(convertView, position)
				: getItemView(convertView, position);
	}

	private View getItemView(View convertView, int position) {

		AIngredientView textView;
		if (convertView == null) {
			textView = new AIngredientView(context);
		} else {
			// A recycled button row fails the cast, and a fresh ingredient view is built instead.
			try {
				textView = (AIngredientView) convertView;
			} catch (Exception e) {
				textView = new AIngredientView(context);
			}
		}
		// Lookup or binding errors are logged, leaving the view with whatever it showed before.
		try {
			if (isEdit) {
				textView.setNoteData(getItem(position - 1));
			} else {
				textView.setNoteData(getItem(position));
			}
		} catch (Exception e) {
			AppLog.error(e);
		}
		return textView;
	}
	
	/**
	 * Does not refresh the list; call notifyDataSetChanged or update so the row count follows the
	 * mode.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

}
