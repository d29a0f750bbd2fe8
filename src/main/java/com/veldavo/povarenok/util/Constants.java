/*
 * Holds compile-time settings shared across the app: debug and logging switches, broadcast action
 * names, notification IDs, keys for the timer data item, server hosts and endpoint names, query
 * parameter names and values, Intent extra keys, activity request codes and a date pattern. The
 * primitive and String values are constant expressions, so Java copies them into each class that
 * uses them, and changing one requires recompiling those classes.
 */
package com.veldavo.povarenok.util;

import android.net.Uri;

public class Constants {

	public static final boolean LOG_IN_FILE = false;

    public static final boolean IS_DEBUG = false;

	public static final boolean DEBUG = false;

	/**
	 * True when either debug switch is on; with both false, log printing is off.
	 */
	public static final boolean PRINT_LOG = IS_DEBUG || DEBUG;

	/**
	 * Senders and receivers of alarm intents must use exactly these action strings for the intents
	 * to match.
	 */
	public static final String ACTION_RESTART_ALARM = "ru.mediafort.povarenok.ACTION_RESTART";

	public static final String ACTION_SHOW_ALARM = "ru.mediafort.povarenok.ACTION_SHOW";

	public static final String ACTION_DELETE_ALARM = "ru.mediafort.povarenok.ACTION_DELETE";

	public static final String FROM_ID = "fromId";

	/**
	 * Notification IDs
	 */
	public static final int NOTIFICATION_TIMER_COUNTDOWN = 1;

	/**
	 * 1 << 5 equals 32, which keeps this ID apart from NOTIFICATION_TIMER_COUNTDOWN (1), so
	 * posting one notification does not replace the other.
	 */
	public static final int NOTIFICATION_TIMER_EXPIRED = 1 << 5;

	public static final String TOKEN = "token";

    /**
     * DATA_ITEM_PATH is also used inside URI_PATTERN_DATA_ITEMS, so changing it changes both.
     */
    public static final String DATA_ITEM_PATH = "/timer";

    /**
     * Builds a URI with scheme wear, DATA_ITEM_PATH as its scheme-specific part and no fragment.
     * Unlike the String constants, it is created when the class is initialized.
     */
    public static final Uri URI_PATTERN_DATA_ITEMS = Uri.fromParts("wear", DATA_ITEM_PATH, null);

    /**
     * START_TIME and ORIGINAL_TIME are key names under which timer values are stored.
     */
    public static final String START_TIME = "timer_start_time";

    public static final String ORIGINAL_TIME = "timer_original_time";

    // Api
    public static final String API_BASE_HOST_WEB = "http://www.recipes-site.example/app/";

    public static final String API_HOST_DEBUG = "http://api.recipes-site.example/api/";

    public static final String API_HOST_WEB = "http://api.recipes-site.example/app/";

    /**
     * API_HOST, API_HOST_DEBUG and API_HOST_CHECK_UPDATE all hold the same value, so any of them
     * reaches the same server.
     */
    public static final String API_HOST = "http://api.recipes-site.example/api/";

    public static final String API_HOST_IMAGE = "http://www.recipes-site.example";

    public static final String API_HOST_CHECK_UPDATE = "http://api.recipes-site.example/api/";

    public static final String API_LOGIN_FIRST_LAUNCH = "http://login.publisher.example/app/firstlaunch/";

    public static final String API_TOKEN_PREFICS = "http://login.publisher.example/app/token/";

    /**
     * Endpoint names carry no host and are plain path segments.
     */
    public static final String API_COOKBOOK = "get-kk-rubrics";

    public static final String API_COOKBOOK_RECIPES = "get-kk-recipes";

    public static final String API_COOKBOOK_CREATE = "add-kk-rubric";

    public static final String API_COOKBOOK_ADD = "add-kk-recipe";

    public static final String API_COOKBOOK_DELETE = "delete-kk-recipe";

    /**
     * A count, not an endpoint, even though it is placed among the endpoint names.
     */
    public static final int MAX_SAVED_ITEMS = 10;

    public static final String API_CATEGORIES = "categories";

    public static final String API_DESTINATIONS = "destinations";

    public static final String API_KITCHENS = "kitchens";

    public static final String API_DISHES = "dishes";

    public static final String API_SEARCH = "search";

    public static final String API_CHANNELS = "channels";

    public static final String API_RECIPE = "recipe";

    public static final String API_NEWS = "get-notification-list";

    public static final String API_SAVE_PUSH_TOKEN = "save-push-token";

    public static final String API_COOKBOOK_CHECK = "check-kk-recipe";

    public static final String API_RECIPE_GET_INFO = "get-recipe-info";

    public static final String API_INGREDIENT_LIST = "get-ingredients-list";

    public static final String API_RECIPES = "recipes";

    public static final String API_NOTIFICATION = "notification";


    /**
     * Key names for a rubric and a recipe, kept apart from the API_ names.
     */
    public static final String RUBRICK_NAME = "rubric";

    public static final String RUBRICK_ID = "rubric_id";

    public static final String RECIPE_ID = "recipe_id";

    // Query parameters
    public static final String API_CHECK_SCREEN = "screen";

    public static final String API_CHECK_UIT = "uit";

    public static final String API_CHECK_UPDATE = "launch";

    public static final String API_CHECK_OS = "os";

    /**
     * Values whose names pair them with API_CHECK_SCREEN, like API_CHECK_OS_VALUE with
     * API_CHECK_OS.
     */
    public static final String API_CHECK_SCREEN_TABLET = "tablet";

    public static final String API_CHECK_SCREEN_PHONE = "smartphone";

    public static final String API_CHECK_OS_VALUE = "android";

    public static final String API_CHECK_UPDATE_VERSION = "v";

    public static final String API_CHECK_EMAIL = "email";

    public static final String API_CHECK_EMAIL_ID = "emailid";

    public static final String API_PLATFORM = "platform";

    public static final String API_USER_INFO = "get-userinfo";



    public static final String LIMIT = "limit";

    public static final String ORDER = "order";

    public static final String SKIP = "skip";

    public static final String API_ID = "id";

    public static final String API_RECIPES_CATEGORY = "category";

    public static final String API_RECIPES_DESTINATION = "destination";

    public static final String API_RECIPES_KITCHEN = "kitchen";

    /**
     * Values whose names pair them with the ORDER parameter.
     */
    public static final String ORDER_DATE = "date";

    public static final String ORDER_RATING = "rating";

    // Login
    public static final String LOGIN_REASON = "why";

    /**
     * CommonUtils.checkToken sends this value under LOGIN_REASON when it opens the login screen.
     */
    public static final String LOGIN_REASON_KK = "kk";

    // Requests
    public static final int LOGIN_REQUEST_CODE = 200;

    /**
     * Together with LOGIN_REQUEST_CODE, these request codes are all distinct, so onActivityResult
     * can tell which launched screen returned.
     */
    public static final int RECIPE_REQUEST_CODE = 300;

    public static final int INVITE_REQUEST_CODE = 400;

    public static final int EMAIL_REQUEST_CODE = 500;

    /**
     * A SimpleDateFormat-style pattern. Here kk is the hour of day from 1 to 24, so a time just
     * after midnight prints with hour 24, and MMM gives a short month name in the formatter's
     * locale.
     */
    public static final String RECIPE_DATE_FORMAT = "MMM d, yyyy kk:mm:ss";
}
