/*
 * Row with an editable amount for one note's ingredient and a remove button. Removing only hides
 * the row and sets a flag. The caller reads isShouldRemove and getAmountEt to apply changes,
 * because this view never writes back to the Note.
 */
package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Note;

public class AEditIngredientsCount extends LinearLayout
{
    private Note data;
    private EditText etAmount;
    private boolean isShouldRemove = false;

    public AEditIngredientsCount( Context context )
    {
        super( context );
        init();
    }

    public AEditIngredientsCount( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init();
    }

    private void init()
    {
        inflate( getContext(), R.layout.view_count_item, this );
        etAmount = (EditText) findViewById( R.id.etAmount );
        findViewById( R.id.btnRemove ).setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The flag has no way to be cleared, so a removed row stays marked even if it is
                // shown again.
                isShouldRemove = true;
                AEditIngredientsCount.this.setVisibility( GONE );
            }
        } );
    }


    public boolean isShouldRemove()
    {
        return isShouldRemove;
    }

    public Note getData()
    {
        return data;
    }

    /**
     * The note and its ingredient must be non-null. The amount is copied into the field once, and
     * later edits live only in the EditText.
     */
    public void setData( Note data )
    {
        this.data = data;
        etAmount.setText( data.getIngredient().getAmount() );
    }

    public EditText getAmountEt()
    {
        return etAmount;
    }

    public static AEditIngredientsCount get( Note data, Context context )
    {
        AEditIngredientsCount view = new AEditIngredientsCount( context );
        view.setData( data );
        return view;
    }
}
