/*
 * Keeps a single shared instance that each static setter replaces before filling, so a new pick
 * drops the fields of the earlier one. The type tells which getters hold data: CookBookClick fills
 * id and titleStr, CookBookItem fills category and breadcrumbs, and Saved fills none.
 */
package com.veldavo.povarenok.data;

import java.util.ArrayList;

/**
 * The right-menu pick made on the recipe screen, replayed by the main screen when the recipe
 * screen finishes with RESULT_OK.
 */
public class RightMenuBufferData {

    public enum Type {
        Saved, CookBookClick, CookBookItem
    }

    /**
     * clear replaces this instance instead of changing it, so a reference taken earlier from get
     * keeps its old values.
     */
    private static RightMenuBufferData instance = new RightMenuBufferData();

    private Type type;
    private String id;
    private String titleStr;
    private ItemDish category;
    private ArrayList<ItemDish> breadcrumbs;

    public static RightMenuBufferData get() {
        return instance;
    }

    public static void clear() {
        instance = new RightMenuBufferData();
    }

    public static void setSaved() {
        clear();
        instance.type = Type.Saved;
    }

    public static void setCookBookClick(String id, String titleStr) {
        clear();
        instance.type = Type.CookBookClick;
        instance.id = id;
        instance.titleStr = titleStr;
    }

    public static void setCookBookItem(ItemDish category, ArrayList<ItemDish> breadcrumbs) {
        clear();
        instance.type = Type.CookBookItem;
        instance.category = category;
        instance.breadcrumbs = breadcrumbs;
    }

    /**
     * True once any setter has run since the last clear, because a fresh instance has no type.
     */
    public boolean isFromOtherMenu() {
        return type != null;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public ItemDish getCategory() {
        return category;
    }

    public ArrayList<ItemDish> getBreadcrumbs() {
        return breadcrumbs;
    }
}
