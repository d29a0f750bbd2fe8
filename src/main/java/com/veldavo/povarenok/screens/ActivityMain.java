/*
 * Runs the app's main screen: a grid of recipe cards loaded page by page from the server, a left
 * drawer for the account, tools and outside links, and a right drawer for recipe categories and
 * the user's cookbook rubrics. Which listing is shown depends on shared fields: currentQuery,
 * currentQueryDishes, currentType, currentCookbookId, isSaved, isFreshRecipes and unsortedList.
 * refreshMainList, the scroll pager, the sort spinner and the breadcrumb spinner all read these
 * fields to pick an ApiClient call. Server results come back through onGetRequestAsyncTaskResult,
 * which appends a page and adds a trailing progress item while more remain; on the first page it
 * also starts the drawer requests. The category path and the cookbook path are mirrored into the
 * title spinner's adapter, and isLoading and isRefreshing keep a second load from starting while
 * one is pending.
 */
package com.veldavo.povarenok.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.adapters.AdapterMainList;
import com.veldavo.povarenok.adapters.AdapterRightMenu;
import com.veldavo.povarenok.adapters.CookBookAdapter;
import com.veldavo.povarenok.data.BasicNameValuePair;
import com.veldavo.povarenok.data.ItemDish;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.RecipesList;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.data.RightMenuBufferData;
import com.veldavo.povarenok.data.Rubrick;
import com.veldavo.povarenok.listener.OnUserInfoGotListener;
import com.veldavo.povarenok.receivers.NetworkStateReceiver;
import com.veldavo.povarenok.server.ApiClient;
import com.veldavo.povarenok.server.CheckUpdate;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.LogoutDialogFragment;
import com.veldavo.povarenok.util.NetworkUtils;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.RateDialogFragment;
import com.veldavo.povarenok.util.RubricLoadHelper;
import com.veldavo.povarenok.widgets.ASavedRecipeView;
import com.veldavo.povarenok.widgets.ATimerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMain extends AppCompatActivity implements RequestAsyncTask.OnGetRequestAsyncTaskListener,
        ActionBar.OnNavigationListener, AdapterView.OnItemSelectedListener, CheckUpdate.OnCheckUpdateListener, View.OnClickListener, OnUserInfoGotListener, LogoutDialogFragment.OnLoggedOutListener {
    /**
     * Renders the cookbook rubrics into cookBookViewList, the header of the right drawer list. It
     * is registered with RightMenu in onResume and unregistered in onPause, so it only gets
     * updates while the screen is in front.
     */
    CookBookAdapter cookBookAdapter;
    private ExpandableListView rightDrawerViewList;
    private ScrollView leftDrawerView;
    private View progressRightMenu;
    private LinearLayout cookBookViewList;
    private View leftChildView;
    private LinearLayout leftMenuSiteList;
    private ImageView sitesArrow;
    private ImageView mediafortArrow;
    private RelativeLayout rightDrawerView;
    private DrawerLayout drawerLayout;
    private TextView title;
    private ToggleButton leftDrawerToggle;
    private ToggleButton rightDrawerToggle;
    private Button searchButton;
    private SearchView searchView;
    private GridView mainList;
    private AdapterMainList mainListAdapter;
    private Spinner navigationSpinner;
    private ArrayAdapter<String> titleSpinnerAdapter;
    private ActionBar actionBar;
    private Spinner sortSpinner;
    private TextView sortSearchText;
    private TextView tvNoResults;
    private SwipeRefreshLayout srSwipeContainer;
    private ProgressBar progressBar;
    private ASavedRecipeView savedRecipeView;
    /**
     * Set when a recipe, search or cookbook request starts and cleared when its result or failure
     * arrives. Paging, sort changes, search submit and breadcrumb picks all check it, so only one
     * listing request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * True until the first recipe page arrives, which then starts the drawer data request exactly
     * once. It is kept across recreation and mirrored into ApiClient.isFirst.
     */
    private boolean isFirst = true;
    /**
     * Marks a reload from the swipe or the refresh button. The next RecipesList result clears the
     * adapter before adding its items, so the old cards stay visible until new ones arrive. It is
     * mirrored into ApiClient.isRefreshing.
     */
    private boolean isRefreshing = false;
    /**
     * True for the default newest-first listing. In that mode getRecipes forces the order to
     * "date" without storing it in currentOrder, and the sort spinner is hidden.
     */
    private boolean isFreshRecipes = true;
    /**
     * Order sent with recipe and search requests. The sort spinner maps position 1 to "rating" and
     * any other position to "date"; the initial "rating" matches the spinner's initial selection
     * of 1.
     */
    private String currentOrder = "rating";
    /**
     * Text of a typed search. Non-empty means search mode, which paging, refresh and sort changes
     * all continue.
     */
    private String currentQuery = "";
    /**
     * Set when a dish entry is chosen from the right menu. That listing is a text search for the
     * dish's title, kept apart from a typed query so that closing the search view can return to
     * it.
     */
    private String currentQueryDishes = "";
    /**
     * Name is the filter type ("category", "destination" or "kitchen") and value is the id as a
     * string; an empty name with "-1" means no filter. Several calls parse the value with
     * Integer.valueOf, so it must always hold a number.
     */
    private BasicNameValuePair currentType = new BasicNameValuePair("", "-1");
    /**
     * Category path from the right menu. Index 0 is the entry whose recipes are listed and later
     * entries are its ancestors; the titles are kept in the same order in titleSpinnerAdapter.
     */
    private ArrayList<ItemDish> breadcrumbs = new ArrayList<>();
    /**
     * Cookbook path built by onClickCookBook as [rubric, common "all", cookbook root with empty
     * id], with index 0 being the rubric that is listed.
     */
    private ArrayList<Rubrick> breadcrumbsCookBook = new ArrayList<>();
    /**
     * When false, the next spinner selection is ignored apart from setting this back to true. It
     * is cleared when the last breadcrumb is picked, which opens the right drawer instead of
     * loading anything.
     */
    private boolean isSelectBreadcrumb = true;
    /**
     * Position of the one expanded group in the right menu, or -1 when none is open; collapseGroup
     * and the close-all button keep it current.
     */
    private int lastGroupExpanded = -1;
    private View bottomActionBar;
    private View btnSavedRecipe;
    private ImageButton refreshButton;
    private ATimerView vTimer;
    /**
     * Saved and restored with the bundle, and set to false once onCreate finishes.
     */
    private boolean isFirstLaunch = true;
    private RubricLoadHelper rubricLoadHelper;
    /**
     * Only taps on the main grid open a recipe; the tapped item is passed whole as the "RECIPE"
     * extra.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opened with RECIPE_REQUEST_CODE. onActivityResult replays any menu action chosen inside
            // the recipe screen and then refreshes.
            if (parent.equals(mainList)) {
                ItemRecipes recipe = (ItemRecipes) mainList.getItemAtPosition(position);
                Intent intent = new Intent(ActivityMain.this, RecipeActivity.class);
                intent.putExtra("RECIPE", recipe);
                startActivityForResult(intent, Constants.RECIPE_REQUEST_CODE);
            }
        }
    };
    /**
     * Handles a pick in the title spinner. For a category path with more than one entry it trims
     * the path so the picked entry becomes current. Otherwise it handles a cookbook path the same
     * way.
     */
    AdapterView.OnItemSelectedListener onNavigationItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
            // Applies only to a category path of two or more entries, when no load is running and
            // the selection isn't being suppressed.
            if (breadcrumbs.size() > 1 && !isLoading && isSelectBreadcrumb) {
                closeDrawers();
                ItemDish itemDish = null;
                // The second-to-last entry is only looked up when there are at least three
                // entries.
                if (breadcrumbs.size() > 2)
                    itemDish = breadcrumbs.get(breadcrumbs.size() - 2);
                // The last entry, or the second-to-last when its root is "dishes", doesn't load a
                // listing. It checks the right toggle, which opens the drawer, and suppresses the
                // selection change that follows.
                if (itemPosition == breadcrumbs.size() - 1 || (itemDish != null && itemDish.root.contentEquals("dishes") && itemPosition == breadcrumbs.size() - 2)) {
                    rightDrawerToggle.setChecked(true);
                    isSelectBreadcrumb = false;
                } else {
                    // Trims from the front: picking position 2 of [A, B, C, D] removes A and B,
                    // leaving [C, D] with C current. Each removed title is also removed from the
                    // adapter, so the two lists stay aligned.
                    for (int i = 0; i < itemPosition; i++) {
                        titleSpinnerAdapter.remove(breadcrumbs.remove(0).title);
                    }
                    titleSpinnerAdapter.notifyDataSetChanged();
                    // Moves the spinner back to index 0, the new current entry, when the path had
                    // three or more entries.
                    if (itemDish != null)
                        navigationSpinner.setSelection(0);
                    // A single remaining entry is shown as a plain title; two or more keep the
                    // spinner visible.
                    if (breadcrumbs.size() == 1) {
                        title.setVisibility(View.VISIBLE);
                        title.setText(breadcrumbs.get(0).title);
                        navigationSpinner.setVisibility(View.GONE);
                    } else {
                        title.setVisibility(View.GONE);
                        navigationSpinner.setVisibility(View.VISIBLE);
                    }
                    mainListAdapter.clear();
                    // In dish-search mode the listing is re-run as a text search for the new
                    // current title; otherwise it is a filtered listing for that entry's id.
                    if (!currentQueryDishes.isEmpty()) {
                        currentQueryDishes = breadcrumbs.get(0).title;
                        searchRecipes(currentQueryDishes, 0, currentOrder);
                    } else {
                        getRecipes(currentOrder, 0, currentType.getName(), breadcrumbs.get(0).id);
                    }

                }
            } else {
                // Re-arms breadcrumb handling after a suppressed selection.
                if (!isSelectBreadcrumb) {
                    isSelectBreadcrumb = true;
                }
                // Cookbook path: with [rubric, common, root], picking 1 leaves [common, root] and
                // picking 2 leaves [root]. The picked item is read before trimming, so its id is
                // the one loaded.
                if (breadcrumbsCookBook.size() > 0) {
                    closeDrawers();
                    Rubrick item = breadcrumbsCookBook.get(itemPosition);
                    String rubrickId = item.id;
                    for (int i = 0; i < itemPosition; i++) {
                        titleSpinnerAdapter.remove(breadcrumbsCookBook.remove(0).name);
                    }
                    titleSpinnerAdapter.notifyDataSetChanged();
                    navigationSpinner.setSelection(0);
                    mainListAdapter.clear();
                    // The root entry carries an empty id and loads the common "all" rubric.
                    if (rubrickId.isEmpty()) {
                        rubrickId = "all";
                    }
                    getCookbookRecipes(rubrickId);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * True while the saved-recipes view replaces the grid. It is kept across recreation, and when
     * it is restored as true onCreate clicks the saved button again to rebuild that mode.
     */
    boolean isSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones showing big images are locked to portrait; tablets may rotate.
        if (!CommonUtils.isTablet() && Data.isBigImages()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must come before every Preferences.getString call below.
        Preferences.init(this);
        if (savedInstanceState != null) {
            isFirstLaunch = savedInstanceState.getBoolean("isFirstLaunch");
        }

        CommonUtils.initBugTracker(this);
        setContentView(R.layout.activity_main);
        // Without a stored token, the login flag in Data is set.
        if (Preferences.getString("TOKEN").isEmpty()) {
            Data.setIsLogin(getApplicationContext(), true);
        }

        // The action bar shows only the inflated custom layout, with no home icon and no title.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_stacked_solid_actionbar));

        View customView = View.inflate(this, R.layout.action_bar_layout, null);
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        srSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.srSwipeContainer);
        progressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
        savedRecipeView = (ASavedRecipeView) findViewById(R.id.lvSavedList);
        // A pull while a load or refresh is already running is dropped, and the refresh indicator
        // is stopped at once.
        srSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading && !isRefreshing) {
                    ApiClient.isRefreshing = true;
                    isRefreshing = true;
                    refreshMainList();
                } else {
                    srSwipeContainer.setRefreshing(false);
                }
            }
        });
        // The adapter's isSavedRecipe reads isSaved each time it is called, so restoring isSaved
        // later below still takes effect.
        initMainList();
        bottomActionBar = findViewById(R.id.bottom_action_bar);
        tvNoResults = (TextView) findViewById(R.id.tv_not_found);
        tvNoResults.setVisibility(View.GONE);
        refreshButton = (ImageButton) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(onRefreshClickListener);

        vTimer = (ATimerView) findViewById(R.id.vTimer);
        // Restores the listing mode from the keys written in onSaveInstanceState; startApp then
        // reloads that mode.
        if (savedInstanceState != null) {
            isFirst = savedInstanceState.getBoolean("isFirst", true);
            ApiClient.isFirst = isFirst;
            String type = savedInstanceState.getString("type");
            String typeId = savedInstanceState.getString("typeId");
            if (type != null && !type.isEmpty()) {
                currentType = new BasicNameValuePair(type, typeId);
            }
            currentOrder = savedInstanceState.getString("order");
            currentQuery = savedInstanceState.getString("query");
            currentQueryDishes = savedInstanceState.getString("queryDish");
            currentCookbookId = savedInstanceState.getString("currentCookbookId");
            unsortedList = savedInstanceState.getBoolean("unsortedList");
            isSaved = savedInstanceState.getBoolean("isSaved");
            breadcrumbs = (ArrayList<ItemDish>) savedInstanceState.getSerializable("bc");
            breadcrumbsCookBook = (ArrayList<Rubrick>) savedInstanceState.getSerializable("bckk");
            // A missing category path is replaced by an empty list so later size checks work.
            if (breadcrumbs == null) {
                breadcrumbs = new ArrayList<>();
            }
            if (!currentQuery.isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //  restore the search view after the activity is recreated
                        if (searchView != null) {
                            openSearchView();
                            searchView.setQuery(currentQuery, false);
                            searchView.clearFocus();
                        }
                    }
                }, 500);
            }
        }
        // initSearchView must run before initSpinner, which writes to the title view found there.
        // initializeDrawer creates the toggles and the right menu views that are used just below.
        initSearchView();

        initializeDrawer();
        initSpinner();
        // The rate prompt and the update check run only on a fresh start, not on recreation.
        if (savedInstanceState == null) {
            RateDialogFragment.show(this, getSupportFragmentManager());
            CheckUpdate.checkUpdate(this, Preferences.getString("emailid"));
        }
        // The right menu stays hidden behind its progress view until populateRightMenu shows it
        // once the drawer data has arrived.
        rightDrawerViewList.setVisibility(View.GONE);
        cookBookViewList.setVisibility(View.GONE);
        progressRightMenu.setVisibility(View.VISIBLE);
        // Shows the profile label and loads the listing chosen by the restored fields.
        startApp();

        isFirstLaunch = false;
        // Must exist before onResume, which calls it.
        rubricLoadHelper = new RubricLoadHelper(this);

        // Rebuilds saved mode through the same click handler the user would trigger.
        if (isSaved) {
            btnSavedRecipe.performClick();
        }

        // Paired with the unregister in onDestroy; network events come to onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DialogUtils.dismiss();
    }

    /**
     * When the connection returns while a request error dialog is showing, the dialog is closed
     * and the listing is reloaded in its current mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateReceiver.NetworkStateChanged event) {
        if (event.isInternetConnected() && RequestAsyncTask.isDialogShowing()) {
            RequestAsyncTask.closeDialog();
            refreshMainList();
        }
    }

    /**
     * Sets up the recipe grid, its adapter and the pager, and handles a launch that came from an
     * alarm.
     */
    private void initMainList() {
        mainList = (GridView) findViewById(R.id.main_list);

        mainListAdapter = new AdapterMainList(ActivityMain.this, new ArrayList<ItemRecipes>()) {
            @Override
            public boolean isSavedRecipe() {
                return isSaved;
            }
        };
        mainList.setOnItemClickListener(onItemClickListener);
        mainList.setAdapter(mainListAdapter);
        mainList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the end of the grid is on screen, there are at least
                // two items, and the last item has id -1, which is the progress placeholder. The
                // offset leaves the placeholder out: 20 recipes plus the placeholder give 21
                // items, and the next request skips 20.
                if (firstVisibleItem + visibleItemCount >= mainListAdapter.getCount() && mainListAdapter.getCount() > 1 && mainListAdapter.getItem(mainListAdapter.getCount() - 1).id == -1) {
                    if (!isLoading && !isRefreshing) {
                        // Continues the current mode in this order: typed search, dish search,
                        // cookbook rubric, and otherwise the filtered or plain listing.
                        if (currentQuery != null && !currentQuery.isEmpty()) {
                            searchRecipes(currentQuery, mainListAdapter.getCount() - 1, currentOrder);
                        } else if (currentQueryDishes != null && !currentQueryDishes.isEmpty()) {
                            searchRecipes(currentQueryDishes, mainListAdapter.getCount() - 1, currentOrder);
                        } else if (!currentCookbookId.isEmpty()) {
                            getCookbookRecipes(currentCookbookId, mainListAdapter.getCount() - 1);
                        } else {
                            getRecipes(currentOrder, mainListAdapter.getCount() - 1, currentType.getName(), Integer.valueOf(currentType.getValue()));
                        }
                    }
                }
            }
        });
        // Without big images the grid shows a single column.
        if (!Data.isBigImages()) {
            mainList.setNumColumns(1);
        }
        // Launched from an alarm: a screen-bright wake lock that causes wakeup turns the screen
        // on for as long as the alarm vibrates, the keyguard is dismissed, and the alarm dialog
        // is shown.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isAlarm", false)) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakelocktag = pm.newWakeLock
                    (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wakelocktag");
            // The timed acquire releases the wake lock by itself after 15 seconds.
            wakelocktag.acquire(15000);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            DialogUtils.showAlarmDialog(ActivityMain.this);
        }
    }

    /**
     * Refreshes the profile label, then loads the listing.
     */
    public void startApp() {
        setProfileInfo();
        refreshMainList();
    }

    /**
     * Reloads the listing for the current mode, by priority: saved, cookbook rubric, typed search,
     * dish search, type filter, and otherwise newest-first by date. Each branch also sets the
     * flags the sort spinner reads. unsortedList is true for cookbook and newest listings and
     * false for searches and filters.
     */
    private void refreshMainList() {
        mainList.setVisibility(View.VISIBLE);
        // Saved mode sends no request, so the refresh flags are cleared here; no result will
        // arrive to clear them.
        if (isSaved) {
            getSavedRecipes();
            isFreshRecipes = false;
            unsortedList = true;
            isSaved = true;
            isRefreshing = false;
            ApiClient.isRefreshing = false;
            mainList.setVisibility(View.GONE);
            savedRecipeView.show();
        } else {
            if (!currentCookbookId.isEmpty()) {
                getCookbookRecipes(currentCookbookId);
                isFreshRecipes = false;
                unsortedList = true;
                isSaved = false;
                savedRecipeView.hide();
            } else if (!currentQuery.isEmpty()) {
                searchRecipes(currentQuery, 0, currentOrder);
                isFreshRecipes = false;
                unsortedList = false;
                isSaved = false;
                savedRecipeView.hide();
            } else if (!currentQueryDishes.isEmpty()) {
                searchRecipes(currentQueryDishes, 0, currentOrder);
                isFreshRecipes = false;
                unsortedList = false;
                isSaved = false;
                savedRecipeView.hide();
            } else if (!currentType.getName().isEmpty()) {
                getRecipes(currentOrder, 0, currentType.getName(), Integer.valueOf(currentType.getValue()));
                isFreshRecipes = false;
                unsortedList = false;
                isSaved = false;
                savedRecipeView.hide();
            } else {
                getRecipes("date", 0);
                isFreshRecipes = true;
                unsortedList = true;
                isSaved = false;
                savedRecipeView.hide();
            }
        }
        // Hides the bottom bar in saved mode and shows it otherwise.
        checkBottomActionBar();
    }

    /**
     * Only changes visibility when it differs, so repeated calls don't touch the view.
     */
    private void checkBottomActionBar() {
        if (isSaved) {
            if (bottomActionBar.getVisibility() != View.GONE) {
                bottomActionBar.setVisibility(View.GONE);
            }
        } else {
            if (bottomActionBar.getVisibility() != View.VISIBLE)
                bottomActionBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each resume in saved mode reloads the saved view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RightMenu.getInstance().registerListener(cookBookAdapter);
        rubricLoadHelper.onResume();
        if (isSaved) {
            savedRecipeView.load();
        }
        vTimer.onResume();
    }

    /**
     * Logged after returning from the recipe screen, to record the listing state.
     */
    @Override
    public String toString() {
        return "ActivityMain{" +
                "isSaved=" + isSaved +
                ", currentCookbookId='" + currentCookbookId + '\'' +
                ", isFirstLaunch=" + isFirstLaunch +
                ", breadcrumbsCookBook=" + breadcrumbsCookBook +
                ", breadcrumbs=" + breadcrumbs +
                ", currentOrder='" + currentOrder + '\'' +
                ", currentQuery='" + currentQuery + '\'' +
                ", currentQueryDishes='" + currentQueryDishes + '\'' +
                ", isSelectBreadcrumb=" + isSelectBreadcrumb +
                ", isFreshRecipes=" + isFreshRecipes +
                ", isRefreshing=" + isRefreshing +
                ", isFirst=" + isFirst +
                ", isLoading=" + isLoading +
                '}';
    }

    /**
     * Closing an open drawer fires onDrawerClosed, which unchecks the matching toggle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        RightMenu.getInstance().unregisterListener(cookBookAdapter);
        vTimer.onPause();
        if (drawerLayout.isDrawerOpen(leftDrawerView)) {
            drawerLayout.closeDrawer(leftDrawerView);
        } else if (drawerLayout.isDrawerOpen(rightDrawerView)) {
            drawerLayout.closeDrawer(rightDrawerView);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back closes an open drawer first, by unchecking its toggle. With no drawer open, a cookbook
     * listing goes back to the newest recipes and any other listing closes the screen.
     */
    private void back() {
        if (drawerLayout.isDrawerOpen(leftDrawerView)) {
            leftDrawerToggle.setChecked(false);
        } else if (drawerLayout.isDrawerOpen(rightDrawerView)) {
            rightDrawerToggle.setChecked(false);
        } else {
            if (!currentCookbookId.isEmpty()) {
                openFreshRecipes();
            } else {
                finish();
            }
        }
    }

    /**
     * Request code 50 is the store page opened from onCheckedUpdate; on return the update check
     * runs again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == 50) {
            CheckUpdate.checkUpdate(this, Preferences.getString("emailid"));
        } else if (requestCode == Constants.LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setProfileInfo();
                refreshMainList();
                // "why" set to "kk" is the extra checkToken sends when login starts from a
                // cookbook action, so rubrics and user info are loaded afterwards.
                if (data != null && data.hasExtra("why") && data.getStringExtra("why").equals("kk")) {
                    rubricLoadHelper.startLoad();
                    ApiClient.getUserInfo(this);
                }
            }
        } else if (requestCode == Constants.EMAIL_REQUEST_CODE) {
            // A cancelled result for EMAIL_REQUEST_CODE closes the main screen.
            if (resultCode == RESULT_OK) {
                setProfileInfo();
                refreshMainList();
            } else {
                finish();
            }
        } else if (requestCode == Constants.RECIPE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Holds a right-menu action picked inside the recipe screen. It is replayed here
                // as if picked on this screen, then cleared so it runs once.
                RightMenuBufferData rightMenuBufferData = RightMenuBufferData.get();
                if (rightMenuBufferData.isFromOtherMenu()) {
                    switch (rightMenuBufferData.getType()) {
                        case Saved:
                            btnSavedOnClickListener.onClick(btnSavedRecipe);
                            break;
                        case CookBookClick:
                            String id = rightMenuBufferData.getId();
                            String titleStr = rightMenuBufferData.getTitleStr();
                            onClickCookBook(id, titleStr);
                            break;
                        case CookBookItem:
                            ItemDish category = rightMenuBufferData.getCategory();
                            ArrayList<ItemDish> breadcrumbsTmp = rightMenuBufferData.getBreadcrumbs();
                            onClickCookBookItem(category, breadcrumbsTmp);
                            break;
                    }
                    RightMenuBufferData.clear();
                }
                // After 300 ms the listing reloads as a refresh, so the result replaces the
                // current cards instead of being appended.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApiClient.isRefreshing = true;
                        isRefreshing = true;
                        progressBar.setVisibility(View.VISIBLE);
                        refreshMainList();
                        AppLog.debug(ActivityMain.this.toString());
                    }
                }, 300);
            }
        } else if (requestCode == Constants.INVITE_REQUEST_CODE) {
            // Any result code from the invite screen refreshes the profile and the listing.
            setProfileInfo();
            refreshMainList();
        }
    }

    /**
     * Writes Data's profile text into the left drawer's profile row.
     */
    private void setProfileInfo() {
        TextView login = (TextView) findViewById(R.id.left_m_profile);
        login.setText(Data.setProfileInfo());
    }

    /**
     * Keys must match those read in onCreate. Both breadcrumb lists are stored as serializable
     * lists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("type", currentType.getName());
        outState.putString("typeId", currentType.getValue());
        outState.putString("order", currentOrder);
        outState.putString("query", currentQuery);
        outState.putString("queryDish", currentQueryDishes);
        outState.putSerializable("bc", breadcrumbs);
        outState.putSerializable("bckk", breadcrumbsCookBook);
        outState.putBoolean("isFirstLaunch", isFirstLaunch);
        outState.putString("currentCookbookId", currentCookbookId);
        outState.putBoolean("unsortedList", unsortedList);
        outState.putBoolean("isSaved", isSaved);
        outState.putBoolean("isFirst", isFirst);
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the search view, the back and logo buttons, and the title; the title and back button
     * are also used by the spinner and search helpers.
     */
    private void initSearchView() {
        title = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back_button);
        searchView = (SearchView) findViewById(R.id.action_bar_searchview);
        searchButton = (Button) findViewById(R.id.searchview_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchView();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting hides the keyboard and starts a search from offset 0. While another
                // load runs the submit is dropped, but still reported as handled.
                CommonUtils.closeKeyboard(ActivityMain.this);
                refreshButton.setVisibility(View.VISIBLE);
                if (!isLoading && !isRefreshing) {
                    mainListAdapter.clear();
                    isFreshRecipes = false;
                    searchRecipes(s, 0, currentOrder);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The refresh button is hidden while the search field has focus and shown again
                // when focus leaves.
                if (hasFocus) {
                    closeDrawers();
                    refreshButton.setVisibility(View.GONE);
                } else {
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView also run its own close handling.
                closeSearchView();
                return false;
            }
        });
        searchView.clearFocus();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearchView();
            }
        });
        ImageButton logoBtn = (ImageButton) findViewById(R.id.logo);
        logoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFreshRecipes();
            }
        });
    }

    /**
     * Resets every mode field and both breadcrumb paths, then loads the newest recipes by date
     * from offset 0.
     */
    private void openFreshRecipes() {
        closeDrawers();
        // Cleared first, so closing the search doesn't load a listing of its own.
        currentQuery = "";
        closeSearchView();
        CommonUtils.closeKeyboard(this);
        clearNavigationSpinner();
        mainListAdapter.clear();
        currentType = new BasicNameValuePair("", "-1");
        currentQueryDishes = "";
        isFreshRecipes = true;
        unsortedList = true;
        isSaved = false;
        getRecipes("date", 0);
        checkBottomActionBar();
        savedRecipeView.hide();
    }

    private void initializeDrawer() {
        // Finds the drawer views, keeps the toggles in step with drawers opened or closed by
        // swiping, and builds the right drawer with the cookbook header above the categories.
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        // On tablets the area beside an open drawer isn't dimmed.
        if (CommonUtils.isTablet()) {
            drawerLayout.setScrimColor(Color.TRANSPARENT);
        }
        leftDrawerView = (ScrollView) findViewById(R.id.main_left_drawer);
        rightDrawerView = (RelativeLayout) findViewById(R.id.main_right_drawer);
        rightDrawerViewList = (ExpandableListView) findViewById(R.id.main_right_drawer_list);
        cookBookViewList = new LinearLayout(this);
        cookBookViewList.setOrientation(LinearLayout.VERTICAL);
        progressRightMenu = findViewById(R.id.progress_view);

        leftChildView = findViewById(R.id.info_child);
        leftMenuSiteList = (LinearLayout) findViewById(R.id.info_sites);
        leftChildView.setVisibility(View.GONE);
        leftDrawerToggle = (ToggleButton) findViewById(R.id.left_toggle_button);

        // Keeps each toggle's checked state in line with drawers opened or closed by a swipe.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                if (view.getId() == R.id.main_right_drawer) {
                    rightDrawerToggle.setChecked(true);
                } else if (view.getId() == R.id.main_left_drawer) {
                    leftDrawerToggle.setChecked(true);
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                if (view.getId() == R.id.main_right_drawer) {
                    rightDrawerToggle.setChecked(false);
                } else if (view.getId() == R.id.main_left_drawer) {
                    leftDrawerToggle.setChecked(false);
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        sitesArrow = (ImageView) findViewById(R.id.sites_arrow_image);
        mediafortArrow = (ImageView) findViewById(R.id.mediafort_image);
        setLeftMenuOnClick();
        populateOtherSites();

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bestForWeek = inflater.inflate(R.layout.button, null, false);
        bestForWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The saved-recipes button sits in the drawer layout and shares its handler with
        // onActivityResult and the restore path in onCreate.
        btnSavedRecipe = findViewById(R.id.btn_favorites_btn);
        btnSavedRecipe.setOnClickListener(btnSavedOnClickListener);
        // The cookbook rubric list is the list header, so rubrics scroll above the category
        // groups.
        header.addView(cookBookViewList);
        final AdapterRightMenu rightMenuAdapter = new AdapterRightMenu(this, Data.getDishesArray());
        rightMenuAdapter.setOnRightMenuClickListener(onRightMenuClickListener);
        rightDrawerViewList.addHeaderView(header);
        rightDrawerViewList.setHeaderDividersEnabled(false);
        rightDrawerViewList.setAdapter(rightMenuAdapter);

        // The adapter's populateRightMenu routes to this activity's, and the activity's onClick
        // receives taps on rubrics.
        cookBookAdapter = new CookBookAdapter(this, cookBookViewList) {
            @Override
            public void populateRightMenu() {
                ActivityMain.this.populateRightMenu();
            }
        };
        cookBookAdapter.setListener(this);

        rightDrawerViewList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a group collapses the previous one, so at most one stays open.
                collapseGroup(groupPosition);

            }
        });

        findViewById(R.id.btn_close_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the open category group and its child views, then closes the cookbook
                // section.
                if (lastGroupExpanded != -1) {
                    rightDrawerViewList.collapseGroup(lastGroupExpanded);
                    lastGroupExpanded = -1;
                    rightMenuAdapter.collapseAllViews();
                }
                cookBookAdapter.close();
            }
        });

        findViewById(R.id.btn_shopping_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMain.this, ShoppingListActivity.class));
            }
        });

        // Each toggle opens or closes its drawer. Checking one closes the search and unchecks the
        // other, so only one drawer is open at a time.
        leftDrawerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    closeSearchView();
                    CommonUtils.closeKeyboard(ActivityMain.this);
                    drawerLayout.openDrawer(leftDrawerView);
                    if (rightDrawerToggle.isChecked()) {
                        rightDrawerToggle.setChecked(false);
                    }
                } else {
                    drawerLayout.closeDrawer(leftDrawerView);
                }
            }
        });

        rightDrawerToggle = (ToggleButton) findViewById(R.id.right_toggle_button);
        rightDrawerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    closeSearchView();
                    CommonUtils.closeKeyboard(ActivityMain.this);
                    drawerLayout.openDrawer(rightDrawerView);
                    if (leftDrawerToggle.isChecked()) {
                        leftDrawerToggle.setChecked(false);
                    }

                } else {
                    drawerLayout.closeDrawer(rightDrawerView);
                }
            }
        });
    }

    /**
     * Empties both breadcrumb paths and the spinner adapter, and puts the app name back as the
     * title.
     */
    private void clearNavigationSpinner() {
        titleSpinnerAdapter.clear();
        titleSpinnerAdapter.notifyDataSetChanged();
        breadcrumbs.clear();
        breadcrumbsCookBook.clear();
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.app_name));
        navigationSpinner.setVisibility(View.GONE);
    }

    /**
     * Builds the breadcrumb spinner and the sort spinner. After recreation the breadcrumb spinner
     * is rebuilt from the restored category path.
     */
    private void initSpinner() {
        title.setText(getString(R.string.app_name));
        navigationSpinner = (Spinner) findViewById(R.id.navigation_spinner);
        ArrayList<String> list = new ArrayList<String>();
        titleSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.title_spinner_layout_centered, list);
        titleSpinnerAdapter.setDropDownViewResource(R.layout.title_spinner_dropdown_item);
        navigationSpinner.setAdapter(titleSpinnerAdapter);
        navigationSpinner.setVisibility(View.GONE);
        navigationSpinner.setOnItemSelectedListener(onNavigationItemSelected);
        if (!breadcrumbs.isEmpty()) {
            titleSpinnerAdapter.clear();
            for (ItemDish itemDish : breadcrumbs) {
                titleSpinnerAdapter.add(itemDish.title);
            }
            titleSpinnerAdapter.notifyDataSetChanged();
            if (breadcrumbs.size() == 1) {
                title.setVisibility(View.VISIBLE);
                title.setText(breadcrumbs.get(0).title);
                navigationSpinner.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.GONE);
                navigationSpinner.setVisibility(View.VISIBLE);
            }
        }
        sortSearchText = (TextView) findViewById(R.id.sort_text_search);
        sortSpinner = (Spinner) findViewById(R.id.sort_spinner);
        // Every sort option is shown with the "sort" string prefixed to its variant text.
        ArrayAdapter<String> sortSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.title_spinner_item, getResources().getStringArray(R.array.sort_variants)) {
            @Override
            public String getItem(int position) {
                return getString(R.string.sort) + " " + super.getItem(position);
            }
        };
        sortSpinnerAdapter.setDropDownViewResource(R.layout.title_spinner_dropdown_item);
        sortSpinner.setAdapter(sortSpinnerAdapter);
        sortSpinner.setSelection(1, false);
        sortSpinner.setOnItemSelectedListener(this);
        updateSortSpinner();
    }

    /**
     * Only ever hides the sort spinner; it is shown again when a sortable page arrives in
     * onGetRequestAsyncTaskResult.
     */
    private void updateSortSpinner() {
        if (isFreshRecipes || unsortedList) {
            sortSpinner.setVisibility(View.INVISIBLE);
            sortSearchText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends no request, since the saved view loads its own content; it only resets the title and
     * both paths.
     */
    private void getSavedRecipes() {
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.favorite));
        breadcrumbs.clear();
        breadcrumbsCookBook.clear();
        navigationSpinner.setVisibility(View.GONE);
    }

    /**
     * A listing with no filter type and id -1.
     */
    private void getRecipes(String order, int skip) {
        getRecipes(order, skip, "", -1);
    }

    /**
     * Starts a listing request. Clearing the cookbook id makes paging and refresh continue this
     * listing rather than the rubric. A call with an empty type leaves currentType unchanged, so
     * callers that want no filter reset it themselves.
     */
    private void getRecipes(String order, int skip, String type, int id) {
        currentCookbookId = "";
        isLoading = true;
        if (isFreshRecipes) {
            order = "date";
        }
        if (!isFreshRecipes) {
            currentOrder = order;
        }
        // The full-screen progress bar shows only for a first page; later pages show the
        // placeholder item at the end of the grid.
        if (mainListAdapter.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (!type.isEmpty()) {
            currentType = new BasicNameValuePair(type, String.valueOf(id));
        }
        ApiClient.getRecipes(this, this, order, skip, type, id);
    }

    private void searchRecipes(String query, int skip, String order) {
        // An empty query does nothing.
        if (!query.isEmpty()) {
            currentCookbookId = "";
            isLoading = true;
            // A search for the current dish title doesn't overwrite currentQuery, so dish browsing
            // isn't taken for a typed search.
            boolean newQuery = !currentQueryDishes.contentEquals(query);
            if (newQuery) {
                currentQuery = query;
            }
            if (mainListAdapter.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            currentOrder = order;
            ApiClient.searchRecipes(this, this, query, skip, order);
            // Searches can be sorted, so the sort spinner can be shown when the page arrives.
            unsortedList = false;
            updateSortSpinner();
        }
    }

    /**
     * Non-empty means cookbook mode; "all" is the common rubric.
     */
    String currentCookbookId = "";


    private void getCookbookRecipes(String id) {
        getCookbookRecipes(id, 0);
    }

    /**
     * Loads a rubric page from the given offset; paging passes the item count minus the
     * placeholder.
     */
    private void getCookbookRecipes(String id, int offset) {
        currentCookbookId = id;
        CommonUtils.checkToken(this);
        if (mainListAdapter.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        isLoading = true;
        ApiClient.getCookbookRecipes(this, offset, this, id);
    }

    /**
     * Single callback for every request this screen starts: drawer data steps, recipe pages,
     * errors, and failures (null).
     */
    @Override
    public void onGetRequestAsyncTaskResult(Object result, String url) {
        if (result != null) {
            // The finished request is removed from RequestAsyncTask's list by its url.
            RequestAsyncTask.deleteTask(url);
            // An Integer result is a drawer data step. 4 means the data is complete and the menu
            // is shown; -1, 1, 2 and 3 request the categories, dishes, destinations and kitchens
            // sections.
            if (result instanceof Integer) {
                int type = (int) result;
                if (type == 4) {
                    populateRightMenu();
                    return;
                }
                // base address and the right menu section to request
                String[] addresses = new String[2];
                addresses[0] = "http://api.cookery.example/api/";
                if (type == -1) {
                    addresses[1] = "categories";
                } else if (type == 1) {
                    addresses[1] = "dishes";
                } else if (type == 2) {
                    addresses[1] = "destinations";
                } else if (type == 3) {
                    addresses[1] = "kitchens";
                }
                // An address pair is the API base address plus the section name; isForRightMenu
                // checks the same four addresses.
                ApiClient.startRequest(this, this, addresses);
            } else if (result instanceof RecipesList) {
                // A refresh replaces the list only now, once the new page has arrived.
                if (isRefreshing) {
                    mainListAdapter.clear();
                    isRefreshing = false;
                    ApiClient.isRefreshing = false;
                }
                RecipesList recipesList = (RecipesList) result;
                int recipesListCount = recipesList.count;
                // The placeholder is removed before the page is added, and added again while the
                // server count is larger. With count 45 and 40 loaded it comes back; at 45 it
                // doesn't.
                mainListAdapter.deleteProgressItem();
                mainListAdapter.addAll(recipesList.recipes);
                if (recipesListCount > mainListAdapter.getCount()) {
                    mainListAdapter.addProgressItem();
                }
                mainListAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                srSwipeContainer.setRefreshing(false);
                isLoading = false;
                // The first page starts the drawer data request once.
                if (isFirst) {
                    ApiClient.startDrawerRequest(this, this);
                    isFirst = false;
                    ApiClient.isFirst = false;
                }
                // The sort spinner is shown only for sortable listings: searches and filtered
                // listings.
                if (isFreshRecipes || unsortedList) {
                    sortSpinner.setVisibility(View.INVISIBLE);
                    sortSearchText.setVisibility(View.VISIBLE);
                } else {
                    sortSpinner.setVisibility(View.VISIBLE);
                    sortSearchText.setVisibility(View.GONE);
                }
                if (mainListAdapter.getCount() > 0) {
                    tvNoResults.setVisibility(View.GONE);
                    mainList.setVisibility(View.VISIBLE);
                }
                // A count of 0 shows an empty message in place of the grid. Cookbook mode uses the
                // empty-rubric text; other modes format the nothing-found text with the typed or
                // dish query.
                if (recipesList.count == 0) {
                    tvNoResults.setVisibility(View.VISIBLE);
                    String query = currentQuery.isEmpty() ? currentQueryDishes : currentQuery;
                    if (query.isEmpty() && !currentCookbookId.isEmpty()) {
                        try {
                            query = RightMenu.getInstance().getCookbookRubric(currentCookbookId);
                        } catch (Exception e) {
                            AppLog.error(e);
                        }
                    }
                    String text = currentCookbookId.isEmpty() ? String.format(getString(R.string.nothing_found), query)
                            : getString(R.string.empty_rubric);
                    tvNoResults.setText(text);
                    mainList.setVisibility(View.GONE);
                } else {
                    tvNoResults.setVisibility(View.GONE);
                    mainList.setVisibility(View.VISIBLE);
                }
            } else if (result instanceof Error) {
                // An Error result stops every loading indicator, clears both guards and shows its
                // message.
                srSwipeContainer.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                isRefreshing = false;
                ApiClient.isRefreshing = false;
                Toast.makeText(ActivityMain.this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null result means the request failed. Right-menu requests retry without a dialog;
            // others show a server or network failure dialog, unless the screen is finishing.
            srSwipeContainer.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            isLoading = false;
            if (isForRightMenu(url)) {
                RequestAsyncTask.reconnectWithoutDialog(url);
                return;
            } else {
                if (NetworkUtils.hasInternet()) {
                    if (!isFinishing()) {
                        RequestAsyncTask.serverFailed(this, url);
                    }
                } else {
                    if (!isFinishing()) {
                        RequestAsyncTask.networkFailed(this, url);
                    }
                }
                // Shows the error text only when nothing is listed yet, so cards already loaded
                // stay visible.
                if (mainList.getAdapter().getCount() == 0) {
                    tvNoResults.setVisibility(View.VISIBLE);
                    String text = getString(R.string.nothing_found_error);
                    tvNoResults.setText(text);
                }
            }
        }
        checkBottomActionBar();
    }

    /**
     * Redraws the category groups, then shows the category list and the cookbook header and hides
     * the right menu's progress view.
     */
    private void populateRightMenu() {
        ((BaseExpandableListAdapter) rightDrawerViewList.getExpandableListAdapter()).notifyDataSetChanged();
        if (rightDrawerViewList.getVisibility() != View.VISIBLE) {
            rightDrawerViewList.setVisibility(View.VISIBLE);
        }
        if (cookBookViewList.getVisibility() != View.VISIBLE) {
            cookBookViewList.setVisibility(View.VISIBLE);
        }
        if (rightDrawerViewList.getVisibility() != View.GONE) {
            progressRightMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Matches exactly the four addresses built in the Integer branch of
     * onGetRequestAsyncTaskResult, so any change there must be made here too.
     */
    private boolean isForRightMenu(String url) {
        return url.equals("http://api.cookery.example/api/categories") ||
                url.equals("http://api.cookery.example/api/dishes") ||
                url.equals("http://api.cookery.example/api/destinations") ||
                url.equals("http://api.cookery.example/api/kitchens");
    }

    /**
     * Handles taps on cookbook rubrics. Without a token it starts login instead. With no rubrics
     * loaded it shows an alert and starts loading them, then goes on.
     */
    @Override
    public void onClick(View v) {
        if (Preferences.getString("TOKEN").isEmpty()) {
            checkToken();
        } else {
            if (RightMenu.getInstance().isRubricsEmpty()) {
                RequestAsyncTask.showAlertDialog(this, getString(R.string.cookbook_rubrics_empty), R.string.cookbook_ok, null);
                rubricLoadHelper.startLoad();
            }
            // A tap on a visible view collapses the open category group so that only the cookbook
            // is expanded.
            if (v.getVisibility() == View.VISIBLE) {
                if (lastGroupExpanded != -1) {
                    rightDrawerViewList.collapseGroup(lastGroupExpanded);
                    lastGroupExpanded = -1;
                    ListAdapter adapter = rightDrawerViewList.getAdapter();
                    if (adapter != null && adapter instanceof AdapterRightMenu) {
                        ((AdapterRightMenu) adapter).collapseAllViews();
                    } else if (rightDrawerViewList.getExpandableListAdapter() instanceof AdapterRightMenu) {
                        ((AdapterRightMenu) rightDrawerViewList.getExpandableListAdapter()).collapseAllViews();
                    }
                }
            }
            String id;
            String titleStr;
            // The arrow button opens the common rubric only when its tag is "all"; other string
            // tags are ignored. An Integer tag is an index into the cookbook adapter's items, and
            // any other tag is ignored.
            if (v.getId() == R.id.item_menu_arrow_button && v.getTag() instanceof String) {
                id = (String) v.getTag();
                titleStr = getString(R.string.cookbook_common);
                if (!id.equals("all")) {
                    return;
                }
            } else if (v.getTag() instanceof Integer) {
                int index = (int) v.getTag();
                id = cookBookAdapter.getItems().get(index).id;
                titleStr = cookBookAdapter.getItems().get(index).name;
            } else {
                return;
            }
            onClickCookBook(id, titleStr);
        }
    }

    /**
     * Starts login with "why" set to "kk", so onActivityResult loads rubrics and user info after a
     * successful login.
     */
    private void checkToken() {
        String token = Preferences.getString("TOKEN");
        if (token.isEmpty()) {
            Data.setIsLogin(getApplicationContext(), true);
            Intent intent = new Intent(ActivityMain.this, LoginActivity.class);
            intent.putExtra("why", "kk");
            startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);
        }
    }

    @Override
    public void onUserInfoGot(String title) {
        setProfileInfo();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onLoggedOut() {
        RightMenu.getInstance().clearCookbook();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if (breadcrumbs.size() > 1 && !isLoading && isSelectBreadcrumb) {
            closeDrawers();
            ItemDish itemDish = null;
            if (breadcrumbs.size() > 2)
                itemDish = breadcrumbs.get(breadcrumbs.size() - 2);
            if (itemPosition == breadcrumbs.size() - 1 || (itemDish != null && itemDish.root.contentEquals("dishes") && itemPosition == breadcrumbs.size() - 2)) {
                drawerLayout.openDrawer(rightDrawerView);
                isSelectBreadcrumb = false;
                actionBar.setSelectedNavigationItem(0);
            } else {
                for (int i = 0; i < itemPosition; i++) {
                    titleSpinnerAdapter.remove(breadcrumbs.remove(0).title);
                }
                titleSpinnerAdapter.notifyDataSetChanged();
                if (breadcrumbs.size() == 1) {
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setTitle(breadcrumbs.get(0).title);
                } else {
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    actionBar.setTitle("");
                    actionBar.setSelectedNavigationItem(0);
                }
                mainListAdapter.clear();
                if (!currentQueryDishes.isEmpty()) {
                    currentQueryDishes = breadcrumbs.get(0).title;
                    searchRecipes(currentQueryDishes, 0, currentOrder);
                } else {
                    getRecipes(currentOrder, 0, currentType.getName(), breadcrumbs.get(0).id);
                }
            }
        } else {
            if (!isSelectBreadcrumb) {
                isSelectBreadcrumb = true;
            }
        }
        return false;
    }

    /**
     * True for listings without a server sort (newest, cookbook, saved), where the sort spinner is
     * hidden.
     */
    boolean unsortedList = true;

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (!isLoading && !isRefreshing && !isSaved) {
            if (adapterView.equals(sortSpinner)) {
                mainListAdapter.clear();
                String order;
                switch (position) {
                    case 1:
                        order = "rating";
                        break;
                    default:
                        order = "date";
                        break;
                }
                if (!currentQuery.isEmpty()) {
                    searchRecipes(currentQuery, 0, order);
                } else if (!currentQueryDishes.isEmpty()) {
                    searchRecipes(currentQueryDishes, 0, order);
                } else {
                    getRecipes(order, 0, currentType.getName(), Integer.valueOf(currentType.getValue()));
                }
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private void populateOtherSites() {
        // Names and links are paired by index, so the links array needs at least as many entries
        // as the names. Each row carries its link in its tag, which the default case of
        // onLeftMenuClickListener opens.
        String[] siteNames = this.getResources().getStringArray(R.array.sites_list);
        String[] siteLinks = this.getResources().getStringArray(R.array.sites_links);

        for (int i = 0; i < siteNames.length; i++) {
            TextView textView = (TextView) View.inflate(this, R.layout.item_left_menu_list, null);
            textView.setText(siteNames[i]);
            textView.setTag(siteLinks[i]);
            textView.setOnClickListener(onLeftMenuClickListener);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Rows are indented by 2.5 times the child padding dimension.
            float padding = this.getResources().getDimension(R.dimen.info_menu_child_padding) * 2.5f;
            textView.setPadding((int) padding, 0, 0, 0);
            leftMenuSiteList.addView(textView);
            View divider = View.inflate(this, R.layout.list_divider, null);
            leftMenuSiteList.addView(divider);
        }
    }

    /**
     * Keeps one group open: with group 2 open, expanding 3 collapses 2 and records 3. Expanding
     * the recorded group again collapses nothing.
     */
    private void collapseGroup(int groupPosition) {
        if (lastGroupExpanded != -1 && groupPosition != lastGroupExpanded) {
            rightDrawerViewList.collapseGroup(lastGroupExpanded);
        }
        lastGroupExpanded = groupPosition;
    }

    /**
     * Swaps the title, spinner, search button and left toggle for the search field and back
     * button, and expands the field.
     */
    private void openSearchView() {
        closeDrawers();
        title.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        navigationSpinner.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        leftDrawerToggle.setVisibility(View.GONE);
        searchView.setIconified(false);
    }

    /**
     * Restores the header, showing the spinner when either path has more than one entry.
     */
    private void closeSearchView() {
        searchView.setQuery("", false);
        backButton.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        leftDrawerToggle.setVisibility(View.VISIBLE);
        if (breadcrumbs.size() > 1) {
            title.setVisibility(View.GONE);
            navigationSpinner.setVisibility(View.VISIBLE);
        } else if (breadcrumbsCookBook.size() > 1) {
            title.setVisibility(View.GONE);
            navigationSpinner.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.VISIBLE);
            navigationSpinner.setVisibility(View.GONE);
        }
        CommonUtils.closeKeyboard(this);
        // If a typed search was active, the listing it replaced is reloaded: the dish search, the
        // filtered listing, or with neither the newest listing via OnArrowGroupClick(0).
        // OnArrowGroupClick clears currentQuery itself before the early return. With no typed
        // query nothing reloads, which callers rely on by clearing currentQuery first.
        if (!currentQuery.isEmpty()) {
            mainListAdapter.clear();
            if (currentQueryDishes.isEmpty()) {
                if (currentType.getName().isEmpty()) {
                    onRightMenuClickListener.OnArrowGroupClick(0);
                    return;
                } else {
                    getRecipes(currentOrder, 0, currentType.getName(), Integer.valueOf(currentType.getValue()));
                    sortSpinner.setVisibility(View.VISIBLE);
                    sortSearchText.setVisibility(View.GONE);
                }
            } else {
                searchRecipes(currentQueryDishes, 0, currentOrder);
            }
        }
        currentQuery = "";
    }

    /**
     * Unchecking a toggle closes its drawer through the toggle listener. isDrawerVisible also
     * counts a partly open drawer, and the null checks let this run before initializeDrawer.
     */
    private void closeDrawers() {
        if (drawerLayout != null) {
            if (leftDrawerView != null && drawerLayout.isDrawerVisible(leftDrawerView)) {
                leftDrawerToggle.setChecked(false);
            }
            if (rightDrawerView != null && drawerLayout.isDrawerVisible(rightDrawerView)) {
                rightDrawerToggle.setChecked(false);
            }
        }
    }

    @Override
    public void onCheckedUpdate(String updateNeededType, int buttonPressed) {
        // The positive button opens the app's store page with request code 50, so the check runs
        // again on return. Any other button closes the screen only when the type is "need-update".
        if (buttonPressed == DialogInterface.BUTTON_POSITIVE) {
            final String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivityForResult(browserIntent, 50);
        } else if (updateNeededType.contentEquals("need-update")) {
            finish();
        }
    }

    /**
     * All listed left-menu views share onLeftMenuClickListener, which dispatches on the view id.
     */
    private void setLeftMenuOnClick() {
        findViewById(R.id.left_m_profile).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_news).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_timer).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_settings).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_about).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_report_error).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_other_sites).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.left_m_mediafort).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.mediafort_image).setOnClickListener(onLeftMenuClickListener);
        findViewById(R.id.item_menu_arrow_button).setOnClickListener(onLeftMenuClickListener);
    }

    /**
     * Right-menu actions: group 0 and the group arrows load the newest listing, child arrows open
     * a category path, and other groups expand or collapse.
     */
    AdapterRightMenu.OnRightMenuClickListener onRightMenuClickListener = new AdapterRightMenu.OnRightMenuClickListener() {
        @Override
        public void OnArrowGroupClick(int groupPosition) {
            rightDrawerToggle.setChecked(false);
            clearNavigationSpinner();
            mainListAdapter.clear();
            currentType = new BasicNameValuePair("", "-1");
            currentQuery = "";
            currentQueryDishes = "";
            isFreshRecipes = true;
            getRecipes("date", 0);
            savedRecipeView.hide();
            isSaved = false;
        }

        @Override
        public void OnArrowChildClick(int groupPosition, int childPosition) {
            // The group item gives the category kind, and the adapter builds the path from the
            // child up, with index 0 as the picked child.
            ExpandableListView parent = rightDrawerViewList;
            ItemDish category = (ItemDish) parent.getExpandableListAdapter().getGroup(groupPosition);
            breadcrumbs = ((AdapterRightMenu) parent.getExpandableListAdapter()).getBreadcrumbs(groupPosition, childPosition);
            onClickCookBookItem(category, breadcrumbs);
        }

        @Override
        public void OnItemGroupClick(int groupPosition) {
            ExpandableListView parent = rightDrawerViewList;
            // Group 0 acts as the newest listing; other groups toggle open or closed and scroll
            // into view.
            cookBookAdapter.close();
            if (groupPosition == 0) {
                OnArrowGroupClick(groupPosition);
            } else {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }
                rightDrawerViewList.setSelectedGroup(groupPosition);
            }
        }

        @Override
        public void OnItemGroupExpanded(int groupPosition, int childPosition) {
            cookBookAdapter.close();

            int firstPosition = rightDrawerViewList.getFirstVisiblePosition();
            int lastPosition = rightDrawerViewList.getLastVisiblePosition();
            // Scrolls only when the child's row falls outside the visible range, so a row already
            // on screen doesn't jump.
            int currentPosition = rightDrawerViewList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            if (currentPosition < firstPosition || currentPosition > lastPosition) {
                rightDrawerViewList.setSelectedChild(groupPosition, childPosition, false);
            }
        }
    };
    /**
     * Same guard as the swipe refresh, but with the full-screen progress bar shown.
     */
    View.OnClickListener onRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLoading && !isRefreshing) {
                ApiClient.isRefreshing = true;
                isRefreshing = true;
                progressBar.setVisibility(View.VISIBLE);
                refreshMainList();
            }
        }
    };
    private ImageButton backButton;
    /**
     * Switches to saved mode. currentQuery is cleared before closeSearchView so closing the search
     * doesn't start a reload, and the saved view takes the grid's place.
     */
    private View.OnClickListener btnSavedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearNavigationSpinner();
            cookBookAdapter.close();
            closeDrawers();
            mainListAdapter.clear();
            currentQuery = "";
            isFreshRecipes = false;
            isSaved = true;
            unsortedList = true;
            closeSearchView();

            savedRecipeView.show();
            mainList.setVisibility(View.GONE);

            getSavedRecipes();
            checkBottomActionBar();
        }
    };

    View.OnClickListener onLeftMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Without a token the profile row starts login; with one it offers logout.
                case R.id.left_m_profile:
                    if (Preferences.getString("TOKEN").isEmpty()) {
                        checkToken();
                    } else {
                        new LogoutDialogFragment().show(getSupportFragmentManager(), LogoutDialogFragment.TAG);
                    }
                    break;
                case R.id.left_m_news:
                    Intent newsIntent = new Intent(ActivityMain.this, NewsListActivity.class);
                    startActivity(newsIntent);
                    break;
                case R.id.left_m_timer:
                    DialogUtils.showTimerDialog(ActivityMain.this);
                    break;
                case R.id.left_m_settings:
                    // Opening settings also closes this screen.
                    Intent settingsIntent = new Intent(ActivityMain.this, SettingsActivity.class);
                    startActivity(settingsIntent);
                    finish();
                    break;
                case R.id.left_m_about:
                    Intent infoIntent = new Intent(ActivityMain.this, InfoActivity.class);
                    startActivity(infoIntent);
                    break;
                case R.id.left_m_other_sites:
                    // Expands or collapses the "other sites" child view and flips its arrow.
                    if (leftChildView.getVisibility() == View.GONE) {
                        leftChildView.setVisibility(View.VISIBLE);
                        sitesArrow.setImageResource(R.drawable.ic_menu_expand);
                    } else {
                        leftChildView.setVisibility(View.GONE);
                        sitesArrow.setImageResource(R.drawable.menu_collapse_icon);
                    }
                    break;
                case R.id.left_m_mediafort:
                    // Both the row and its image toggle the site list.
                    toggle();
                    break;
                case R.id.mediafort_image:
                    toggle();
                    break;
                case R.id.left_m_report_error:
                    Intent forumIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.cookery.example/viewforum.php?f=49"));
                    startActivity(forumIntent);
                    break;
                case R.id.item_menu_arrow_button:
                    Intent mediafortIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/"));
                    startActivity(mediafortIntent);
                    break;
                default:
                    // site list entries carry their link in the tag
                    if (v.getTag() != null && v.getTag() instanceof String) {
                        String url = (String) v.getTag();
                        Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(siteIntent);
                    }
                    break;
            }
        }

        // Shows or hides the site list built by populateOtherSites and flips its arrow icon.
        private void toggle() {
            if (leftMenuSiteList.getVisibility() == View.GONE) {
                leftMenuSiteList.setVisibility(View.VISIBLE);
                mediafortArrow.setImageResource(R.drawable.ic_menu_expand);
            } else {
                leftMenuSiteList.setVisibility(View.GONE);
                mediafortArrow.setImageResource(R.drawable.menu_collapse_icon);
            }
        }
    };

    /**
     * Opens a category path from the right menu, or from the recipe screen via onActivityResult.
     * The path replaces breadcrumbs and rebuilds the spinner, with entry 0 as the listing to load.
     */
    private void onClickCookBookItem(ItemDish category, ArrayList<ItemDish> breadcrumbsTmp) {
        breadcrumbs = breadcrumbsTmp;
        titleSpinnerAdapter.clear();
        for (ItemDish itemDish : breadcrumbs) {
            titleSpinnerAdapter.add(itemDish.title);
        }
        titleSpinnerAdapter.notifyDataSetChanged();
        if (breadcrumbs.size() == 1) {
            title.setVisibility(View.VISIBLE);
            title.setText(breadcrumbs.get(0).title);
            navigationSpinner.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.GONE);
            navigationSpinner.setVisibility(View.VISIBLE);
        }
        ItemDish dish = breadcrumbs.get(0);
        navigationSpinner.setSelection(0);
        mainListAdapter.clear();
        // currentQuery is cleared before closeSearchView so closing the search starts no reload of
        // its own.
        currentQuery = "";
        isFreshRecipes = false;
        unsortedList = false;
        isSaved = false;
        closeSearchView();
        savedRecipeView.hide();
        // Dish entries are listed by a text search for their title with the filter reset. Other
        // kinds map to a filter type by category id; an unmatched id gives an empty type, which
        // leaves currentType unchanged.
        if (category.id == RightMenu.TYPE_DISHES) {
            currentQueryDishes = dish.title;
            currentType = new BasicNameValuePair("", "-1");
            searchRecipes(currentQueryDishes, 0, currentOrder);
        } else {
            String type = "";
            if (category.id == RightMenu.TYPE_CATEGORIES) {
                type = "category";
            } else if (category.id == RightMenu.TYPE_DESTINATIONS) {
                type = "destination";
            } else if (category.id == RightMenu.TYPE_KITCHENS) {
                type = "kitchen";
            }
            currentQueryDishes = "";
            getRecipes(currentOrder, 0, type, dish.id);
        }
        cookBookAdapter.close();
        savedRecipeView.hide();
        closeDrawers();
    }

    /**
     * Opens a cookbook rubric. The path always has three entries, [rubric, common "all", cookbook
     * root with empty id], so the spinner is shown and the root maps to the common rubric. The
     * rubric is then loaded from offset 0.
     */
    private void onClickCookBook(String id, String titleStr) {
        closeDrawers();
        mainListAdapter.clear();
        currentQuery = "";
        currentQueryDishes = "";
        isFreshRecipes = false;
        isSaved = false;
        unsortedList = true;
        savedRecipeView.hide();
        closeSearchView();
        title.setVisibility(View.VISIBLE);
        title.setText(titleStr);
        breadcrumbs.clear();
        breadcrumbsCookBook.clear();
        breadcrumbsCookBook.add(new Rubrick(id, titleStr));
        Rubrick common = new Rubrick("all", getString(R.string.cookbook_common));
        breadcrumbsCookBook.add(common);
        Rubrick main = new Rubrick("", getString(R.string.cookbook));
        breadcrumbsCookBook.add(main);
        titleSpinnerAdapter.clear();
        for (Rubrick itemDish : breadcrumbsCookBook) {
            titleSpinnerAdapter.add(itemDish.name);
        }
        titleSpinnerAdapter.notifyDataSetChanged();
        if (breadcrumbsCookBook.size() == 1) {
            title.setVisibility(View.VISIBLE);
            title.setText(breadcrumbs.get(0).title);
            navigationSpinner.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.GONE);
            navigationSpinner.setVisibility(View.VISIBLE);
        }
        getCookbookRecipes(id);
    }
}
