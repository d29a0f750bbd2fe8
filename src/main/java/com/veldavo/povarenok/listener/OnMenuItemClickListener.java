package com.veldavo.povarenok.listener;

/**
 * Items of a note list's menu.
 */
public interface OnMenuItemClickListener {
    void onReturn();

    void onDelete();
}
