/*
 * Inflates a strip with an add button and a finish button for editing notes. The add button opens
 * DialogUtils' text-input dialog, and the finish button calls the end listener. The two variants
 * differ only in where the entered ingredient goes: straight into NoteDB, or to a listener
 * supplied by the caller.
 */
package com.veldavo.povarenok.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.gcm.OnEndListener;
import com.veldavo.povarenok.listener.OnEventCreateListener;

public class ViewUtils
{
    /**
     * The context must be an Activity, because it is cast only when the add button is pressed; any
     * other Context throws ClassCastException at that point.
     */
    public static View getBtnAddView( final Context context, final boolean isInStart, final OnEndListener onEndListener )
    {
        View v = View.inflate( context, R.layout.view_add_btn, null );
        v.findViewById( R.id.btnAddNew ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                DialogUtils.showInputTextDialog( (Activity) context, new OnEventCreateListener()
                {
                    @Override
                    public void onCreate( Ingredient insert )
                    {
                        // isInStart chooses NoteDB.saveInStart over NoteDB.save for every
                        // ingredient entered through this strip.
                        if ( isInStart )
                        {
                            NoteDB.saveInStart( insert );
                        }
                        else
                        {
                            NoteDB.save( insert );
                        }
                    }
                } );
            }
        } );
        v.findViewById( R.id.btnEditEnd ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                onEndListener.onEnd();
            }
        } );
        return v;
    }

    /**
     * Nothing is saved here; the ingredient goes to onEventCreateListener. Neither listener is
     * checked for null.
     */
    public static View getBtnAddView( final Context context, final OnEventCreateListener onEventCreateListener, final OnEndListener onEndListener )
    {
        View v = View.inflate( context, R.layout.view_add_btn, null );
        v.findViewById( R.id.btnAddNew ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                DialogUtils.showInputTextDialog( (Activity) context, onEventCreateListener );
            }
        } );
        v.findViewById( R.id.btnEditEnd ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                onEndListener.onEnd();
            }
        } );
        return v;
    }
}
