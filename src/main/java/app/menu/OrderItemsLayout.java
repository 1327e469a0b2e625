/*
 * Lays out menu data from a DataRows query in a mode chosen by an int. setupLayout rebuilds the
 * children for that mode: 1 gives a scrolling table with one collapsible item list per row, 4
 * gives a single list, 2 gives a category list beside a grid, and other values give a category
 * list beside a detail list. populate gives each row's nested rows the key queryKey plus the row
 * index, fills the item view through refreshList, and fills the category list with
 * CategoryAdapter. MenuItemAdapter draws each item and tags its views with ColumnCell, and all
 * item clicks go to itemClickListener. selectedPosition links the shown item list to the
 * highlighted category.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import biz.taldarel.caferestoran.R;
import biz.taldarel.caferestoran.orderDetailActivity;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

import app.entity.view.BundleWithItems;
import app.entity.view.ColorTheme;
import app.entity.view.ColumnCell;
import app.entity.view.DataRows;
import app.entity.view.DataTableAdapter;
import app.entity.view.FieldDef;
import app.entity.view.FormBuilder;
import app.entity.view.RecordForm;

public class OrderItemsLayout extends LinearLayout {
    /**
     * Horizontal margin of each item table and right padding of the price cell; setupLayout raises
     * it to 5dp on wide screens.
     */
    public int padding;
    /**
     * Top and bottom padding of category texts.
     */
    public int innerPadding;
    /**
     * These four views are rebuilt by setupLayout; the ones the current mode does not use stay
     * null.
     */
    public TableLayout tableContainer = null;
    public ListView mainList = null;
    public ListView detailList = null;
    public GridView gridView = null;
    /**
     * Index of the category whose items are shown; written by refreshList, read by populate and
     * CategoryAdapter.
     */
    public int selectedPosition = 0;
    /**
     * Receives item, upload and info clicks; the view passed in carries a ColumnCell tag readable
     * with getItemKey.
     */
    public View.OnClickListener itemClickListener;
    /**
     * Reloaded from orderDetailActivity.getShowInfo before each build; it adds the info icon and
     * raises the row height.
     */
    public Boolean showDetails = false;

    public OrderItemsLayout(Activity activity) {
        super(activity);
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        padding = AppUtils.dpToPx(activity, 3);
        innerPadding = AppUtils.dpToPx(activity, 10);
    }

    /**
     * stock selects the layout mode; viewMode is only used by mode 1, where it decides whether the
     * first list opens expanded.
     */
    public void populate(DataRows queryResult, int stock, int viewMode) {
        setupLayout((Activity) getContext(), stock);
        // A null result leaves the empty views that setupLayout just built.
        if (queryResult == null)
            return;
        String queryKey = queryResult.getQueryKey();
        if (stock == 1) {
            buildRows(queryResult, viewMode);
            return;
        } else if (queryResult.size() > 0) {
            // Keys each row's nested rows as queryKey followed by the index, for example "m" row 2
            // becomes "m2". This is the same key that refreshList builds for its adapter.
            for (int i = 0; i < queryResult.size(); ++i) {
                queryResult.rowFor(queryResult.rowAt(i)).setQueryKey(queryResult.getQueryKey()+i);
            }
            // Keeps the previous category if it still exists, otherwise falls back to the first;
            // for example, selectedPosition 5 with 3 rows shows row 0.
            if (queryResult.size() > selectedPosition) {
                refreshList(selectedPosition, queryKey, stock);
            }
            else {
                refreshList(0, queryKey, stock);
            }
        }
        final CategoryAdapter categories = new CategoryAdapter(getContext(), queryResult.getQueryKey());
        mainList.setAdapter(categories);
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // refreshList updates selectedPosition first, so categories.refresh then moves the
                // highlight to the tapped row.
                reloadList(OrderItemsLayout.this, position, queryKey, stock);
                categories.refresh();
            }
        });
    }

    /**
     * Builds, for each row, a bold header with its "ack" text, a 1dp divider and a list of that
     * row's items. Tapping a header toggles its list. Only the first list starts open, and only
     * when receipt is 2; any other value starts every list closed.
     */
    public final void buildRows(DataRows queryResult, int receipt) {
        showDetails = orderDetailActivity.getShowInfo((biz.taldarel.lib.BaseActivity) getContext());
        int sidePadding = AppUtils.dpToPx(getContext(), 7);
        int verticalPadding = AppUtils.dpToPx(getContext(), 10);
        int verticalBottomPadding = AppUtils.dpToPx(getContext(), 11);
        // The item height is measured once, on the first row, and reused for every list.
        int size = 0;
        tableContainer.removeAllViews();
        for (int i = 0; i < queryResult.size(); ++i) {
            Bundle rowBundle = queryResult.rowAt(i);
            TextView orderNumber = ColorTheme.createTextView(getContext());
            ColorTheme.setViewWeight(orderNumber);
            orderNumber.setTypeface(null, Typeface.BOLD);
            orderNumber.setPadding(sidePadding, verticalPadding, sidePadding, verticalBottomPadding);
            orderNumber.setText(rowBundle.getString("ack", ""));
            orderNumber.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLight));
            TableRow tableRow = FormBuilder.buildRow(getContext(), true);
            tableContainer.addView(tableRow);
            tableRow.addView(orderNumber);
            ListView clone = AppUtils.createAutoRefreshListView(getContext());
            clone.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Uses the same index key scheme as populate, so the adapter finds this row's items.
            DataRows itemAdapter = queryResult.rowFor(queryResult.rowAt(i)).setQueryKey(queryResult.getQueryKey()+i);
            DataTableAdapter rows = new MenuItemAdapter(getContext(), itemAdapter.getQueryKey(), false, true);
            clone.setAdapter(rows);
            LinearLayout layout = rows.newLineForDivider();
            AppUtils.setHeight(layout, AppUtils.dpToPx(getContext(), 1));
            tableContainer.addView(layout);
            tableContainer.addView(clone);
            if (i > 0 || receipt != 2)
                clone.setVisibility(GONE);
            if (size == 0) {
                size = AppUtils.measureListItemHeight(clone, i);
            }
            // Fixes the list height to its full content inside the scroll view. For example, 4
            // items of 60px with a 2px divider give 4*60+4*2 = 248px.
            AppUtils.setHeight(clone, rows.getCount() * size + rows.getCount() * clone.getDividerHeight());
            clone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    itemClickListener.onClick(view);
                }
            });
            // The header keeps its list in the tag so the click handler can toggle that list's
            // visibility.
            tableRow.setTag(clone);
            tableRow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ListView clone = ((ListView) view.getTag());
                    if (null != clone) {
                        int visibility = clone.getVisibility() == GONE ? VISIBLE : GONE;
                        clone.setVisibility(visibility);
                    }
                }
            });
        }
    }

    /**
     * Removes all children and clears every view reference, so views from an earlier mode do not
     * linger.
     */
    public final void setupLayout(Activity activity, int state) {
        int listViewSize;
        removeAllViews();
        tableContainer = null;
        mainList = null;
        gridView = null;
        detailList = null;
        if (state == 1) {
            ScrollView scroll = new ScrollView(getContext());
            scroll.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT
                    ));
            tableContainer = AppUtils.createDefaultTableLayout(activity);
            scroll.addView(tableContainer);
            addView(scroll);
        } else if (state == 4) {
            detailList = AppUtils.createAutoRefreshListView(activity);
            detailList.setDivider(null);
            detailList.setDividerHeight(0);
            addView(detailList);
            AppUtils.setWidth(detailList, LayoutParams.MATCH_PARENT);
        } else {
            // The category column is 50sp wide, or a sixth of the screen if that is larger. For
            // example, if 50sp is 150px on a 1080px screen, 1080/6 = 180px is used and padding
            // becomes 5dp.
            listViewSize = AppUtils.spToPx(activity, 50);
            int gridViewSize = AppUtils.getScreenWidth(activity) / 6;
            if (gridViewSize > listViewSize) {
                padding = AppUtils.dpToPx(activity, 5);
                listViewSize = gridViewSize;
            }
            mainList = AppUtils.createAutoRefreshListView(activity);
            mainList.setBackgroundColor(Color.WHITE);
            AppUtils.setWidth(mainList, listViewSize);
            addView(mainList);
            setBackgroundColor(Color.parseColor("#E8F5E9"));
            int spacing = AppUtils.dpToPx(activity, 3);
            if (state == 2) {
                gridView = AppUtils.createGridView(activity);
                gridView.setVerticalSpacing(spacing);
                gridView.setHorizontalSpacing(spacing);
                // Grid columns match the category column width.
                gridView.setColumnWidth(listViewSize);
                addView(gridView);
                AppUtils.setWidth(gridView, LayoutParams.MATCH_PARENT);
            } else {
                detailList = AppUtils.createAutoRefreshListView(activity);
                addView(detailList);
                // A 3dp left margin separates the item list from the category list.
                AppUtils.setMargins(detailList, spacing, 0, 0, 0);
                AppUtils.setWidth(detailList, LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Only applies to rows whose miType and inventory are both "1". A quantity of 0 or less gets
     * the cross mark. A quantity at or below warningQuantity gets the warning icon and the raw
     * quantity; for example, quantity "3" with warning "5" turns "Tea" into warningIcon + "(3)
     * Tea".
     */
    public static String prefixStockStatus(Bundle rowBundle, String orderNumber) {
        if (rowBundle.getString("miType", "").equals("1")
                && rowBundle.getString("inventory", "").equals("1")) {
            String miQuantityString = rowBundle.getString("quantity", "");
            double miQuantity = AppUtils.parseNumber(miQuantityString);
            if (miQuantity <= 0) {
                orderNumber = AppUtils.crossMarkIcon + " " + orderNumber;
            } else {
                double warningQuantity = AppUtils.parseNumber(rowBundle.getString("warningQuantity", ""));
                if (miQuantity <= warningQuantity) {
                    orderNumber = AppUtils.warningIcon + "(" + miQuantityString + ") " + orderNumber;
                }
            }
        }
        return orderNumber;
    }

    /**
     * Builds the item adapter for category i on key queryKey+i, highlighted only in grid mode 2.
     * It binds to the grid in mode 2 and to detailList otherwise, whichever exists, and records i
     * in selectedPosition even if neither view exists.
     */
    public final void refreshList(int i, String queryKey, int stock) {
        showDetails = orderDetailActivity.getShowInfo((biz.taldarel.lib.BaseActivity) getContext());
        final MenuItemAdapter adapter = new MenuItemAdapter(
                getContext(),
                queryKey + i,
                stock == 2,
                true
        );
        if (stock == 2) {
            if (gridView != null) {
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        itemClickListener.onClick(view);
                    }
                });
            }
        } else if (detailList != null) {
            detailList.setAdapter(adapter);
            detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    itemClickListener.onClick(view);
                }
            });
        }
        selectedPosition = i;
    }

    public static void reloadList(OrderItemsLayout layout, int i, String queryKey, int stock) {
        layout.refreshList(i, queryKey, stock);
    }

    public static View.OnClickListener getItemClickListener(OrderItemsLayout layout) {
        return layout.itemClickListener;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Only views tagged by MenuItemAdapter qualify: the row container and the upload and info
     * icons.
     */
    public ColumnCell getItemKey(View view) {
        return (ColumnCell) view.getTag();
    }

    /**
     * Returns the row bundle held in the tag's BundleWithItems.
     */
    public Bundle getItem(View view) {
        return getItemKey(view).getValue().bundle;
    }

    /**
     * Draws one menu item per row: the name with its stock prefix, the price, and optional upload
     * and info icons. Each of these views carries a ColumnCell tag.
     */
    public class MenuItemAdapter extends DataTableAdapter {
        /**
         * Fields "iad" and "inf" of the "cafMenuList" request. They are put into the ColumnCell
         * tags so one shared listener can tell an add click from an info click.
         */
        public FieldDef addKey = null;
        public FieldDef infoKey = null;

        public int rowPadding;
        public int cellPadding;
        /**
         * Selects the menuobj_item background and 30sp text height instead of white_presset and
         * 25sp.
         */
        public Boolean highlighted;
        /**
         * Adds the upload icon that routes to the add action.
         */
        public Boolean showUpload;

        public MenuItemAdapter(Context context, String cursor, Boolean highlighted, Boolean showUpload) {
            super(context, cursor);
            this.highlighted = highlighted;
            this.showUpload = showUpload;
            rowPadding = AppUtils.dpToPx(context, 3);
            cellPadding = AppUtils.dpToPx(context, 2);
            RecordForm menuResult = ServerSync.findRequest("cafMenuList");
            addKey = menuResult.findField("iad");
            infoKey = menuResult.findField("inf");
            setCloneData(true);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LinearLayout container;
            Bundle rowBundle;
            // Reuses a recycled row by emptying it.
            if (view != null) {
                container = (LinearLayout) view;
                container.removeAllViews();
            } else {
                container = new LinearLayout(getContext());
            }
            // A missing row, or one whose lookup throws, yields an empty container rather than an
            // error.
            try {
                rowBundle = getData().rowAt(i);
                if (rowBundle == null) {
                    return container;
                }
            } catch (Exception ex) {
                return container;
            }
            String displayText = prefixStockStatus(rowBundle, rowBundle.getString("ack", ""));
            if (highlighted) {
                AppUtils.setBackgroundRes(container, R.drawable.menuobj_item);
            } else {
                AppUtils.setBackgroundRes(container, R.drawable.white_presset);
            }
            TableLayout tableLayout = AppUtils.createTableLayout(getContext(), true);
            AppUtils.setMargins(tableLayout, padding, rowPadding, padding, rowPadding);
            container.addView(tableLayout);
            TableRow tableRow = FormBuilder.buildRow(getContext(), true);
            tableRow.setBackgroundColor(Color.TRANSPARENT);
            tableRow.setGravity(Gravity.TOP);
            tableLayout.addView(tableRow);
            TextView textView = ColorTheme.createTextView(getContext());
            textView.setTextColor(Color.BLACK);
            textView.setText(displayText);
            textView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
            ColorTheme.setViewWeight(textView);
            // The text is 37sp tall when details are shown; otherwise it is 30sp when highlighted
            // and 25sp when not.
            AppUtils.setHeight(textView,
                    AppUtils.spToPx(getContext(),
                            showDetails ? 37 :
                                    highlighted ? 30 : 25)
            );
            tableRow.addView(textView);
            LinearLayout priceCell = AppUtils.createVerticalLayout(getContext());
            priceCell.setLayoutParams(FormBuilder.createCellParams());
            priceCell.setGravity(Gravity.END);
            priceCell.setPadding(0, 0, padding, 0);
            tableRow.addView(priceCell);
            TextView priceView = AppUtils.createTextView(getContext());
            priceView.setTextColor(Color.BLACK);
            priceView.setSingleLine(true);
            AppUtils.setWidth(priceView, LayoutParams.WRAP_CONTENT);
            priceView.setText(rowBundle.getString("fiyat", ""));
            priceView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
            priceView.setGravity(Gravity.CENTER_HORIZONTAL);
            priceCell.addView(priceView);
            // Pairs the row with the adapter's whole data set for the click handler.
            BundleWithItems data = new BundleWithItems(rowBundle, getData());
            ColumnCell addCell = new ColumnCell(data, addKey);
            // The container tag lets list and grid item clicks reach the row through getItem.
            container.setTag(addCell);
            if (showUpload) {
                ImageView uploadView = ColorTheme.createImageView(getContext(), 0);
                uploadView.setImageResource(R.drawable.ic_file_upload_black);
                uploadView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
                // The upload icon shares the container's add tag, so it triggers the same action
                // as tapping the row.
                uploadView.setOnClickListener(itemClickListener);
                uploadView.setTag(addCell);
                priceCell.addView(uploadView);
            }
            if (showDetails) {
                ImageView detailView = ColorTheme.createImageView(getContext(), R.drawable.white_presset);
                detailView.setImageResource(R.drawable.ic_info_black);
                detailView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
                detailView.setOnClickListener(itemClickListener);
                // The info icon gets its own cell with infoKey, marking the click as an info
                // request.
                detailView.setTag(new ColumnCell(data, infoKey));
                priceCell.addView(detailView);
            }
            return container;
        }
    }

    /**
     * Lists the categories from the parent query; the row at selectedPosition is left transparent
     * over the white list and the others are tinted.
     */
    public class CategoryAdapter extends DataTableAdapter {
        public int textPadding;

        public CategoryAdapter(Context context, String columns) {
            super(context, columns);
            textPadding = AppUtils.dpToPx(context, 5);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            LinearLayout container;
            if (view != null) {
                container = (LinearLayout) view;
                container.removeAllViews();
            } else {
                container = new LinearLayout(getContext());
            }
            // Reads selectedPosition on each draw, which is why populate calls refresh after a
            // click.
            if (i != selectedPosition) {
                container.setBackgroundColor(AppUtils.primaryLightColor);
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
            }
            Bundle rowBundle;
            try {
                rowBundle = getData().rowAt(i);
                if (rowBundle == null) {
                    return container;
                }
            } catch (Exception ex) {
                return container;
            }
            TextView textView = new TextView(getContext());
            textView.setText(rowBundle.getString("ack"));
            textView.setTextColor(Color.BLACK);
            // Uses the outer layout's innerPadding top and bottom and textPadding left and right.
            textView.setPadding(textPadding, innerPadding, textPadding, innerPadding);
            container.addView(textView);
            return container;
        }
    }
}
