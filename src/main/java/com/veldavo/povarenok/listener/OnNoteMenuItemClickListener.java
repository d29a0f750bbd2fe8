package com.veldavo.povarenok.listener;

/**
 * Items of a shopping-list row's menu.
 */
public interface OnNoteMenuItemClickListener {
    void onEdit();

    void onDelete();

    void onSearch();
}
