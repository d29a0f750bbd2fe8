/*
 * Builds a right-hand drawer panel from three parts: an expandable list of dish groups taken from
 * the RightMenu singleton, a header row that CookBookAdapter fills with cookbook rubrics, and
 * favorites and close-all buttons. Clicks from both adapters come back into this view. The view
 * collapses or expands groups, closes the cookbook list and passes the chosen action to one
 * OnRightMenuClickListener. The expand listener and the click handlers share lastGroupExpanded, so
 * expanding a group closes the one tracked before it. The context must be an Activity, and the
 * host should call onResume and onPause. useBaseListener supplies a listener that turns each
 * action into an Intent.
 */
package com.veldavo.povarenok.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.adapters.AdapterRightMenu;
import com.veldavo.povarenok.adapters.CookBookAdapter;
import com.veldavo.povarenok.data.ItemDish;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.listener.OnRightMenuClickListener;
import com.veldavo.povarenok.listener.OnRightMenuListener;
import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.ShoppingListActivity;
import com.veldavo.povarenok.server.ApiClient;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.Preferences;
import com.google.gson.Gson;

import java.util.ArrayList;

public class RightMenuView extends RelativeLayout {

    /**
     * Position of the dish group tracked as open, or -1 when none is tracked; both close paths
     * collapse that group and reset this to -1.
     */
    private int lastGroupExpanded = -1;
    /**
     * Vertical container placed inside the list header; CookBookAdapter renders the cookbook rows
     * into it.
     */
    private LinearLayout cookBookViewList;
    private ExpandableListView rightDrawerViewList;
    /**
     * Progress indicator from the layout, hidden by setOnClick once the list has been shown.
     */
    private View progressRightMenu;
    /**
     * Receiver of all menu actions; it may be null, so every call site checks it before use, and
     * useBaseListener installs a default one.
     */
    private OnRightMenuClickListener onRightMenuClickListener;
    /**
     * Stays null until setOnClick runs at the end of init, and is replaced with a new instance on
     * each later setOnClick call.
     */
    private CookBookAdapter cookBookAdapter;

    public RightMenuView(Context context) {
        super(context);
        init();
    }

    public RightMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RightMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. setOnClick must come last because it casts the adapter set
     * on the list above and hands cookBookViewList to the new cookbook adapter.
     */
    private void init() {
        inflate(getContext(), R.layout.view_right_menu, this);

        rightDrawerViewList = (ExpandableListView) findViewById(R.id.main_right_drawer_list);
        progressRightMenu = findViewById(R.id.progress_view);

        // The cookbook container is wrapped in an extra vertical header layout, so it scrolls with
        // the dish list as its first row.
        cookBookViewList = new LinearLayout(getContext());
        cookBookViewList.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.VERTICAL);
        header.addView(cookBookViewList);

        // onRightMenuClickListenerS is already non-null here, because field initializers run
        // before the constructor body calls init.
        final AdapterRightMenu rightMenuAdapter = new AdapterRightMenu(getContext(), RightMenu.getInstance().getDishes());
        rightMenuAdapter.setOnRightMenuClickListener(onRightMenuClickListenerS);
        // The header is added before setAdapter, the order that older platform versions of
        // ListView require.
        rightDrawerViewList.addHeaderView(header);
        rightDrawerViewList.setHeaderDividersEnabled(false);
        rightDrawerViewList.setAdapter(rightMenuAdapter);
        rightDrawerViewList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            /**
             * Collapses the last group expanded
             *
             */
            @Override
            public void onGroupExpand(int groupPosition) {
                collapseGroup(groupPosition);
            }
        });

        findViewById(R.id.btn_favorites_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightMenuClickListener != null) {
                    onRightMenuClickListener.onSavedBtnClick();
                }
            }
        });

        // Close-all collapses the tracked group and resets the adapter's expanded views, then
        // closes the cookbook list; with no group tracked, it only closes the cookbook list.
        findViewById(R.id.btn_close_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastGroupExpanded != -1) {
                    rightDrawerViewList.collapseGroup(lastGroupExpanded);
                    lastGroupExpanded = -1;
                    rightMenuAdapter.collapseAllViews();
                }
                if (cookBookAdapter != null) {
                    cookBookAdapter.close();
                }
            }
        });

        // Listener for the cookbook rows. With no stored token it only calls checkToken; otherwise
        // it reads an id and title from the clicked view's tag and reports them through
        // onCookBookClick.
        setOnClick(getContext(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Preferences.getString("TOKEN").isEmpty()) {
                    CommonUtils.checkToken((Activity) getContext());
                } else {
                    // An empty rubric list shows a notice and asks the server for rubrics, but the
                    // click still carries on below.
                    if (RightMenu.getInstance().isRubricsEmpty()) {
                        RequestAsyncTask.showAlertDialog(getContext(), getContext().getString(R.string.cookbook_rubrics_empty), R.string.cookbook_ok, null);
                        ApiClient.updateCookbookRubricks(getContext());
                    }

                    // A visible clicked view first collapses any tracked dish group and resets the
                    // dish adapter's expanded views.
                    if (v.getVisibility() == View.VISIBLE && lastGroupExpanded != -1) {
                        rightDrawerViewList.collapseGroup(lastGroupExpanded);
                        lastGroupExpanded = -1;

                        ListAdapter adapter;
                        adapter = rightDrawerViewList.getAdapter();
                        // getAdapter is checked first and the expandable adapter second, so
                        // collapseAllViews reaches an AdapterRightMenu whichever way the list
                        // exposes it.
                        if (adapter != null && adapter instanceof AdapterRightMenu) {
                            ((AdapterRightMenu) adapter).collapseAllViews();
                        } else if (rightDrawerViewList.getExpandableListAdapter() instanceof AdapterRightMenu) {
                            ((AdapterRightMenu) rightDrawerViewList.getExpandableListAdapter()).collapseAllViews();
                        }
                    }
                    String id;
                    String titleStr;
                    // An arrow-button tag must be the String "all", which gets the common cookbook
                    // title; any other String tag ends the click with no callback.
                    if(v.getId() == R.id.item_menu_arrow_button && v.getTag() instanceof String){
                        id = (String) v.getTag();
                        titleStr = getContext().getString(R.string.cookbook_common);
                        if (!id.equals("all")) {
                            return;
                        }
                    }else if(v.getTag() instanceof Integer){
                        int index = (int) v.getTag();
                        id = RightMenu.getInstance().getRubricks().get(index).id;
                        titleStr = RightMenu.getInstance().getRubricks().get(index).name;
                    } else {
                        return;
                    }

                    if (onRightMenuClickListener != null) {
                        onRightMenuClickListener.onCookBookClick(id, titleStr);
                    }
                }
            }
        });
    }

    /**
     * Creates a fresh CookBookAdapter over cookBookViewList, attaches the given listener,
     * refreshes the dish list and shows both lists. The context must be an Activity, and the cast
     * needs the list's adapter to be a BaseExpandableListAdapter.
     */
    public void setOnClick(Context context, OnClickListener clickListener) {
        cookBookAdapter = new CookBookAdapter((Activity) context, cookBookViewList) {
            @Override
            public void populateRightMenu() {
                // When the adapter asks to repopulate, the request goes to the context if the
                // context implements OnRightMenuListener; otherwise nothing happens.
                if (RightMenuView.this.getContext() instanceof OnRightMenuListener) {
                    ((OnRightMenuListener) RightMenuView.this.getContext()).populateRightMenu();
                }
            }
        };

        cookBookAdapter.setListener(clickListener);

        ((BaseExpandableListAdapter)rightDrawerViewList.getExpandableListAdapter()).notifyDataSetChanged();
        if(rightDrawerViewList.getVisibility()!=View.VISIBLE) {
            rightDrawerViewList.setVisibility(View.VISIBLE);
        }
        if(cookBookViewList.getVisibility()!=View.VISIBLE) {
            cookBookViewList.setVisibility(View.VISIBLE);
        }

        // The list was made visible just above, so this check passes and the progress view is
        // hidden.
        if(rightDrawerViewList.getVisibility()!= GONE){
            progressRightMenu.setVisibility(GONE);
        }
    }

    /**
     * Called after a group expands. It collapses the previously tracked group unless that is the
     * same group. For example, with 3 tracked, expanding 5 collapses 3 and tracks 5, while
     * expanding 3 again keeps 3.
     */
    private void collapseGroup(int groupPosition) {
        if (lastGroupExpanded == -1 || groupPosition == lastGroupExpanded) {//first expanded or updating last one "lastGroupExpanded" or the same "groupPosition"
            lastGroupExpanded = groupPosition;
        } else {
            rightDrawerViewList.collapseGroup(lastGroupExpanded);
            lastGroupExpanded = groupPosition;
        }
    }

    public void setOnRightMenuClickListener(OnRightMenuClickListener onRightMenuClickListener) {
        this.onRightMenuClickListener = onRightMenuClickListener;
    }

    /**
     * Detaches the cookbook adapter from RightMenu. Both this method and onResume act on whichever
     * adapter setOnClick created last.
     */
    public void onPause() {
        RightMenu.getInstance().unregisterListener(cookBookAdapter);
    }

    /**
     * Registers the cookbook adapter with RightMenu so it receives its updates; call this from the
     * host's onResume.
     */
    public void onResume() {
        RightMenu.getInstance().registerListener(cookBookAdapter);
    }

    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Refreshes rubrics and user info only for LOGIN_REQUEST_CODE with RESULT_OK and the
        // expected "why" extra. The context must be a FragmentActivity.
        if(requestCode == Constants.LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if(data != null && data.hasExtra("why") && data.getStringExtra("why").equals("kk")){
                ApiClient.updateCookbookRubricks(getContext());
                ApiClient.getUserInfo((FragmentActivity) getContext());
            }
        }
    }


    /**
     * Turns dish-adapter events into actions on this view. Every handler except the group-arrow
     * one closes the cookbook list first, and actions reach onRightMenuClickListener only when it
     * is set.
     */
    AdapterRightMenu.OnRightMenuClickListener onRightMenuClickListenerS = new AdapterRightMenu.OnRightMenuClickListener() {
        @Override
        public void OnArrowGroupClick(int groupPosition) {
            if (onRightMenuClickListener != null) {
                onRightMenuClickListener.onFreshRecipesBtnClick();
            }
        }

        @Override
        public void OnArrowChildClick(int groupPosition, int childPosition) {
            cookBookAdapter.close();

            if (onRightMenuClickListener != null) {
                ExpandableListView expandableListView = RightMenuView.this.rightDrawerViewList;
                // The group row is read as an ItemDish, and the adapter builds the breadcrumb
                // chain for the chosen child; both are passed to onCookBookItemClick.
                ItemDish category = (ItemDish) expandableListView.getExpandableListAdapter().getGroup(groupPosition);
                ArrayList<ItemDish> breadcrumbs = ((AdapterRightMenu) expandableListView.getExpandableListAdapter()).getBreadcrumbs(groupPosition, childPosition);
                onRightMenuClickListener.onCookBookItemClick(category, breadcrumbs);
            }
        }

        @Override
        public void OnItemGroupClick(int groupPosition) {
            ExpandableListView rightDrawerViewList = RightMenuView.this.rightDrawerViewList;
            cookBookAdapter.close();
            // Group 0 is never toggled here; tapping it acts like its arrow and reports
            // onFreshRecipesBtnClick.
            if (groupPosition == 0) {
                OnArrowGroupClick(groupPosition);
            } else {
                // Expanding a group fires onGroupExpand, so collapseGroup closes the previously
                // tracked group; setSelectedGroup then scrolls the group row into view.
                if (rightDrawerViewList.isGroupExpanded(groupPosition)) {
                    rightDrawerViewList.collapseGroup(groupPosition);
                } else {
                    rightDrawerViewList.expandGroup(groupPosition);
                }
                rightDrawerViewList.setSelectedGroup(groupPosition);
            }
        }

        @Override
        public void OnItemGroupExpanded(int groupPosition, int childPosition) {
            ExpandableListView rightDrawerViewList = RightMenuView.this.rightDrawerViewList;
            cookBookAdapter.close();
            // Compares the child's flat position, headers and group rows included, with the
            // visible range; the list scrolls only when it lies outside first..last.
            int result = rightDrawerViewList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            int first = rightDrawerViewList.getFirstVisiblePosition();
            int last = rightDrawerViewList.getLastVisiblePosition();
            if (result < first || result > last) {
                // Passing false asks the list not to expand the group just to select the child.
                rightDrawerViewList.setSelectedChild(groupPosition, childPosition, false);
            }
        }
    };

    /**
     * Installs a default listener that opens a screen from the given Activity for each action,
     * replacing any listener set before.
     */
    public void useBaseListener(final Activity owner) {
        setOnRightMenuClickListener(new OnRightMenuClickListener() {
            @Override
            public void onSavedBtnClick() {
                Intent intent = getBaseIntent(owner);
                intent.putExtra("type", "Saved");
                owner.startActivity(intent);
            }

            @Override
            public void onShoppingListBtnClick() {
                owner.startActivity(new Intent(owner, ShoppingListActivity.class));
            }

            @Override
            public void onFreshRecipesBtnClick() {
                // Unlike the other ActivityMain actions, this intent carries no fromOtherMenu
                // extra, only the same task flags.
                Intent intent = new Intent(owner, ActivityMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                owner.startActivity(intent);
            }

            @Override
            public void onCookBookClick(String id, String titleStr) {
                Intent intent = getBaseIntent(owner);
                intent.putExtra("type", "CookBookClick");
                intent.putExtra("id", id);
                intent.putExtra("titleStr", titleStr);
                owner.startActivity(intent);
            }

            @Override
            public void onCookBookItemClick(ItemDish category, ArrayList<ItemDish> breadcrumbs) {
                Intent intent = getBaseIntent(owner);
                intent.putExtra("type", "CookBookItem");
                intent.putExtra("category", category.getAttachesString());
                // Breadcrumbs are sent as one Gson JSON string, because the extra is a String and
                // not a list.
                intent.putExtra("breadcrumbs", new Gson().toJson(breadcrumbs));
                owner.startActivity(intent);
            }
        });
    }

    /**
     * Common intent for the ActivityMain actions. CLEAR_TOP makes the platform reuse an
     * ActivityMain already in the task and clear the activities above it, instead of stacking
     * another one.
     */
    private Intent getBaseIntent(Activity owner) {
        Intent intent = new Intent(owner, ActivityMain.class);
        intent.putExtra("fromOtherMenu", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
