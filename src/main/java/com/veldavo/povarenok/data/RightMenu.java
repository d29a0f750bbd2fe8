/*
 * Holds the app-wide side menu model: a list of menu sections indexed by type constant, and a list
 * of cookbook rubrics. Server responses arrive as JSON strings. parseDishes and parseRightMenu
 * each replace one section of the list in place. parseCookbook replaces the rubric list and
 * notifies every registered OnRubricsChanged listener. A loading flag is set by startLoading and
 * cleared by onLoad or an eight-second timer, and isLoading reports it. One instance is shared
 * through getInstance, so every caller sees the same lists.
 */
package com.veldavo.povarenok.data;

import android.os.Handler;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.listener.OnRubricsChanged;
import com.veldavo.povarenok.util.Data;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightMenu {

	/**
	 * The type constants double as indices into dishes: TYPE_NEW through TYPE_KITCHENS are
	 * positions 0 to 4, while TYPE_COOKBOOK is -1 and appears only as the return value of
	 * parseCookbook.
	 */
	public static final int TYPE_NEW = 0;
	public static final int TYPE_CATEGORIES = 1;
	public static final int TYPE_DISHES = 2;
	public static final int TYPE_DESTINATIONS = 3;
	public static final int TYPE_KITCHENS = 4;
	public static final int TYPE_COOKBOOK = -1;
	/**
	 * volatile so that the double-checked lock in getInstance publishes the fully built object to
	 * other threads.
	 */
	private static volatile RightMenu _instance = null;
	private ArrayList<ItemDish> dishes = new ArrayList<>();
    private ArrayList<Rubrick> rubricks = new ArrayList<>();
    private ArrayList<OnRubricsChanged> listeners = new ArrayList<>();
    private boolean isLoading = false;
    private Handler loadingTimer;

	/**
	 * init fills dishes with five placeholder sections, then both lists are replaced by whatever
	 * Data returns.
	 */
	public RightMenu() {
		init();
        dishes = Data.getDishesData();
        rubricks = Data.getRubrics();
	}

	public static RightMenu getInstance() {
		RightMenu localInstance = _instance;
		if (localInstance == null) {
			synchronized (RightMenu.class) {

				// Re-read under the lock, because another thread may have created the instance
				// between the first check and entering the block.
				localInstance = _instance;
				if (localInstance == null)
					_instance = localInstance = new RightMenu();

			}
		}
		return localInstance;
	}

	/**
	 * Resets dishes to one placeholder per type 0 to 4, in index order, so that later set(type,
	 * ...) calls find a slot. Only the new-recipes entry gets a title here.
	 */
	private void init() {
		dishes.clear();
		ItemDish newRecipes = new ItemDish();
		newRecipes.id = TYPE_NEW;
		newRecipes.title = Application.getContext().getString(R.string.new_recipes_title);
		dishes.add(newRecipes);

		ItemDish categories = new ItemDish();
		categories.id = TYPE_CATEGORIES;
		dishes.add(categories);

		ItemDish dishesItem = new ItemDish();
		dishesItem.id = TYPE_DISHES;
		dishes.add(dishesItem);

		ItemDish destination = new ItemDish();
		destination.id = TYPE_DESTINATIONS;
		dishes.add(destination);

		ItemDish kitchen = new ItemDish();
		kitchen.id = TYPE_KITCHENS;
		dishes.add(kitchen);

	}

	/**
	 * Rebuilds the dishes section from an object with root_categories and dishes keys and stores
	 * it at index 2.
	 */
	public Integer parseDishes(String result) throws JSONException {
		ItemDish parent = new ItemDish();
		parent.id = TYPE_DISHES;
		parent.title = Application.getContext().getString(R.string.dishes_title);
		JSONObject tempObjcet = new JSONObject(result);
		JSONObject rootItems = tempObjcet.optJSONObject("root_categories");
		if (rootItems != null) {
            // Seven fixed root rubrics get ids 5 to 11 in this order, e.g. first is 5 and other is
            // 11. getString throws JSONException if a key is missing, which aborts the parse
            // before the list is touched.
            String[] rubrics = {"first", "main", "starter", "bakery", "sweet", "drink", "other"};
            int id = 5;
            for (String rubric: rubrics) {
                ItemDish child = new ItemDish();
                child.id = id;
                child.idName = rubric;
                child.title = rootItems.getString(rubric);
                child.root = "dishes";
                parent.children.add(child);
                id += 1;
            }
		}
		JSONArray dishesArr = tempObjcet.optJSONArray("dishes");
		if (dishesArr != null) {
			for (int i = 0; i < dishesArr.length(); i++) {
				ItemDish child = new ItemDish();
				child.parseFromJSON(dishesArr.optString(i, ""), true);
				// Each dish is attached to the first root whose idName equals its root. A dish
				// with no matching root is dropped, and so is every dish when root_categories is
				// absent.
				for (ItemDish root : parent.children) {
					if (root.idName.contentEquals(child.root)) {
						root.children.add(child);
						break;
					}
				}
			}
		}
		// Requires dishes to already hold an entry at index 2, as init provides.
		dishes.set(TYPE_DISHES, parent);
		return TYPE_DISHES;
	}

	/**
	 * Builds a flat section for type from a JSON array of items and stores it at that index. The
	 * title comes from the right_menu array at type-1, so type 1 uses the first entry. TYPE_NEW
	 * (0) would index -1 and throw.
	 */
	public Integer parseRightMenu(String result, int type) throws JSONException {
		ItemDish parent = new ItemDish();
		parent.id = type;
		parent.title = Application.getContext().getResources().getStringArray(R.array.right_menu)[type-1];

		JSONArray tempObjcet = new JSONArray(result);
		for (int i = 0; i < tempObjcet.length(); i++) {
			ItemDish child = new ItemDish();
			child.parseFromJSON(tempObjcet.optString(i, ""), false);
			parent.children.add(child);
		}
		dishes.set(type, parent);
		return type;
	}

	/**
	 * Drops all parsed sections back to the placeholders; the rubric list is left as is.
	 */
	public void clear() {
		init();
	}

    public int parseCookbook(String result) {
        rubricks = getCookbook(result);
        dispatchOnUpdate();
        return TYPE_COOKBOOK;
    }

    /**
     * Turns a JSON object of id-to-name pairs into rubrics, led by the cookbook entry with an
     * empty id and then the all entry. A key named all is skipped so that entry appears once, and
     * an error key leaves just those two. If result is not valid JSON, the exception is logged and
     * an empty list is returned, because the two fixed entries are added only after parsing.
     */
    public static ArrayList<Rubrick> getCookbook(String result) {
        ArrayList<Rubrick> ar = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            Iterator<String> keys = object.keys();
            Rubrick main = new Rubrick("", Application.getContext().getString(R.string.cookbook));
            ar.add(main);
            Rubrick common = new Rubrick("all", Application.getContext().getString(R.string.cookbook_common));
            ar.add(common);
            if (!object.has("error")) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (key.equals("all")) {
                        continue;
                    }
                    String value = object.optString(key);
                    Rubrick rubrick = new Rubrick(key, value);
                    ar.add(rubrick);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ar;
    }

    /**
     * Linear search by id that returns the first matching name, or an empty string when no rubric
     * has that id.
     */
    public String getCookbookRubric(String currentCookbookId) {
        for (Rubrick rubrick : rubricks) {
            if (rubrick.id.contentEquals(currentCookbookId)) {
                return  rubrick.name;
            }
        }
        return "";
    }

    /**
     * Leaves only the main cookbook entry, so isRubricsEmpty reports false afterwards.
     */
    public void clearCookbook() {
        rubricks.clear();
        Rubrick main = new Rubrick("", Application.getContext().getString(R.string.cookbook));
        rubricks.add(main);
        dispatchOnUpdate();
    }


    public boolean isLoading() {
        AppLog.loading("isLoading " + isLoading);
        return isLoading;
    }

    /**
     * The flag clears by itself 8000 ms after the latest start even if onLoad() is never called.
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one.
     */
    public void startLoading() {
        AppLog.loading("startLoading Rubrics");
        isLoading = true;
        if (loadingTimer == null) {
            loadingTimer = new Handler();
        }
        // Cancels any pending reset, so the eight-second window restarts from the latest call.
        loadingTimer.removeCallbacksAndMessages(null);
        loadingTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
            }
        }, 1000*8);
    }

    public void onLoad() {
        AppLog.loading("onLoad Rubrics");
        isLoading = false;
    }

    /**
     * The new listener is called at once so it sees the current state. Duplicates are not checked,
     * so registering twice means two calls per update.
     */
    public void registerListener(OnRubricsChanged listener) {
        listeners.add(listener);
        listener.onUpdated();
    }

    public void unregisterListener(OnRubricsChanged listener) {
        try {
            listeners.remove(listener);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Iterates the live list, so onUpdated must not register or unregister listeners during the
     * call; the ArrayList iterator would throw ConcurrentModificationException.
     */
    private void dispatchOnUpdate() {
        for (OnRubricsChanged item : listeners) {
            item.onUpdated();
        }
    }

    /**
     * Returns the internal list itself, so changes made by a caller affect every user of the
     * singleton.
     */
    public ArrayList<Rubrick> getRubricks() {
        return rubricks;
    }

    public boolean isRubricsEmpty() {
        return getRubricks().isEmpty();
    }

    /**
     * Same live list as used by the parse methods, not a copy.
     */
    public ArrayList<ItemDish> getDishes() {
        return dishes;

    }
}
