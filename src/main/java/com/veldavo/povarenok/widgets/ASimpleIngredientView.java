/*
 * One ingredient of a note as a text line: a deleted note is hidden, and a checked one is grey and
 * struck through.
 */
package com.veldavo.povarenok.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.SimpleNote;

/**
 * One ingredient line of a recipe note; a checked one is struck through.
 */
public class ASimpleIngredientView extends TextView {

    public ASimpleIngredientView(Context context) {
        super(context);
        // 4 px above and below.
        setPadding(0, 4, 0, 4);
    }

    public void setSimpleNote(SimpleNote simpleNote) {
        setText(simpleNote.getIngredient().getFullText());
        setVisibility(simpleNote.isDeleted() ? GONE : VISIBLE);
        // Setting LINEAR_TEXT_FLAG replaces all paint flags, so a note that is unchecked again
        // loses its strike.
        setPaintFlags(simpleNote.isChecked() ? Paint.STRIKE_THRU_TEXT_FLAG : Paint.LINEAR_TEXT_FLAG);
        setTextColor(getResources().getColor(simpleNote.isChecked() ? R.color.grey : R.color.black_90));
    }
}
