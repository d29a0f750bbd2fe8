/*
 * Callbacks for deleting, editing at a position, and restoring a SimpleNote.
 */
package com.veldavo.povarenok.listener;

import com.veldavo.povarenok.data.SimpleNote;

public interface OnItemEventListener {
    void onDeleted(SimpleNote item);
    void onEdit(SimpleNote item, int pos);
    void onRestore(SimpleNote selectedItem);
}
