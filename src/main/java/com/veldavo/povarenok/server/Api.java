/*
 * Static request wrappers grouped by feature (KK cookbook, Push, News, Recipes, Rubrics), nearly
 * all built on ServerUtils.queryGet. Most build a GET URL from the stored TOKEN preference or the
 * push device id. Responses are parsed into the RightMenu singleton, recorded in Data or
 * preferences, and reported through toasts or listener callbacks. Callbacks that show toasts are
 * posted through owner.runOnUiThread, while the rubric loaders and the owner-less push path call
 * their listeners directly from the response callback. The two Recipes calls share Data's
 * ingredients-loading flag, so only one of them can be in flight, and each of their result and
 * error paths clears it again.
 */
package com.veldavo.povarenok.server;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.ResultRecipeCheckRequest;
import com.veldavo.povarenok.data.ResultRubricRequest;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.gcm.OnEndListener;
import com.veldavo.povarenok.listener.OnCheckRecipeListener;
import com.veldavo.povarenok.listener.OnRubricCreateListener;
import com.veldavo.povarenok.listener.OnRubricsRequestListener;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.NetworkUtils;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class Api {

    /**
     * Cookbook (KK) requests; each one carries the TOKEN stored in Preferences.
     */
    public static class KK {
        /**
         * Passes a listener that does nothing so the cookbook is still parsed into RightMenu with
         * no one to notify; createRubric uses this to refresh after adding a rubric.
         */
        public static void getCookbookRubrics() {
            getCookbookRubrics(new OnEndListener() {
                @Override
                public void onEnd() {
                }
            });
        }

        /**
         * Parse errors are logged and swallowed, so onEnd fires after a successful parse, a failed
         * parse and a transport error alike; the caller learns only that the request finished.
         */
        public static void getCookbookRubrics(final OnEndListener listener) {
            final String url = UrlUtils.getCookBookUrl();
            ServerUtils.queryGet(url, true, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        RightMenu.getInstance().parseCookbook(res);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    if (listener != null) {
                        listener.onEnd();
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppLog.server(e.toString());
                    if (listener != null) {
                        listener.onEnd();
                    }
                }
            });
        }

        /**
         * Parses the same way but reports the raw response with the key "get-kk-rubrics" through
         * onSuccess even when parsing threw; onError is used only for transport errors.
         */
        public static void getCookbookRubrics(final OnRubricsRequestListener listener) {
            final String url = "http://backend.cookery.example/api/get-kk-rubrics?token=" + Preferences.getString("TOKEN");
            ServerUtils.queryGet(url, true, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        RightMenu.getInstance().parseCookbook(res);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    if (listener != null) {
                        listener.onSuccess(res, "get-kk-rubrics");
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppLog.server(e.toString());
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            });
        }

        /**
         * Only a response that ServerUtils.isSuccess accepts calls listener.onCheck(false), which
         * marks the recipe as no longer in the cookbook; a rejected response or a transport error
         * only shows the failure toast.
         */
        public static void deleteRecipeFromKK(final Activity owner, String recipe_id, final OnCheckRecipeListener listener) {
            final String url = "http://backend.cookery.example/api/delete-kk-recipe?token=" + Preferences.getString("TOKEN") + "&recipe_id=" + recipe_id;
            ServerUtils.queryGet(url, false, new OnServerResponseListener() {

                @Override
                public void onResult(final String res) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ServerUtils.isSuccess(res)) {
                                Toast.makeText(owner, R.string.msg_delete_recipe_from_kk_success, Toast.LENGTH_SHORT).show();
                                listener.onCheck(false);
                            } else {
                                Toast.makeText(owner, R.string.msg_delete_recipe_from_kk_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(owner, R.string.msg_delete_recipe_from_kk_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    AppLog.server(e.toString());
                }
            });
        }

        public static void createRubric(final Activity owner, String rubrickName, final OnRubricCreateListener listener) {
            // The rubric name is free text, so it goes through Uri.encode; a space, for example,
            // becomes %20.
            final String url = "http://backend.cookery.example/api/add-kk-rubric?token=" + Preferences.getString("TOKEN") + "&rubric=" + Uri.encode(rubrickName);
            ServerUtils.queryGet(url, false, new OnServerResponseListener() {

                @Override
                public void onResult(final String res) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ServerUtils.isSuccess(res)) {
                                // The new rubric id is read from the response and handed on as a
                                // string through concatenation, so an id of 12 arrives as "12".
                                ResultRubricRequest data = new Gson().fromJson(res, ResultRubricRequest.class);
                                listener.onCreated(data.getId() + "");
                            } else {
                                Toast.makeText(owner, R.string.msg_create_new_rubric_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Runs after any server reply, accepted or rejected, to reload the cookbook
                    // into RightMenu; it is not called on a transport error.
                    getCookbookRubrics();
                }

                @Override
                public void onError(Exception e) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(owner, R.string.msg_create_new_rubric_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    AppLog.server(e.toString());
                }
            });
        }

        /**
         * On success the listener is told the recipe is now in the cookbook, and the
         * isCookBookUpdated preference is set to true.
         */
        public static void addToKK(final Activity owner, int recipe_id, String rubrick_id, final OnCheckRecipeListener listener) {
            final String url = "http://backend.cookery.example/api/add-kk-recipe?token=" + Preferences.getString("TOKEN") + "&rubric_id=" + rubrick_id + "&recipe_id=" + recipe_id;
            ServerUtils.queryGet(url, false, new OnServerResponseListener() {

                @Override
                public void onResult(final String res) {

                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ServerUtils.isSuccess(res)) {
                                listener.onCheck(true);
                                Preferences.putBoolean("isCookBookUpdated", true);
                                Toast.makeText(owner, R.string.msg_add_to_kk_success, Toast.LENGTH_SHORT).show();
                            } else {
                                // A reply the server rejected uses a different message from the
                                // transport failure shown in onError.
                                Toast.makeText(owner, R.string.msg_add_to_kk_err, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

                @Override
                public void onError(Exception e) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(owner, R.string.msg_add_to_kk_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    AppLog.server(e.toString());
                }
            });
        }

        /**
         * Reports true only when the parsed exists field equals 1; a parse failure and a transport
         * error both report false on the UI thread, so the caller gets an answer on each path.
         */
        public static void isRecipeInKK(final Activity owner, final int recipe_id, final OnCheckRecipeListener listener) {
            final String url = "http://backend.cookery.example/api/check-kk-recipe?token=" + Preferences.getString("TOKEN") + "&recipe_id=" + recipe_id;
            ServerUtils.queryGet(url, false, new OnServerResponseListener() {

                @Override
                public void onResult(final String res) {
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ResultRecipeCheckRequest data = new Gson().fromJson(res, ResultRecipeCheckRequest.class);
                                listener.onCheck(data.getExists() == 1);
                            } catch (Exception e) {
                                AppLog.error(e);
                                listener.onCheck(false);
                            }
                        }
                    });

                }

                @Override
                public void onError(Exception e) {
                    AppLog.server(e.toString());
                    owner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCheck(false);
                        }
                    });
                }
            });
        }

    }

    /**
     * Registers this device's push id with the backend and refreshes the time it was last sent.
     */
    public static class Push {

        /**
         * Registration with no UI owner and no listener, so only the stored timestamp records the
         * outcome.
         */
        public static void savePushToken(Context context) {
            savePushToken(context, null, null);
        }

        /**
         * The URL carries the push device id as token, the fixed os value, the screen kind chosen
         * by CommonUtils.isTablet and the channel list from Data. With a null owner the listener
         * runs directly on the callback's thread; otherwise it is posted to the owner's UI thread.
         */
        public static void savePushToken(Context context, final Activity owner, final OnApiListener listener) {
            String url = "http://backend.cookery.example/api/save-push-token/"
                    + "?token=" + Data.getPushDeviceId()
                    + "&os=android&screen="
                    + (CommonUtils.isTablet() ? "tablet" : "smartphone")
                    + "&channels=" + Data.getChannels(context);
            AppLog.server(Data.getChannels(context));
            ServerUtils.queryGet(url, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    if (!ServerUtils.isSuccess(res)) {
                        // A reply that isSuccess rejects becomes an exception carrying the reply
                        // text, so the error path alone handles logging and listener notification.
                        onError(new Exception(res));
                        return;
                    }
                    // The registration time is saved only after a successful reply.
                    Data.setPushIdDateSet(System.currentTimeMillis());
                    if (owner == null) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        owner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(Exception e) {
                    AppLog.server(e.toString());

                    if (owner == null) {
                        if (listener != null) {
                            listener.onError();
                        }
                    } else {
                        owner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        });
                    }
                }
            });
        }

        /**
         * Unlike savePushToken, this records the current time after any reply without checking
         * isSuccess; only a transport error leaves the stored time unchanged.
         */
        public static void updateTime() {
            String url = "http://backend.cookery.example/api/updatetime" + "?token=" + Data.getPushDeviceId();
            ServerUtils.queryGet(url, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    AppLog.server(res);
                    Data.setPushIdDateSet(System.currentTimeMillis());
                }

                @Override
                public void onError(Exception e) {
                    AppLog.server(e.toString());
                }
            });
        }
    }

    public static class News {
        /**
         * Delegates to ApiClient.startRequest with the base address and method name as a
         * two-element array; the result comes back through the given listener.
         */
        public static void getNews(Context context, RequestAsyncTask.OnGetRequestAsyncTaskListener listener) {
            ApiClient.startRequest(context, listener, new String[]{"http://backend.cookery.example/api/", "get-notification-list"}, false);
        }
    }

    public static class Recipes {
        /**
         * Two preconditions are checked first: with no internet, or while another ingredients or
         * recipe-info request holds the loading flag, only a toast is shown and the listener is
         * never called.
         */
        public static void getIngredientList(final Activity owner, String recipeId, final RequestAsyncTask.OnGetRequestAsyncTaskListener listener) {
            if (!NetworkUtils.hasInternet()) {
                Toast.makeText(owner, owner.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            } else if (Data.isIngredientsLoading()) {
                Toast.makeText(owner, owner.getString(R.string.msg_ingredients_is_loading), Toast.LENGTH_SHORT).show();
            } else {
                // The flag is set before the request so a second tap is turned away until this one
                // ends.
                Data.setIngredientsLoading(true);
                final String url = "http://backend.cookery.example/api/get-ingredients-list" + "?recipeid=" + recipeId;
                ServerUtils.queryGet(url, new OnServerResponseListener() {
                    @Override
                    public void onResult(String res) {
                        try {
                            // The reply must be a JSON array of Ingredient; it is sorted by
                            // Ingredient's own ordering before the listener gets it.
                            ArrayList<Ingredient> list = new Gson().fromJson(res, new TypeToken<ArrayList<Ingredient>>() {
                            }.getType());
                            Collections.sort(list);
                            listener.onGetRequestAsyncTaskResult(list, url);
                            // Cleared only after the listener returns; if parsing, sorting or the
                            // listener throws, onError clears it instead and shows the failure
                            // toast.
                            Data.setIngredientsLoading(false);
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Data.setIngredientsLoading(false);
                        AppLog.server(e.toString());
                        owner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(owner, owner.getString(R.string.msg_ingredients_loading_faild), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        }

        /**
         * Shares the ingredients flag and toasts with getIngredientList, so the two requests block
         * each other.
         */
        public static void getRecipeInfo(final Activity owner, String recipeId, final RequestAsyncTask.OnGetRequestAsyncTaskListener listener) {
            if (!NetworkUtils.hasInternet()) {
                Toast.makeText(owner, owner.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            } else if (Data.isIngredientsLoading()) {
                Toast.makeText(owner, owner.getString(R.string.msg_ingredients_is_loading), Toast.LENGTH_SHORT).show();
            } else {
                Data.setIngredientsLoading(true);
                final String url = "http://backend.cookery.example/api/get-recipe-info" + "?id=" + recipeId;
                ServerUtils.queryGet(url, new OnServerResponseListener() {
                    @Override
                    public void onResult(String res) {
                        // Cleared before parsing, so on a parse failure onError clears it a second
                        // time, which changes nothing.
                        Data.setIngredientsLoading(false);
                        try {
                            // The reply is parsed as a JSON object into ItemRecipes and passed on
                            // with the request URL; the listener runs on the response callback's
                            // thread.
                            listener.onGetRequestAsyncTaskResult(ItemRecipes.parse(new JSONObject(res)), url);
                        } catch (Exception e) {
                            AppLog.error(e);
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Data.setIngredientsLoading(false);
                        AppLog.server(e.toString());
                        owner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(owner, owner.getString(R.string.msg_ingredients_loading_faild), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Four loaders for the right-side menu: categories, destinations and kitchens go through
     * parseRightMenu with their type constant, and dishes through parseDishes. Each passes the raw
     * response and a key naming its endpoint to onSuccess, even when parsing threw, and passes
     * transport errors to onError.
     */
    public static class Rubrics {
        public static void getCategories(final OnRubricsRequestListener listener) {
            ServerUtils.queryGet("http://backend.cookery.example/api/categories", true, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        RightMenu.getInstance().parseRightMenu(res, RightMenu.TYPE_CATEGORIES);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    // Reached after a failed parse too, so onSuccess with the "categories" key
                    // means only that the server answered.
                    listener.onSuccess(res, "categories");
                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                    AppLog.server(e.toString());
                }
            });
        }

        public static void getDishes(final OnRubricsRequestListener listener) {
            ServerUtils.queryGet("http://backend.cookery.example/api/dishes", true, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        RightMenu.getInstance().parseDishes(res);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    // As with categories, parse failures are logged and the listener still gets
                    // onSuccess with the "dishes" key.
                    listener.onSuccess(res, "dishes");
                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                    AppLog.server(e.toString());
                }
            });
        }

        public static void getDestinations(final OnRubricsRequestListener listener) {
            ServerUtils.queryGet("http://backend.cookery.example/api/destinations", true, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        RightMenu.getInstance().parseRightMenu(res, RightMenu.TYPE_DESTINATIONS);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    // Called with the "destinations" key whether or not parseRightMenu succeeded.
                    listener.onSuccess(res, "destinations");
                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                    AppLog.server(e.toString());
                }
            });
        }

        public static void getKitchens(final OnRubricsRequestListener listener) {
            ServerUtils.queryGet("http://backend.cookery.example/api/kitchens", true, new OnServerResponseListener() {
                @Override
                public void onResult(String res) {
                    try {
                        RightMenu.getInstance().parseRightMenu(res, RightMenu.TYPE_KITCHENS);
                    } catch (Exception e) {
                        AppLog.error(e);
                    }
                    // Called with the "kitchens" key whether or not parseRightMenu succeeded.
                    listener.onSuccess(res, "kitchens");
                }

                @Override
                public void onError(Exception e) {
                    listener.onError(e);
                    AppLog.server(e.toString());
                }
            });
        }
    }

}
