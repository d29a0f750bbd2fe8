package com.veldavo.povarenok.listener;

/**
 * Told when edit mode starts or ends.
 */
public interface OnEditListener {
    void onEdit(boolean isEdit);
}
