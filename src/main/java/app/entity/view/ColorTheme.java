/*
 * Shows a possibly nested set of data rows as a scrollable table, with one TableRow per row and
 * one view per visible column, chosen by the column's view type. fillRows walks the items
 * recursively and tracks the level: rows with children get a level color and a click handler that
 * shows or hides their descendants, while leaf rows get the caller's row listener. Each TableRow
 * is tagged with a BundleWithItems holding the row data, its DataRows and the child TableRows,
 * which setRowsVisibility and drag and drop both read. load clears the table and redraws it, and
 * reload repeats load with the same inputs after a drag reorders the data.
 */
package app.entity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import biz.taldarel.lib.AppUtils;

public class ColorTheme extends ScrollView {
    /**
     * Created once in the constructor; load only clears and refills it.
     */
    public final TableLayout tableLayout;
    public DataRows rows;
    public List items;
    public List originalItems;
    /**
     * Depth from rows.depth() at the last load, 0 for an empty set; it picks the row colors and
     * decides whether image and checkbox cells are shown.
     */
    public int maxLevel;
    public View.OnClickListener rowClickListener;
    public View.OnClickListener imgClickListener;
    public View.OnClickListener checkClickListener;
    public int expandLevel = 2; /* 2 = click the first row after loading, 3 = show rows up to level 1, 4 = show all rows, otherwise only the top level is shown */
    public Boolean dragDrop = false;
    /**
     * Static, so every instance shares it; it must be set through setTableRowLevelColors before
     * any row with children is drawn, since its length is read there.
     */
    public static String[] rowLevelColors;


    public ColorTheme(Context ctx) {
        super(ctx);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tableLayout = AppUtils.createDefaultTableLayout(this.getContext());
        this.addView(tableLayout);
    }

    public void load(DataRows rows, List items) {
        load(rows, items, null);
    }

    public void load(DataRows rows, List items, List originalItems) {

        this.rows = rows;
        this.items = items;
        this.originalItems = originalItems;
        // Old rows are removed even when the new input is empty, so an empty load leaves a blank
        // table with maxLevel 0.
        tableLayout.removeAllViews();

        this.maxLevel = 0;

        if (rows == null || rows.getRows() == null || rows.getRows().size() == 0) {
            return;
        }

        this.maxLevel = rows.depth();

        // When originalItems is given, it is the list walked as rows and items serves as the
        // column list; otherwise all rows of the set are walked.
        fillRows(this.getContext(), rows, originalItems == null?rows.getRows():originalItems, items, tableLayout, 0, maxLevel, null, expandLevel, rowClickListener, imgClickListener, checkClickListener);

        //if expand
        if ( (expandLevel == 2) && (maxLevel > 0) && (tableLayout.getChildCount() > 0)) {
            // Clicking the first row runs its toggle handler and shows its hidden children; a
            // first row without children runs the row listener instead, if one is set.
            tableLayout.getChildAt(0).callOnClick();
        }

        // Drag handlers are attached only after the rows exist, since enableDragDrop walks the
        // table's current children.
        if (this.getDragDrop()) this.enableDragDrop();
    }


    public static void fillRows(Context ctx, DataRows rows, List items, List columns, TableLayout t, int level, int maxLevel, BundleWithItems par, int expand, View.OnClickListener rowClickListener, View.OnClickListener imgClickListener, View.OnClickListener checkClickListener) {
        TableRow row;
        FieldDef col;

        if (items == null) {
            return;
        }

        if (items.size() == 0) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {

            //if row == null
            Bundle r = (Bundle)items.get(i);
            if (r == null) {
                continue;
            }

            //tablerow
            row = FormBuilder.buildRow(ctx, t.getChildCount() == 0);

            // Registers this row with its parent so the parent's click can show or hide it.
            if (par != null) par.items.add(row);

            //build row container
            BundleWithItems rowData = new BundleWithItems(r, rows);
            row.setTag(rowData);

            // A non-empty child list found here makes this row a parent further down.
            ChildRows childRows = rows.rowFor(r);


            //for each column
            for (Object co : columns) {
                col = (FieldDef) co;

                if (col.isHidden()) {
                    continue;
                }

                if (col.getViewType().equals("None")) {
                    continue;
                }
                /******************************* IMAGEVIEW **********************************/
                else if ((col.getViewType().equals("ImageView")) && (level > 0 || maxLevel == 0)) {

                    int imgId = 0;
                    if (r.containsKey(col.getKey())) {
                        imgId = AppUtils.parseInteger(r.getString(col.getKey()));
                    }

                    ImageView img = ColorTheme.createImageView(ctx, 0);

                    // When the row holds no usable number, the image comes from the column's
                    // index, then its current value, then its saved value, in that order; e.g.
                    // with index 0 and current value "" the saved value is used.
                    if (imgId == 0) {
                        if (col.getIndex() != 0) {
                            imgId = col.getIndex();
                        } else {
                            if (!col.getCurrentValue().equals("")) {
                                imgId = AppUtils.parseInteger(col.getCurrentValue());
                            } else {
                                imgId = AppUtils.parseInteger(col.getSavedValue());
                            }
                        }
                    }

                    if (col.isMultiline()) ColorTheme.setViewWeight(img);
                    row.addView(img);

                    if (imgId != 0) {
                        img.setImageResource(imgId);
                        // Only an image other than NO_IMAGE gets the background and the click
                        // listener, with a ColumnCell tag that gives the listener both the row and
                        // the column.
                        if (imgId != ColorPalette.NO_IMAGE) {
                            AppUtils.setBackgroundRes(img, ColorPalette.IMAGE_BACKGROUND);
                            if (imgClickListener != null) {
                                img.setTag(new ColumnCell(rowData, col));
                                img.setOnClickListener(imgClickListener);
                            }
                        }
                    }
                }
                /******************************* DCHECKBOX **********************************/
                else if ((col.getViewType().equals("dCheckBox")) && (level > 0 || maxLevel == 0)) {

                    CheckBox check = createCheckBox(ctx);
                    String value = r.getString(col.getKey(), "");

                    // A VarChar column shows its value as the checkbox label; any other type
                    // checks the box only when the value parses to 1.
                    if (col.getType().equals("VarChar")) {
                        check.setText(value);
                    } else {
                        check.setChecked(AppUtils.parseInteger(value) == 1);
                    }

                    if (col.isMultiline()) ColorTheme.setViewWeight(check);
                    row.addView(check);

                    //set click listener if present
                    if (checkClickListener != null) {
                        check.setTag(new ColumnCell(rowData, col));
                        check.setOnClickListener(checkClickListener);
                    }

                    //force formview binder run
                    if (col.viewBinder != null) col.viewBinder.format(check, r);
                }
                /******************************* TEXTFIELD **********************************/
                else {
                    ColorTheme.addCell(ctx, r, row, col);
                }
            }

            t.addView(row);

            //manage visibility of data
            if (expand == 3) {
                if (level > 1) {
                    row.setVisibility(View.GONE);
                }
            } else if (expand == 4) {
                // nothing
            } else if (level > 0) {
                row.setVisibility(View.GONE);
            }

            //if is parent
            if ((childRows != null) && (childRows.getItems() != null) && (childRows.getItems().size() > 0)) {

                // Colors are counted from the deepest parents: with maxLevel 3, a level 0 parent
                // uses index 2 and a level 2 parent uses index 0; with only two colors set, index
                // 2 is capped to 1.
                int colorIdx = maxLevel - level - 1;
                if (ColorTheme.getTableRowLevelColors().length <= colorIdx) {
                    colorIdx = ColorTheme.getTableRowLevelColors().length - 1;
                }

                row.setBackgroundColor(Color.parseColor(ColorTheme.getTableRowLevelColors()[colorIdx]));

                //init events
                row.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Passing -1 lets the first child's current state decide whether
                                // all children are shown or hidden.
                                setRowsVisibility(v, -1);
                            }
                        }
                );

                // Children are added right after their parent in the same table, one level deeper,
                // and this row's data collects their TableRows.
                fillRows(ctx, childRows.getParent(), childRows.getItems(), columns, t, level + 1, maxLevel, rowData, expand, rowClickListener, imgClickListener, checkClickListener);
            }
            else {
                if (rowClickListener != null) {
                    // Only leaf rows get the caller's listener; a parent's click is taken by its
                    // toggle.
                    row.setOnClickListener(rowClickListener);
                }
            }
        }
    }



    public final void enableDragDrop() {
        View.OnLongClickListener dragDropStart = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The shadow draws the row's first cell on a light gray background, then resets it
                // to transparent so the cell keeps no color afterwards.
                View.DragShadowBuilder shadowBuilder =new View.DragShadowBuilder(view) {
                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        View view = getView();
                        view.setBackgroundColor(Color.LTGRAY);
                        view.draw(canvas);
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                };

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The local state is the dragged cell, which the drop handler reads back to
                    // find its row.
                    view.startDragAndDrop(null, shadowBuilder, view, 0);
                } else {
                    view.startDrag(null, shadowBuilder, view, 0);
                }
                // The dragged cell stays hidden during the drag and is shown again on drop or when
                // the drag ends.
                view.setVisibility(View.INVISIBLE);

                return true;
            }
        };

        View.OnDragListener dropLstnr = new View.OnDragListener() {
            @Override
            public boolean onDrag(View dropTarget, DragEvent ev) {

                int action = ev.getAction();

                switch (action) {

                    default:
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        // Entering a row marks it yellow; leaving or ending the drag sets it to
                        // white, not back to the row's level color.
                        dropTarget.setBackgroundColor(Color.WHITE);
                        break;

                    case DragEvent.ACTION_DRAG_ENTERED:
                        dropTarget.setBackgroundColor(Color.YELLOW);
                        break;

                    case DragEvent.ACTION_DROP:

                        if (ev.getLocalState() == null) return false;

                        View dragView = (View) ev.getLocalState();
                        // The cell's parent is the TableRow whose BundleWithItems tag holds the
                        // row data and its DataRows.
                        BundleWithItems dragData = (BundleWithItems) ((TableRow)dragView.getParent()).getTag();
                        BundleWithItems dropData = (BundleWithItems) ((TableRow)dropTarget).getTag();
                        // Only the dragged row's own DataRows list is reordered, and the drop
                        // row's position is looked up in that same list.
                        List dataList = dragData.target.getRows();


                        //remove && insert into list
                        int oldPos = dataList.indexOf(dragData.bundle);
                        int newPos = dataList.indexOf(dropData.bundle);

                        // Dropping a row onto itself changes nothing and returns false.
                        if (oldPos == newPos) return false;

                        // Removal comes before insertion, so dragging index 0 onto index 2 of
                        // [A,B,C] gives [B,C,A], and dragging 2 onto 0 gives [C,A,B].
                        dataList.remove(oldPos);
                        dataList.add(newPos, dragData.bundle);

                        dragView.setVisibility(View.VISIBLE);
                        // The table is redrawn from the reordered data, and the old row views are
                        // discarded.
                        reload();
                        /* reload model with new order & clear events */
                        refreshAfterDrag(ColorTheme.this);
                        break;

                    case DragEvent.ACTION_DRAG_ENDED:
                        dropTarget.setBackgroundColor(Color.WHITE);
                        if (ev.getLocalState() != null) ((View)ev.getLocalState()).setVisibility(View.VISIBLE);
                }

                return true;
            }
        };


        // Every row gets the drop listener, but only its first cell starts a drag on long press.
        for (int i=0; i < this.getTableLayout().getChildCount(); i++) {
            TableRow row = (TableRow) this.getTableLayout().getChildAt(i);
            View text = row.getChildAt(0);

            row.setOnDragListener(dropLstnr);
            text.setOnLongClickListener(dragDropStart);
        }
    }


    public static void refreshAfterDrag(ColorTheme tab) {
        tab.enableDragDrop();
    }



    public static ImageView createImageView(Context ctx, int imgId) {
        ImageView img = new ImageView(ctx);
        int p = AppUtils.dpToPx(ctx, 8);
        img.setPadding(p, p, p, p);
        img.setLayoutParams(FormBuilder.createCellParams());

        if (imgId != 0) AppUtils.setBackgroundRes(img, imgId);
        return img;
    }

    public static CheckBox createCheckBox(Context ctx) {
        CheckBox check = new CheckBox(ctx);
        int p = 0;
        int p1, p2, p3, p4;
        p1 = AppUtils.dpToPx(ctx, 7);
        p2 = p;
        p3 = p1;
        p4 = AppUtils.dpToPx(ctx, 10);
        // The padding is 0 on the left, 7dp on the right, and 10dp at top and bottom.
        check.setPadding(p2, p4, p3, p4);
        check.setLayoutParams(FormBuilder.createCellParams());
        check.setTextColor(Color.BLACK);
        return check;
    }

    public static TextView createTextView(Context ctx) {
        TextView txt = new TextView(ctx);
        int p = AppUtils.dpToPx(ctx, 7);
        int w = AppUtils.dpToPx(ctx, 10);
        txt.setPadding(p, w, p, w);
        txt.setLayoutParams(FormBuilder.createCellParams());
        txt.setTextColor(Color.BLACK);
        float fontSize = AppUtils.getFontSize(ctx);
        // A font size of 0 keeps the TextView's default text size.
        if (fontSize != 0) {
            txt.setTextSize(fontSize);
        }
        return txt;
    }


    public static void setRowsVisibility(View cell, int visible) {
        BundleWithItems bund = ColorTheme.getRowTag(cell);

        for (Object o : bund.items) {
            TableRow row = (TableRow) o;

            //if visible = -1 => reverse the first row's visibility and apply it to all rows
            if (visible == -1) {
                // The value is resolved once, from the first child: if that child is showing, all
                // children are hidden, otherwise all are shown, and the resolved value is then
                // used for the rest of the loop.
                visible = (row.getVisibility() != View.GONE) ? View.GONE : View.VISIBLE;
            }

            row.setVisibility(visible);
            // Hiding recurses, so grandchildren disappear with their parent; showing does not, so
            // deeper levels come back still collapsed.
            if (visible == View.GONE) {
                setRowsVisibility(row, visible);
            }
        }
    }

    public static Boolean setSpan(View cell, int cols) {
        TableRow.LayoutParams p = (TableRow.LayoutParams) cell.getLayoutParams();
        // Returns false when the view has no layout params yet, and the span is left unchanged.
        if (p == null) return false;

        p.span = cols;

        return true;
    }

    public static BundleWithItems getRowTag(View cell) {
        return (BundleWithItems) cell.getTag();
    }

    public ColumnCell getCell(View cell) {
        return (ColumnCell) cell.getTag();
    }

    public static String[] getTableRowLevelColors() {
        return rowLevelColors;
    }

    public static void addTextCell(Context ctx, Bundle r, TableRow row, FieldDef col, boolean focus) {
        TextView txt;
        txt = ColorTheme.createTextView(ctx);

        if ((r != null) && (col != null)) {
            // The text comes from AppUtils.getFieldValue and is placed with the column's gravity;
            // a null row or column leaves the text empty.
            txt.setText(AppUtils.getFieldValue(col, r));
            txt.setGravity(col.getGravity());
            if (col.isMultiline()) ColorTheme.setViewWeight(txt);
        }

        if (focus) {
            txt.setTypeface(null, Typeface.BOLD);
        }

        row.addView(txt);

        //force viewbinder
        if (col.viewBinder != null) col.viewBinder.format(txt, r);
    }

    public static void addCell(Context ctx, Bundle r, TableRow row, FieldDef col) {
        // Columns marked focusable are drawn in bold.
        ColorTheme.addTextCell(ctx, r, row, col, col.isFocusable());
    }

    public static void setTextStyle(TextView txt, int style) {
        txt.setTypeface(null, style);
    }

    // Names the callers use for the members above.
    public static TextView newTextView(Context ctx) { return createTextView(ctx); }
    public static TextView newLabel(Context ctx) { return createTextView(ctx); }
    public static TextView createText(Context ctx) { return createTextView(ctx); }
    public static ImageView newImageView(Context ctx, int imgId) { return createImageView(ctx, imgId); }
    public static ImageView newImageButton(Context ctx, int imgId) { return createImageView(ctx, imgId); }
    public static ImageView createImageButton(Context ctx, int imgId) { return createImageView(ctx, imgId); }
    public static ImageView createIconView(Context ctx, int imgId) { return createImageView(ctx, imgId); }
    public static CheckBox newCheckBox(Context ctx) { return createCheckBox(ctx); }
    public void show(DataRows rows, List items) { load(rows, items); }
    public void loadChildren(DataRows rows, List items, List originalItems) { load(rows, items, originalItems); }
    /**
     * Despite its name, this sets the drag-and-drop flag and returns this for chaining.
     */
    public ColorTheme setSelectable(Boolean selectable) { return setDragDrop(selectable); }

    public static void setTableRowLevelColors(String[] colors) {
        ColorTheme.rowLevelColors = colors;
    }

    public static void setViewWeight(View view) {
        TableRow.LayoutParams p = (TableRow.LayoutParams) view.getLayoutParams();
        // Weight 1 lets a multiline column take the row's spare width.
        p.weight =1;
        view.setLayoutParams(p);
    }


    public ColorTheme setCheckClickListener(View.OnClickListener checkClickListener) {
        this.checkClickListener = checkClickListener;
        return this;
    }

    public TableLayout getTableLayout() {
        return tableLayout;
    }

    public void reload() {
        // Redraws from the last load's inputs, so any reordering done to the rows list shows up.
        this.load(this.rows, this.items, this.originalItems);
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setExpand(int expandLevel) {
        this.expandLevel = expandLevel;
    }

    public void setRowClickListener(View.OnClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    public void setImgClickListener(View.OnClickListener imgClickListener) {
        this.imgClickListener = imgClickListener;
    }

    public ColorTheme setDragDrop(Boolean dragDrop) {
        this.dragDrop = dragDrop;
        return this;
    }

    public Boolean getDragDrop() {
        return dragDrop;
    }
}
