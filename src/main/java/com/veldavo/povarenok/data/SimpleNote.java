/*
 * Tracks one ingredient row together with its position and its checked, deleted and edited flags.
 * The edited flag changes only through setIngredient and is never cleared. It therefore records
 * whether the ingredient has changed at any point since the note was built.
 */
package com.veldavo.povarenok.data;

/**
 * One ingredient row of a recipe note, kept as JSON in Note.note.
 */
public class SimpleNote {

    private Ingredient ingredient;
    private int position;
    private boolean isChecked;
    private boolean isDeleted;
    private boolean isEdited;

    public SimpleNote(Ingredient ingredient, int position) {
        this.ingredient = ingredient;
        this.position = position;
    }

    public SimpleNote(Ingredient ingredient, boolean isChecked) {
        this.ingredient = ingredient;
        this.isChecked = isChecked;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    /**
     * A changed ingredient marks the row as edited.
     */
    public void setIngredient(Ingredient ingredient) {
        // Once true, isEdited stays true even if the original ingredient is set back. The
        // comparison uses Ingredient's equals.
        isEdited = isEdited || !ingredient.equals(this.ingredient);
        this.ingredient = ingredient;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isEdited() {
        return isEdited;
    }

    @Override
    public String toString() {
        // Shows the ingredient's full text, so the ingredient must be set before this is called.
        return ingredient.getFullText();
    }
}
