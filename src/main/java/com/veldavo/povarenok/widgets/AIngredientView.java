/*
 * Shows one Note in one of two layouts chosen by its type. Types 1 and 3 get a text line with a
 * status icon and a menu button; any other type gets a card with a title, ASimpleIngredientView
 * rows and an optional recipe photo. setNoteData must be called first, since it inflates the
 * layout, stores the note and fills the views. The menu, setChecked and toggle then act on that
 * stored note.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.data.SimpleNote;
import com.veldavo.povarenok.listener.OnNoteMenuItemClickListener;
import com.veldavo.povarenok.util.DialogUtils;

import java.util.List;

public class AIngredientView extends RelativeLayout
{
    private LinearLayout llIngredientsConatiner;
    private TextView     tvTitle;
    private ImageView ivImage;
    private Note noteData;
    /**
     * Guards init so inflation happens once. The first note's type fixes which set of view fields
     * is filled, and the other set stays null.
     */
    private boolean isInited = false;
    private View vLine;
    private LinearLayout vBody;
    private ImageView ivStatus;
    private TextView tvText;
    private View rlPhotoContainer;

    public AIngredientView( Context context )
    {
        super( context );
    }

    public AIngredientView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    /**
     * Only the simple layout wires a menu button, so showMenu is reachable for types 1 and 3 only.
     */
    private void init(int type){
        if(!isInited)
        {
            if(type == 1 || type == 3){
                inflate(getContext(), R.layout.view_ingredient_simple, this);
                tvText = (TextView) findViewById(R.id.tvText);
                vLine = findViewById(R.id.vLine);
                vBody = (LinearLayout) findViewById(R.id.llBody);
                ivStatus = (ImageView) findViewById(R.id.ivStatus);

                ImageView btnMenu = (ImageView) findViewById(R.id.btnMenu);
                btnMenu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMenu();
                    }
                });
            }else{
            inflate( getContext(), R.layout.view_ingredient, this );
            llIngredientsConatiner = (LinearLayout) findViewById( R.id.llIngredientsConatiner );
            tvTitle = (TextView) findViewById( R.id.tvTitle );
            ivImage = (ImageView) findViewById( R.id.ivImage );
            rlPhotoContainer = findViewById( R.id.rlPhotoContainer );
            vBody = (LinearLayout) findViewById(R.id.llBody);
            vLine = findViewById(R.id.vLine);
        }
            isInited = true;
        }
    }

    private void showMenu(){
        // A type 3 note uses its title as the menu heading; a type 1 note uses its ingredient
        // name.
        AlertDialog alertDialog = DialogUtils.showNoteMenu((Activity) getContext(), getNoteData().getType() == 2 || getNoteData().getType() == 3? getNoteData().getTitle() : getNoteData().getIngredient().getName(), new OnNoteMenuItemClickListener() {
            @Override
            public void onDelete() {
                if(noteData != null){
                    // A combined note deletes each of its summed notes instead of itself.
                    if(noteData.isMultiIngredients()){
                        for(Note note:noteData.getSum()){
                            note.delete();
                        }
                    }else {
                        noteData.delete();
                    }
                }
            }

            @Override
            public void onEdit() {
                if(noteData!=null ){
                    noteData.edit((Activity) getContext());
                }
            }

            @Override
            public void onSearch() {
                if(noteData!=null ){
                    // Searches for the first summed ingredient's name of a combined note,
                    // otherwise the note's own ingredient name, percent-encoded into the fragment.
                    String url = "http://www.google.com/#q="
                            +Uri.encode(noteData.isMultiIngredients()? noteData.getSum().get(0).getIngredient().getName() : noteData.getIngredient().getName());
                    Uri uriUrl = Uri.parse(url);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    getContext().startActivity(launchBrowser);

                }
            }
        });

        // An already deleted note still gets the menu, but without its delete button.
        if(noteData.isDeleted()){
            alertDialog.findViewById(R.id.btnDelete).setVisibility(View.GONE);
        }
    }

    public Note getNoteData()
    {
        return noteData;
    }

    public void setNoteData( Note noteData )
    {
        // init must run before showData, which needs the inflated views.
        init(noteData.getType());
        this.noteData = noteData;
        showData();
    }

    private void showData()
    {
        vLine.setBackgroundColor(noteData.getColor().getColorInt());
        vBody.setBackgroundColor(noteData.getColor().getSubColor());
        if(noteData.getType() == 1 || noteData.getType() == 3)
        {
            if(noteData.getType() == 2){
                tvText.setText(generateTitle(noteData));
            }else{
                if(noteData.isMultiIngredients()){
                    tvText.setText(noteData.getMultipleFullText());

                }else{
                    tvText.setText(noteData.getIngredient().getFullText());
                }
            }
            ivStatus.setVisibility(noteData.isEdited()? VISIBLE : GONE);
            if(noteData.isChecked()){
                // setPaintFlags replaces all flags, so a checked line has only strike-through and
                // an unchecked one only linear text.
                tvText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvText.setTextColor(getContext().getResources().getColor(R.color.grey));
            }else{
                tvText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
                tvText.setTextColor(getContext().getResources().getColor(R.color.black_90));
            }

        }else{
            tvTitle.setText( noteData.getTitle() );
            displayIngredients( noteData );
            if ( noteData.isRecipeDataHave() )
            {
                // Both callbacks return false so Glide's own handling still runs. The photo
                // container is hidden on failure and shown once the image is ready.
                Glide.with( getContext() ).load( noteData.getItemRecipes().getPhotoPath() ).listener( new RequestListener<String, GlideDrawable>()
                {
                    @Override
                    public boolean onException( Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource )
                    {
                        rlPhotoContainer.setVisibility( View.GONE );
                        return false;
                    }

                    @Override
                    public boolean onResourceReady( GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource )
                    {
                        rlPhotoContainer.setVisibility( View.VISIBLE );
                        return false;
                    }
                } ).placeholder( R.drawable.ic_loading ).into( ivImage );
            }
            else
            {
                rlPhotoContainer.setVisibility( View.GONE );
            }

        }

    }

    private void displayIngredients( Note in )
    {
        // Old rows are removed first, so setting a note again does not stack rows.
        llIngredientsConatiner.removeAllViews();
        for ( SimpleNote simpleNote : in.getList() )
        {
            ASimpleIngredientView tv = new ASimpleIngredientView( getContext() );
            tv.setSimpleNote(simpleNote);
            llIngredientsConatiner.addView( tv );
        }
    }

    /**
     * Joins the title, unless it is "" or a single space, with each item prefixed by "·". For
     * example, title "Soup" with items salt and pepper gives "Soup·salt·pepper", and title " "
     * gives "·salt·pepper".
     */
    private String generateTitle(Note noteData){
        StringBuilder sb = new StringBuilder(  );

        List<SimpleNote> list = noteData.getList();
        if(!noteData.getTitle().equals("") && !noteData.getTitle().equals(" ")) {
            sb.append(noteData.getTitle());
        }


        for(SimpleNote s :list){
            sb.append("·");
            sb.append(s.getIngredient());
        }
        return sb.toString();
    }

    /**
     * Needs a type 1 or 3 note set first, because tvText exists only in the simple layout.
     */
    public void setChecked(boolean isChecked){
        if(isChecked){
            tvText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvText.setTextColor(getContext().getResources().getColor(R.color.grey));
        }else{
            tvText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            tvText.setTextColor(getContext().getResources().getColor(R.color.black_90));
        }
    }

    public void toggle(){
        // Each summed note flips and saves on its own, so a mixed group stays mixed with every
        // part reversed.
        if(noteData.isMultiIngredients()){
            for(Note note : noteData.getSum()){
                note.setChecked(!note.isChecked());
                note.save();
            }
        }else{
            noteData.setChecked(!noteData.isChecked());
            noteData.save();
            setChecked(noteData.isChecked());
        }




    }
}
