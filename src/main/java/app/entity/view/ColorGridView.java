/*
 * A grid of 40 fixed color swatches. An item click passes that entry, parsed to an int, to the
 * abstract onColorSelected. The palette is a static array filled by the first instance and shared
 * by all later ones. Each cell is a padded frame around a text view filled with its color, and
 * only the entry equal to selectedColor gets a white frame.
 */
package app.entity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;

public abstract class ColorGridView extends GridView {

    public static String[] colors;
    public int selectedColor;
    public int padding;

    public ColorGridView(Context context, int selectedColor) {

        super(context);
        this.selectedColor = selectedColor;
        padding = AppUtils.dpToPx(context, 1);

        setBackgroundColor(Color.GRAY);
        // Columns are 30sp wide and AUTO_FIT fits as many as the width allows, so the number of
        // rows follows the view width.
        setColumnWidth(AppUtils.spToPx(context, 30));
        setNumColumns(AUTO_FIT);

        if (colors == null) {
            colors = new String[] {
                    "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3",
                    "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
                    "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#9E9E9E",
                    "#607D8B", "#000000", "#B71C1C", "#880E4F", "#4A148C", "#311B92",
                    "#1A237E", "#0D47A1", "#01579B", "#006064", "#004D40", "#1B5E20",
                    "#33691E", "#827717", "#F57F17", "#FF6F00", "#E65100", "#BF360C",
                    "#3E2723", "#212121", "#546E7A", "#263238"
            };
        }

        setAdapter(new ColorAdapter());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The click position indexes colors directly, matching the adapter's order.
                onColorSelected(Color.parseColor(colors[position]));
            }
        });
    }

    public abstract void onColorSelected(int color);

    public class ColorAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setPadding(padding, padding, padding, padding);

            int backgroundColor = Color.parseColor(colors[position]);
            // The 1dp padding shows this color as a border: white for the swatch matching
            // selectedColor, gray elsewhere, the same as the grid background.
            linearLayout.setBackgroundColor(backgroundColor == selectedColor ?
                    Color.WHITE : Color.GRAY);

            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setBackgroundColor(backgroundColor);
            // Text and background share one color, so the hex label cannot be seen against its own
            // swatch.
            textView.setTextColor(backgroundColor);
            textView.setText(colors[position] + "\n" + colors[position]);
            linearLayout.addView(textView);
            return linearLayout;
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            return colors[position];
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; items are told apart by position only.
            return 0;
        }
    }

    /**
     * Returns the color given at construction, because clicks never update selectedColor.
     */
    public int getDefaultColor(){
        return selectedColor;
    }
}
