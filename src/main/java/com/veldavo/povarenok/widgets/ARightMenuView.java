/*
 * A right-hand drawer that shows an expandable dish menu with a cookbook list placed in its
 * header, plus favourites, shopping-list and close-all buttons. init inflates the layout, puts the
 * cookbook LinearLayout into a list header, attaches AdapterRightMenu over Data.getDishesArray(),
 * and then calls setOnClick to build the cookbook adapter and its click handling. Dish-row events
 * arrive through onRightMenuClickListenerS, and user choices go out to the
 * OnRightMenuClickListener given to setOnRightMenuClickListener. lastGroupExpanded is shared by
 * the expand handler and the close actions so that only one dish group stays open. The host
 * activity must forward onPause, onResume and onActivityResult.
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
import com.veldavo.povarenok.server.ApiClient;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.Preferences;

import java.util.ArrayList;

public class ARightMenuView extends RelativeLayout{

	private ExpandableListView rightDrawerViewList;
	private OnRightMenuClickListener onRightMenuClickListener;
	private LinearLayout cookBookViewList;
    private CookBookAdapter cookBookAdapter;
    private View progressRightMenu;
    /**
     * -1 means no group is recorded as open; collapseGroup sets it on every expand, and the
     * close-all button and cookbook clicks reset it to -1.
     */
    private int lastGroupExpanded = -1;
	
	public ARightMenuView(Context context) {
		super(context);
		init();
	}
	
	public ARightMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ARightMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Shared by every constructor. The header is added before setAdapter, which older ListView
	 * versions require, and setAdapter must run before setOnClick because setOnClick calls
	 * notifyDataSetChanged on that adapter.
	 */
	private void init() {
		View.inflate(getContext(), R.layout.view_right_menu, this);
		rightDrawerViewList = (ExpandableListView) findViewById(R.id.main_right_drawer_list);
		progressRightMenu = findViewById(R.id.progress_view);
        cookBookViewList = new LinearLayout(getContext());
        cookBookViewList.setOrientation(LinearLayout.VERTICAL);
        // The cookbook list sits inside an extra vertical container that becomes the list header,
        // so it scrolls together with the dish groups.
        LinearLayout dummyEmptyHeader = new LinearLayout(getContext());
        dummyEmptyHeader.setOrientation(LinearLayout.VERTICAL);
        dummyEmptyHeader.addView(cookBookViewList);

        // Kept final so the close-all handler below can call collapseAllViews on it.
        final AdapterRightMenu rightMenuAdapter = new AdapterRightMenu(getContext(), Data.getDishesArray());
        rightMenuAdapter.setOnRightMenuClickListener(onRightMenuClickListenerS);
        
        rightDrawerViewList.addHeaderView(dummyEmptyHeader);
        rightDrawerViewList.setHeaderDividersEnabled(false);
        rightDrawerViewList.setAdapter(rightMenuAdapter);
        // Every expand goes through collapseGroup, which closes the group opened before it.
        rightDrawerViewList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				collapseGroup(groupPosition);					
			}
		});
		findViewById(R.id.btn_favorites_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				if(onRightMenuClickListener != null) onRightMenuClickListener.onSavedBtnClick();
			}
		});
		findViewById(R.id.btn_shopping_list).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onRightMenuClickListener != null) onRightMenuClickListener.onShoppingListBtnClick();
			}
		});		
		findViewById(R.id.btn_close_all).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// collaps всех
				if (lastGroupExpanded != -1){
					rightDrawerViewList.collapseGroup(lastGroupExpanded);
					lastGroupExpanded = -1;
					rightMenuAdapter.collapseAllViews();
				}
				
				if(cookBookAdapter != null){
             		cookBookAdapter.close();
             	}
			}
		});		
		// This cookbook click handler is passed the view's own context, which setOnClick casts to
		// Activity, so the view must be created with an Activity context.
		setOnClick(getContext(), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a stored token only CommonUtils.checkToken is called and the click goes
				// no further.
				if(Preferences.getString("TOKEN").isEmpty()){
					CommonUtils.checkToken((Activity)getContext());
				}else{
					
					// Empty rubrics show an alert and request a refresh, but the click still
					// continues below.
					if(RightMenu.getInstance().isRubricsEmpty()){
						RequestAsyncTask.showAlertDialog(getContext(), getContext().getString(R.string.cookbook_rubrics_empty), R.string.cookbook_ok, null);
						ApiClient.updateCookbookRubricks(getContext());
					}
					// Only a visible clicked view closes the open dish group; the menu adapter is
					// looked up through getAdapter first and getExpandableListAdapter second.
					if (v.getVisibility() == View.VISIBLE && lastGroupExpanded != -1) {
						rightDrawerViewList.collapseGroup(lastGroupExpanded);
						lastGroupExpanded = -1;
						ListAdapter listAdapter = rightDrawerViewList.getAdapter();
						if(listAdapter != null && listAdapter instanceof AdapterRightMenu) {
							((AdapterRightMenu)listAdapter).collapseAllViews();
						}else if(rightDrawerViewList.getExpandableListAdapter() instanceof AdapterRightMenu){
							((AdapterRightMenu)rightDrawerViewList.getExpandableListAdapter()).collapseAllViews();
						}
					}
					
					
					
					// A String tag opens the common cookbook only when it is "all"; any other
					// string returns without notifying.
					if (v.getId() == R.id.item_menu_arrow_button && v.getTag() instanceof String) {
						String type = (String) v.getTag();
						String name = getContext().getString(R.string.cookbook_common);
						if (!type.equals("all")) {
							return;
						}
						
						if (onRightMenuClickListener != null) onRightMenuClickListener.onCookBookClick(type, name);
						
					}
					else if (v.getTag() instanceof Integer) {
						// An Integer tag is an index into cookBookAdapter.getItems(), so tag 2
						// sends the third item's id as the type and its name as the name. Any
						// other tag returns.
						int position = (Integer) v.getTag();
						String name;
						String type = cookBookAdapter.getItems().get(position).id; 
						name = cookBookAdapter.getItems().get(position).name;

						if (onRightMenuClickListener != null) onRightMenuClickListener.onCookBookClick(type, name);						
					} else return;
				}
			}
		});			
	}	
	/**
	 * Replaces cookBookAdapter with one bound to cookBookViewList and the given click listener,
	 * then refreshes the dish list and shows both lists. The context must be an Activity, and the
	 * list's adapter must be a BaseExpandableListAdapter, or a cast fails.
	 */
	public void setOnClick(final Context context, OnClickListener onClickListener) {
        cookBookAdapter = new CookBookAdapter((Activity) context, cookBookViewList) {
        	@Override
        	public void populateRightMenu() {
        		// populateRightMenu is forwarded to the view's context only when that context
        		// implements OnRightMenuListener.
        		if(ARightMenuView.this.getContext() instanceof OnRightMenuListener) ((OnRightMenuListener)ARightMenuView.this.getContext()).populateRightMenu();
        	}
        };
        cookBookAdapter.setListener(onClickListener);

        ((BaseExpandableListAdapter)(rightDrawerViewList.getExpandableListAdapter())).notifyDataSetChanged();
        if (rightDrawerViewList.getVisibility() != View.VISIBLE) {
        	rightDrawerViewList.setVisibility(View.VISIBLE);
        }
        if (cookBookViewList.getVisibility() != View.VISIBLE){
        	cookBookViewList.setVisibility(View.VISIBLE);
        }
        // The steps above make the list visible, so the progress view is hidden here.
        if (rightDrawerViewList.getVisibility() != View.GONE)
            progressRightMenu.setVisibility(View.GONE);
    }
	/**
	 * If another group was recorded as open it is collapsed first. For example, with group 2 open,
	 * expanding group 5 collapses group 2 and records 5; expanding group 2 again changes nothing.
	 */
	private void collapseGroup(int groupPosition){
		if(lastGroupExpanded != -1 && groupPosition != lastGroupExpanded){
			rightDrawerViewList.collapseGroup(lastGroupExpanded);
		}
		
		lastGroupExpanded = groupPosition;
	}
	
	public void setOnRightMenuClickListener(OnRightMenuClickListener onRightMenuClickListener) {
		this.onRightMenuClickListener = onRightMenuClickListener;
	}
	
	/**
	 * Stops the current cookbook adapter receiving RightMenu updates; pair it with onResume.
	 */
	public void onPause() {
    	RightMenu.getInstance().unregisterListener(cookBookAdapter);
    }
    
    public void onResume() {
    	RightMenu.getInstance().registerListener(cookBookAdapter);
    }
    

    /**
     * Only LOGIN_REQUEST_CODE with RESULT_OK and extra "why" equal to "kk" refreshes rubrics and
     * user info; the context must be a FragmentActivity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(requestCode==Constants.LOGIN_REQUEST_CODE && resultCode==Activity.RESULT_OK && data!=null)
    		if(data.hasExtra("why") && data.getStringExtra("why").equals("kk")) {
    			ApiClient.updateCookbookRubricks(getContext());
    			ApiClient.getUserInfo((FragmentActivity)getContext());
    		}
    }
    
	/**
	 * Handles AdapterRightMenu row events; each handler except OnArrowGroupClick first closes the
	 * cookbook list.
	 */
	AdapterRightMenu.OnRightMenuClickListener onRightMenuClickListenerS = new AdapterRightMenu.OnRightMenuClickListener() {
		
		@Override
		public void OnItemGroupExpanded(int groupPosition, int childPosition) {
			cookBookAdapter.close();
			int firstPosition = rightDrawerViewList.getFirstVisiblePosition();
			int lastPosition = rightDrawerViewList.getLastVisiblePosition();
			// The child's flat position, headers and group rows included. Outside the visible
			// range the list scrolls to that child.
			int visiblePosition = rightDrawerViewList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
			// If the child is outside the visible range, setSelectedChild scrolls to it, and its
			// false argument means the group is not expanded.
			if(!((visiblePosition>=firstPosition)&&(visiblePosition<=lastPosition)))
				rightDrawerViewList.setSelectedChild(groupPosition, childPosition, false);
		}
		
		@Override
		public void OnItemGroupClick(int groupPosition) {		
			ExpandableListView expandableListView = rightDrawerViewList;
			cookBookAdapter.close();

			// Group 0 never expands; it reports onFreshRecipesBtnClick instead.
			if (groupPosition == 0) {
				OnArrowGroupClick(groupPosition);
				return;
			}
			
			// Expanding here fires onGroupExpand, so collapseGroup closes the group that was open
			// before.
			if (expandableListView.isGroupExpanded(groupPosition)) {
				expandableListView.collapseGroup(groupPosition);
			} else {
				expandableListView.expandGroup(groupPosition);
			}
			
			rightDrawerViewList.setSelectedGroup(groupPosition);
		}
		
		@Override
		public void OnArrowGroupClick(int groupPosition) {
			if(onRightMenuClickListener!=null) onRightMenuClickListener.onFreshRecipesBtnClick();
		}
		
		@Override
		public void OnArrowChildClick(int groupPosition, int childPosition) {
			cookBookAdapter.close();
			if (onRightMenuClickListener != null) {
				// The group item is cast to ItemDish, and the breadcrumb path for this child comes
				// from AdapterRightMenu; both go to onCookBookItemClick.
				ItemDish itemDish =(ItemDish)rightDrawerViewList.getExpandableListAdapter().getGroup(groupPosition);												
				ArrayList<ItemDish> breadchumps = ((AdapterRightMenu)rightDrawerViewList.getExpandableListAdapter()).getBreadcrumbs(groupPosition, childPosition);
				onRightMenuClickListener.onCookBookItemClick(itemDish, breadchumps);
			}					
		}
	};    
}
