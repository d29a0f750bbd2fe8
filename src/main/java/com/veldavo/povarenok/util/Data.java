/*
 * Static accessors for app state kept in two SharedPreferences stores, a private file named
 * "savedData" for push registration and the default preferences for flags, channels and the timer,
 * with a few more values going through the Preferences helper. It also builds menu data from API
 * responses read only from CacheHandler's cache: rubrics come from a JSON object of id-to-name
 * pairs, and the dish menu is a tree assembled from four cached responses. getDishesArray reuses
 * the Gson copy stored under "DISHES" and builds and stores the tree only when that copy is empty;
 * setDishes always rebuilds it.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.ItemDish;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.data.Rubrick;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {

    public static final String PUSH_ID_DATE_SET = "PushIdDateSet";
    public static final String PUSH_DEVICE_ID = "PushDeviceId";
    public static final String LUST_NOTIFICATION_TIME = "LustNotificationTi,e";


    /**
     * True only when both conditions hold: the registration time falls within the last seven days
     * and a non-empty device id is stored. With nothing stored, dateSet is 0, which is older than
     * any recent minDate, and the id reads as "", so the result is false.
     */
    public static boolean isPushIdSet() {
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week.
        long aWeek = 7L * 24 * 60 * 60 * 1000;
        long minDate = System.currentTimeMillis() - aWeek;
        long dateSet = getPushIdDateSet();

        String deviceId = getPushDeviceId();

        return dateSet >= minDate && !deviceId.equals("");
    }

    public static long getPushIdDateSet() {
        return getManager().getLong(PUSH_ID_DATE_SET, 0);
    }

    public static void setPushIdDateSet(long time) {
        getManager().edit().putLong(PUSH_ID_DATE_SET, time).apply();
    }

    public static String getPushDeviceId() {
        return getManager().getString(PUSH_DEVICE_ID, "");
    }

    public static void setPushDeviceId(String deviceId) {
        getManager().edit().putString(PUSH_DEVICE_ID, deviceId).apply();
    }

    /**
     * The push values live in the "savedData" file, which is separate from the default preferences
     * used by most other accessors here, so a key written through one store cannot be read through
     * the other.
     */
    public static SharedPreferences getManager(Context context) {
        return context.getSharedPreferences("savedData", Context.MODE_PRIVATE);
    }

    /**
     * Uses the application-wide context, so it works only once Application.getContext() is
     * available.
     */
    public static SharedPreferences getManager() {
        return getManager(Application.getContext());
    }

    /**
     * The flag is stored in the default preferences, and isLogin reads false until this has been
     * called.
     */
    public static void setIsLogin(Context context, boolean isLogin) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("IS_LOGIN", isLogin).apply();
    }

    public static boolean isLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_LOGIN", false);
    }

    public static void setLastNotificationTime(Context context, long timeMillis) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putLong(LUST_NOTIFICATION_TIME, timeMillis).apply();
    }

    /**
     * Returns "news, best" until a value is saved. The channels are kept as one comma-separated
     * string, not as a set.
     */
    public static String getChannels(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("channels", "news, best");
    }

    public static void setChannels(Context context, String channels) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString("channels", channels).apply();
    }

    public static void setBigImages(boolean isBigImages) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isBigImages", isBigImages).apply();
    }

    /**
     * Until the user saves a value, the default follows CommonUtils.isTablet(). After setBigImages
     * has run once, the stored value wins whatever the device is.
     */
    public static boolean isBigImages() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return pref.getBoolean("isBigImages", CommonUtils.isTablet());
    }

    public static void setKeepScreenOn(boolean isKeepScreenOn) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isKeepScreenOn", isKeepScreenOn).apply();
    }

    /**
     * Defaults to true when never set, as do the timer-availability, splash and mute flags below.
     */
    public static boolean isKeepScreenOn() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getBoolean("isKeepScreenOn", true);
    }

    public static boolean isTimerAvailable() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getBoolean("isTimerAvailable", true);
    }

    public static void setTimerAvailable(boolean isAvailable) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isTimerAvailable", isAvailable).apply();
    }

    /**
     * The overloads without a context delegate to the context versions with the application
     * context, so both read and write the same "timerTime" key.
     */
    public static long getTimerTime() {
        return getTimerTime(Application.getContext());
    }

    public static void setTimerTime(long time) {
        setTimerTime(Application.getContext(), time);
    }

    public static boolean isTimerSet() {
        return isTimerSet(Application.getContext());
    }

    /**
     * 0 means no timer, and isTimerSet tests exactly that, so storing 0 through setTimerTime
     * clears the timer.
     */
    public static long getTimerTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("timerTime", 0);
    }

    public static void setTimerTime(Context context, long time) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putLong("timerTime", time).apply();
    }

    /**
     * Uses only the cached response for this query and never fetches anew. Whatever CacheHandler
     * returns goes to the caller unchanged.
     */
    public static String getCookbookRubrics() {
        String response;
        String token = Preferences.getString("TOKEN");
        // The token is part of the query string, so the cache entry for this query differs per
        // token.
        String query = "http://backend.cookery.example/api/get-kk-rubrics?token=" + token;
        response = CacheHandler.forceFromCache(query);
        return response;
    }

    /**
     * This and the next three getters feed getDishesData, each returning the cached body for its
     * endpoint.
     */
    public static String getDestinations() {
        String query = "http://backend.cookery.example/api/destinations";
        return CacheHandler.forceFromCache(query);
    }

    public static String getDishes() {
        String query = "http://backend.cookery.example/api/dishes";
        return CacheHandler.forceFromCache(query);
    }

    public static String getCategories() {
        String query = "http://backend.cookery.example/api/categories";
        return CacheHandler.forceFromCache(query);
    }

    public static String getKitchens() {
        String query = "http://backend.cookery.example/api/kitchens";
        return CacheHandler.forceFromCache(query);
    }

    public static boolean isTimerSet(Context context) {
        return getTimerTime(context) != 0;
    }


    /**
     * Only reads and returns a value and stores nothing. The stored title is used only when it is
     * non-empty and a token exists; otherwise the email is returned. For example, title "Chef"
     * with an empty token yields the email.
     */
    public static String setProfileInfo() {
        String profileUserName = Preferences.getString("EMAIL");
        String title = Preferences.getString("title");
        if (title.isEmpty() || Preferences.getString("TOKEN").isEmpty()) {
            title = profileUserName;
        }
        return title;
    }

    /**
     * After the parsed rubrics are sorted by Rubrick's natural order, two synthetic entries are
     * inserted: id "" at index 0 and id "all" at index 1. They therefore always come first,
     * whatever the sort puts after them.
     */
    public static ArrayList<Rubrick> getRubrics() {
        String rubricsString = getCookbookRubrics();
        ArrayList<Rubrick> rubricList = getRubricsList(rubricsString);
        Collections.sort(rubricList);
        Rubrick rubric = new Rubrick("", Application.getContext().getString(R.string.cookbook));
        rubricList.add(0, rubric);
        Rubrick rubricAll = new Rubrick("all", Application.getContext().getString(R.string.cookbook_common));
        rubricList.add(1, rubricAll);
        return rubricList;
    }

    /**
     * The parsed list without entries whose id is "" or "all", sorted, with no synthetic entries
     * added.
     */
    public static ArrayList<Rubrick> getRubricsClear() {
        String rubricString = getCookbookRubrics();
        ArrayList<Rubrick> rubrickList = getRubricsList(rubricString);
        ArrayList<Rubrick> result = new ArrayList<>();
        for (Rubrick rubrick : rubrickList) {
            if (!rubrick.id.equals("")
                    && !rubrick.id.equals("all")) {
                result.add(rubrick);
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Expects a JSON object whose keys are rubric ids and whose values are their names. The keys
     * "all", "error" and "description" are skipped. Input that is not a JSON object gives an empty
     * list rather than null. The order follows the JSONObject key iteration, which is why callers
     * sort.
     */
    public static ArrayList<Rubrick> getRubricsList(String string) {
        ArrayList<Rubrick> rubricList;
        try {
            JSONObject jsonObject = new JSONObject(string);
            Iterator<String> i = jsonObject.keys();
            rubricList = new ArrayList<>();
            while (i.hasNext()) {
                String key = i.next();
                if (!key.equals("all")
                        && !key.equals("error")
                        && !key.equals("description")) {
                    String rubricName = jsonObject.optString(key);
                    Rubrick r = new Rubrick(key, rubricName);
                    rubricList.add(r);
                }
            }
        } catch (JSONException exc) {
            rubricList = new ArrayList<>();
        }
        return rubricList;
    }

    /**
     * Slots 0..4 start as placeholders whose id equals their index, the RightMenu.TYPE_ ids. Slots
     * 1..4 are replaced below only when parsing succeeds, otherwise they keep an id and no title.
     */
    public static ArrayList<ItemDish> getDishesData() {
        ArrayList<ItemDish> list = new ArrayList<>();
        ItemDish i1 = new ItemDish();
        i1.id = RightMenu.TYPE_NEW;
        i1.title = Application.getContext().getString(R.string.new_recipes_title);
        list.add(i1);
        ItemDish i2 = new ItemDish();
        i2.id = RightMenu.TYPE_CATEGORIES;
        list.add(i2);
        ItemDish i3 = new ItemDish();
        i3.id = RightMenu.TYPE_DISHES;
        list.add(i3);
        ItemDish i4 = new ItemDish();
        i4.id = RightMenu.TYPE_DESTINATIONS;
        list.add(i4);
        ItemDish i5 = new ItemDish();
        i5.id = RightMenu.TYPE_KITCHENS;
        list.add(i5);
        // The dishes tree is built apart from the list and put into its slot only after the whole
        // block below has succeeded.
        ItemDish dishesRoot = new ItemDish();
        dishesRoot.id = RightMenu.TYPE_DISHES;
        dishesRoot.title = Application.getContext().getString(R.string.dishes_title);
        try {
            JSONObject jsonObject = new JSONObject(Data.getDishes());
            JSONObject root = jsonObject.optJSONObject("root_categories");
            if (root != null) {
                // Each of these seven keys must be present, because getString throws on a missing
                // key, and that abandons the dishes tree and leaves the placeholder in its slot.
                // Ids are numbered from 5 so they follow the top-level slots 0..4: "first" gets 5
                // and "other" gets 11.
                String[] roots = {"first", "main", "starter", "bakery", "sweet", "drink", "other"};
                int j = 5;
                for (String root_name : roots) {
                    ItemDish dishesRootItem = new ItemDish();
                    dishesRootItem.id = j++;
                    dishesRootItem.idName = root_name;
                    dishesRootItem.title = root.getString(root_name);
                    dishesRootItem.root = "dishes";
                    dishesRoot.children.add(dishesRootItem);
                }
            }

            // Each dish goes under the first root child whose idName matches its root. A dish with
            // no matching root is dropped. If "root_categories" was absent, no children exist, so
            // every dish is dropped, yet the titled root still replaces the slot.
            JSONArray jsonDishes = jsonObject.optJSONArray("dishes");

            if (jsonDishes != null) {
                for (int i = 0; i < jsonDishes.length(); i++) {
                    String jsonRecipe = jsonDishes.optString(i, "");
                    ItemDish recipeItem = new ItemDish();
                    recipeItem.parseFromJSON(jsonRecipe, true);
                    for (ItemDish item : dishesRoot.children) {
                        if (item.idName.contentEquals(recipeItem.root)) {
                            item.children.add(recipeItem);
                            break;
                        }
                    }
                }
            }

            list.set(RightMenu.TYPE_DISHES, dishesRoot);
        } catch (Exception e) {
            AppLog.error(e);
        }

        // All three menus share one try. A JSONException in categories therefore skips
        // destinations and kitchens, while a failure in destinations keeps categories. Only
        // JSONException is caught here, whereas the dishes block catches any Exception.
        try {
            list.set(RightMenu.TYPE_CATEGORIES, parseRightMenu(Data.getCategories(), RightMenu.TYPE_CATEGORIES));
            list.set(RightMenu.TYPE_DESTINATIONS, parseRightMenu(Data.getDestinations(), RightMenu.TYPE_DESTINATIONS));
            list.set(RightMenu.TYPE_KITCHENS, parseRightMenu(Data.getKitchens(), RightMenu.TYPE_KITCHENS));
        } catch (JSONException e) {
            AppLog.error(e);
        }
        return list;
    }

    /**
     * The title comes from the right_menu array at position - 1, so position 1 reads element 0.
     * Each array element is parsed with false as the second argument, where the dishes block
     * passes true.
     */
    private static ItemDish parseRightMenu(String json, int position) throws JSONException {
        ItemDish dishesRoot = new ItemDish();
        dishesRoot.id = position;
        dishesRoot.title = Application.getContext().getResources().getStringArray(R.array.right_menu)[position - 1];

        // Throws JSONException if the cached text is not a JSON array. The caller catches it and
        // keeps the placeholder.
        JSONArray jsonArray = new JSONArray(json);

        for (int i = 0; i < jsonArray.length(); i++) {
            String jsonRecipe = jsonArray.optString(i, "");
            ItemDish recipeItem = new ItemDish();
            recipeItem.parseFromJSON(jsonRecipe, false);
            dishesRoot.children.add(recipeItem);
        }
        return dishesRoot;
    }

    /**
     * A non-empty stored copy is always reused, even when the cached responses have since changed.
     * If that copy fails to deserialize, the result is an empty list, and the copy is neither
     * rebuilt nor replaced.
     */
    public static ArrayList<ItemDish> getDishesArray() {
        ArrayList<ItemDish> list;
        if (!Preferences.getString("DISHES").equals("")) {
            try {
                String s = Preferences.getString("DISHES");
                list = new Gson().fromJson(s, new TypeToken<ArrayList<ItemDish>>() {
                }.getType());
            } catch (Exception exc) {
                list = new ArrayList<>();
            }
        } else {
            list = getDishesData();
            Preferences.putString("DISHES", new Gson().toJson(list));
        }
        return list;
    }

    /**
     * Rebuilds the tree from the current cache and overwrites "DISHES" unconditionally, the only
     * way here to refresh a copy that getDishesArray would keep reusing.
     */
    public static void setDishes() {
        Preferences.putString("DISHES", new Gson().toJson(getDishesData()));
    }

    public static boolean isSplashAlreadyStart() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getBoolean("isSplashAlreadyStart", true);
    }

    public static void setSplashAlreadyStart(boolean isAppAlreadyStart) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isSplashAlreadyStart", isAppAlreadyStart).apply();
    }

    public static boolean isMuteOn() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getBoolean("isMuteOn", true);
    }

    public static void setIsMuteOn(boolean isMuteOn) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        pref.edit().putBoolean("isMuteOn", isMuteOn).apply();
    }

    /**
     * 0 when no splash load has been recorded. The setter below always stores the current time.
     */
    public static long getLastSplashLoadTime() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getLong("lastSplashLoadTime", 0);
    }

    public static void setLastSplashLoadTime() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        pref.edit().putLong("lastSplashLoadTime", System.currentTimeMillis()).apply();
    }

    /**
     * Removes only the cache entry stored under exactly this URL string.
     */
    public static void clearCashForKK() {
        String query = "http://backend.cookery.example/api/get-kk-recipes";
        CacheHandler.delete(query);
    }

    public static boolean isIngredientsLoading() {
        return Preferences.getBoolean("isIngredientsLoading", false);
    }

    public static void setIngredientsLoading(boolean isLoading) {
        Preferences.putBoolean("isIngredientsLoading", isLoading);
    }

    /**
     * Only resets the ingredients-loading flag to false.
     */
    public static void startNewSession() {
        setIngredientsLoading(false);
    }

    /**
     * Kept in Preferences, not in the default preferences, and reads false until set.
     */
    public static void setIsRecipeModeInShoppingList(boolean isRecipesMode) {
        Preferences.putBoolean("isRecipesMode", isRecipesMode);
    }

    public static boolean isRecipeModeInShoppingList() {
        return Preferences.getBoolean("isRecipesMode", false);
    }
}
