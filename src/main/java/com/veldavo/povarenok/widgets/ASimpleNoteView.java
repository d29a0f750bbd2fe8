/*
 * A row view for one SimpleNote that shows its Ingredient text. In edit mode the row has a
 * remove/restore toggle, and otherwise a menu button with delete, edit and search. setNoteData
 * must be called before the row is used, because the menu handler and the refresh methods read
 * data directly. The note's checked, deleted and edited flags set the strike-through, text colour,
 * status icon and remove icon, and deletions, restores and edits are reported to the
 * OnItemEventListener.
 */
package com.veldavo.povarenok.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.listener.OnEventCreateListener;
import com.veldavo.povarenok.listener.OnItemEventListener;
import com.veldavo.povarenok.listener.OnNoteMenuItemClickListener;
import com.veldavo.povarenok.util.DialogUtils;

public class ASimpleNoteView extends RelativeLayout{

	private TextView tvText;
	private ImageView ivStatus;
	private ImageView btnRemove;
	private ImageView btnMenu;	
	
	private SimpleNote data;
	private boolean isEdit;
	/**
	 * Only stored by setPosition and handed back in onEdit.
	 */
	private int position;
	
	private OnItemEventListener onItemEventListener;
	
	
	public ASimpleNoteView(Context context) {
		super(context);
		init();
	}
	
	public ASimpleNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		View.inflate(getContext(), R.layout.view_note_simple, this);
		tvText = (TextView) findViewById(R.id.tvText);
		ivStatus = (ImageView) findViewById(R.id.ivStatus);
		btnRemove = (ImageView) findViewById(R.id.btnRemove);
		btnMenu = (ImageView) findViewById(R.id.btnMenu);
		
		btnRemove.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when both listener and data are set; the deleted flag flips before the
				// listener is told, then the row is redrawn.
				if(onItemEventListener != null && data != null){
					if(data.isDeleted()){
						data.setDeleted(false);
						onItemEventListener.onRestore(data);
					}else{
						data.setDeleted(true);
						onItemEventListener.onDeleted(data);
					}
					updateTextView();
					updateDeleteStatus();
				}
			}
		});
		
		btnMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog =
						DialogUtils.showNoteMenu((Activity)getContext(), data.getIngredient().getName(), new OnNoteMenuItemClickListener() {
					
					@Override
					public void onDelete() {
						if(onItemEventListener != null && data != null){
							data.setDeleted(true);
							onItemEventListener.onDeleted(data);
							updateTextView();
							updateDeleteStatus();
						}
					}
					
					@Override
					public void onEdit() {
						edit();
					}
					
					@Override
					public void onSearch() {
						if(data!=null){
							// The query is the string form of the Ingredient object, from its
							// toString, appended to the URL.
							Uri uri = Uri.parse("http://www.google.com/#q=" + data.getIngredient());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							getContext().startActivity(intent);
						}
					}
				});
				// If the note is already deleted, the delete option of the returned dialog is
				// hidden.
				if(data.isDeleted()) alertDialog.findViewById(R.id.btnDelete).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * The dialog starts from the current ingredient; on confirm the new Ingredient replaces it,
	 * its full text is shown, and the change is reported with the stored position.
	 */
	public void edit(){
		DialogUtils.showInputTextDialog((Activity)getContext(), data.getIngredient(), new OnEventCreateListener() {
			
			@Override
			public void onCreate(Ingredient text) {
				data.setIngredient(text);
				tvText.setText(text.getFullText());
				if(onItemEventListener != null) onItemEventListener.onEdit(data, position);
			}
		});
	}
	
	/**
	 * Returns this so calls can be chained with setOnItemEventListener.
	 */
	public ASimpleNoteView setNoteData(SimpleNote data, boolean isEdit){
		this.data = data;
		this.isEdit = isEdit;
		showData();
		return this;
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	public int getPosition(){
		return position;
	}
	
	public SimpleNote getData(){
		return data;
	}
	
	/**
	 * Edit mode shows only the remove toggle, and other modes show only the menu button.
	 */
	private void showData(){
		if(isEdit){
			btnRemove.setVisibility(View.VISIBLE);
			btnMenu.setVisibility(View.GONE);
		}else{
			btnRemove.setVisibility(View.GONE);
			btnMenu.setVisibility(View.VISIBLE);
		}
		tvText.setText(data.getIngredient().getFullText());
		updateTextView();
		updateDeleteStatus();
	}
	
	private void updateDeleteStatus(){
		if(data.isDeleted()){
			btnRemove.setImageResource(R.drawable.ic_restore);
		}else{
			btnRemove.setImageResource(R.drawable.ic_cancel);
		}
	}
	
	public ASimpleNoteView setOnItemEventListener(OnItemEventListener onItemEventListener){
		this.onItemEventListener = onItemEventListener;
		return this;
	}
	
	/**
	 * Flips the checked flag and restyles the row without notifying the listener.
	 */
	public void toggle(){
		data.setChecked(!data.isChecked());
		updateTextView();
	}
	
	/**
	 * Deleted styling overrides checked styling. setPaintFlags replaces all flags, so
	 * LINEAR_TEXT_FLAG removes any strike-through. A note that is checked and edited but not
	 * deleted shows struck grey text with the edited icon.
	 */
	private void updateTextView(){
		if(data.isChecked()){
			tvText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvText.setTextColor(getContext().getResources().getColor(R.color.grey));
		}else{
			tvText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
			tvText.setTextColor(getContext().getResources().getColor(R.color.black_90));
		}
		if(data.isDeleted()){
			ivStatus.setVisibility(View.VISIBLE);
			ivStatus.setImageResource(R.drawable.ic_item_deleted);
			tvText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvText.setTextColor(getContext().getResources().getColor(R.color.grey));
		}else{
			if(data.isEdited()){
				ivStatus.setVisibility(View.VISIBLE);
				ivStatus.setImageResource(R.drawable.ic_item_edited);
			}else{
				ivStatus.setVisibility(View.GONE);
			}
		}
	}
	

	
}
