/*
 * Shows the shopping-list notes returned by NoteDB.getNotes, merged for duplicates and sorted.
 * Edit mode uses the same framing as the ingredient adapter: add buttons at the first and last
 * positions, with notes shifted by one between them. Unlike that adapter, type 2 notes are not
 * expanded, and every row is built anew rather than recycled.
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

public class ShoppingListRecipesAdapter extends BaseAdapter {

	private List<Note> data;
	private Context context;
	private boolean isEdit = false;
	private OnEndListener onEndListener;

	public ShoppingListRecipesAdapter(Context context, boolean isEdit, OnEndListener onEndListener) {
		super();

		this.context = context;
		this.isEdit = isEdit;
		this.onEndListener = onEndListener;

		data = NoteDB.getNotes();
		// Duplicates are merged before sorting; update repeats the same steps and then refreshes
		// the list.
		data = IngredientUtils.executeDuplicateIngredients(data);
		Collections.sort(data);
	}

	public void update() {
		data = NoteDB.getNotes();
		data = IngredientUtils.executeDuplicateIngredients(data);
		Collections.sort(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (data == null) {
			data = new ArrayList<Note>();
		}
		// In edit mode, 3 notes give 5 rows, while 0 notes give only the top add button.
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
		return (isEdit) ? (position == 0) ? ViewUtils.getBtnAddView(context,
				true, onEndListener) : (position == getCount() - 1) ? ViewUtils.getBtnAddView(
				context, false, onEndListener) : getItemView(position)
				: getItemView(position);
	}

	/**
	 * Builds a new view on each call; in edit mode lookup errors are logged, otherwise an
	 * out-of-range position throws.
	 */
	public AIngredientView getItemView(final int position) {

		final AIngredientView textView = new AIngredientView(context);

		if (isEdit) {
			try {
				textView.setNoteData(getItem(position - 1));
			} catch (Exception e) {
				AppLog.error(e);
			}
		} else {
			textView.setNoteData(getItem(position));
		}

		return textView;
	}

	/**
	 * Does not refresh the list; the caller must notify for the new row count to show.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
}
