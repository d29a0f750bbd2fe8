/*
 * Presents catalogue ItemDish trees in an expandable list. Each group's rows are its direct
 * children, and the children of at most one dish rubric are spliced in right after it. Child
 * counts and positions are recomputed through rows() on every call, so they shift whenever
 * expandedRubric changes; ids are plain positions and hasStableIds is false. Taps go to an
 * optional listener: group rows report OnItemGroupClick, leaf rows and rubric arrows report
 * OnArrowChildClick, and a tap on a rubric row toggles its expansion and then reports
 * OnItemGroupExpanded.
 */
package com.veldavo.povarenok.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.ItemDish;

import java.util.ArrayList;

/**
 * The catalogue: one group per section. A dish rubric's row opens its dishes beneath it; its arrow,
 * like a plain row's tap, picks the item.
 */
public class AdapterRightMenu extends BaseExpandableListAdapter {

    /**
     * Child positions passed to these callbacks index into rows(), so they depend on which rubric
     * was expanded when the row was drawn.
     */
    public interface OnRightMenuClickListener {
        void OnArrowGroupClick(int groupPosition);

        void OnArrowChildClick(int groupPosition, int childPosition);

        void OnItemGroupClick(int groupPosition);

        void OnItemGroupExpanded(int groupPosition, int childPosition);
    }

    private final Context context;
    private final ArrayList<ItemDish> groups;
    private OnRightMenuClickListener onRightMenuClickListener;
    /**
     * The dish rubric whose dishes are shown, or null.
     */
    private ItemDish expandedRubric;

    public AdapterRightMenu(Context context, ArrayList<ItemDish> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setOnRightMenuClickListener(OnRightMenuClickListener onRightMenuClickListener) {
        this.onRightMenuClickListener = onRightMenuClickListener;
    }

    /**
     * Builds a group's visible child rows: each direct child, followed by its own children when it
     * is the expanded rubric, matched by identity. Example: children A, B, C with B expanded and
     * holding b1, b2 give A, B, b1, b2, C, so the count is 5.
     */
    private ArrayList<ItemDish> rows(int groupPosition) {
        ArrayList<ItemDish> rows = new ArrayList<>();
        for (ItemDish child : groups.get(groupPosition).children) {
            rows.add(child);
            if (child == expandedRubric) {
                rows.addAll(child.children);
            }
        }
        return rows;
    }

    /**
     * Index 0 is the picked item, then its dish rubric when it has one, and last the group.
     */
    public ArrayList<ItemDish> getBreadcrumbs(int groupPosition, int childPosition) {
        ArrayList<ItemDish> breadcrumbs = new ArrayList<>();
        ItemDish item = getChild(groupPosition, childPosition);
        breadcrumbs.add(item);
        // Finds the rubric by checking which direct child's children hold the picked item.
        // ItemDish does not override equals, so contains compares by identity, and a picked direct
        // child matches no rubric and gets no middle entry.
        for (ItemDish rubric : groups.get(groupPosition).children) {
            if (rubric.children.contains(item)) {
                breadcrumbs.add(rubric);
            }
        }
        breadcrumbs.add(getGroup(groupPosition));
        return breadcrumbs;
    }

    /**
     * Clearing expandedRubric removes spliced dishes from every group's rows. notifyDataSetChanged
     * makes the list redraw with the shorter counts.
     */
    public void collapseAllViews() {
        expandedRubric = null;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return rows(groupPosition).size();
    }

    @Override
    public ItemDish getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ItemDish getChild(int groupPosition, int childPosition) {
        return rows(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call and convertView is not used, so each row's
        // listeners capture the positions current at drawing time.
        View view = View.inflate(context, R.layout.item_menu_list, null);
        ((TextView) view.findViewById(R.id.item_menu_text)).setText(getGroup(groupPosition).title);
        ImageView image = (ImageView) view.findViewById(R.id.item_menu_image);
        image.setImageResource(isExpanded ? R.drawable.ic_menu_expand : R.drawable.menu_collapse_icon);
        // The first group never shows the expand icon. The arrow button is hidden on every group
        // row, so a group tap only reaches OnItemGroupClick.
        image.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.item_menu_arrow_button).setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightMenuClickListener != null) {
                    onRightMenuClickListener.OnItemGroupClick(groupPosition);
                }
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ItemDish item = getChild(groupPosition, childPosition);
        View view = View.inflate(context, R.layout.item_menu_list, null);
        ((TextView) view.findViewById(R.id.item_menu_text)).setText(item.title);
        // A row counts as a rubric only when it has children, so a rubric without dishes behaves
        // like a plain row.
        boolean isRubric = !item.children.isEmpty();
        float padding = context.getResources().getDimension(R.dimen.left_menu_child_padding);
        // Rows whose root is empty or equals "dishes" get one padding unit. Any other root doubles
        // it, indenting those rows one step deeper.
        view.setPadding((int) (item.root.isEmpty() || item.root.equals("dishes") ? padding : 2 * padding), 0, 0, 0);
        ImageView image = (ImageView) view.findViewById(R.id.item_menu_image);
        View arrow = view.findViewById(R.id.item_menu_arrow_button);
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightMenuClickListener != null) {
                    onRightMenuClickListener.OnArrowChildClick(groupPosition, childPosition);
                }
            }
        };
        if (isRubric) {
            // Only the one expanded rubric shows the expanded icon; every other rubric shows the
            // collapsed one.
            image.setImageResource(item == expandedRubric ? R.drawable.ic_menu_expand : R.drawable.menu_collapse_icon);
            arrow.setOnClickListener(pick);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the expanded rubric collapses it, and tapping another one replaces
                    // it, so at most one rubric is open across all groups. The listener is called
                    // after the change is announced, with the positions the row had when drawn.
                    expandedRubric = item == expandedRubric ? null : item;
                    notifyDataSetChanged();
                    if (onRightMenuClickListener != null) {
                        onRightMenuClickListener.OnItemGroupExpanded(groupPosition, childPosition);
                    }
                }
            });
        } else {
            // Leaf rows hide both the icon and the arrow, and the whole row picks the item.
            image.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            view.setOnClickListener(pick);
        }
        return view;
    }
}
