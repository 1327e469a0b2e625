/*
 * Shows a grid of menu tiles read from a data table at a path, "menu" by default, and opens the
 * target of a tapped tile. MenuAdapter builds one MenuItemView per row from its "ack" label and
 * "img" image id. The click listener reads the "cls" and "prm" fields of the same row to choose an
 * action. A static lock shared by every grid drops a click that arrives while another thread holds
 * it. The static colors are filled when the first item view is built, and later items reuse them.
 */
package app.entity.view;

import biz.taldarel.caferestoran.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.locks.ReentrantLock;

import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.SettingsView;

public class GridMenuView extends GridView {

    /**
     * Static, so it is shared by all grids; tryLock returns false only while a different thread
     * holds it, and such a click is dropped instead of blocking.
     */
    public static ReentrantLock clickLock = new ReentrantLock();
    public MenuAdapter adapter;
    /**
     * Zero means not yet chosen; the first MenuItemView built assigns them and later items keep
     * those values.
     */
    public static int textColor = 0, accentColor = 0;

    public class MenuAdapter extends DataTableAdapter {

        public MenuAdapter(Context context, String path) {
            super(context, path);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                ((LinearLayout) convertView).removeAllViews();
            }
            Bundle result = getData().rowAt(position);
            // A missing row still gets an empty LinearLayout, so the grid has a view for every
            // position.
            if (result == null) {
                return new LinearLayout(getContext());
            } else {
                // A missing "img" is passed as the string "0"; when the parsed image id is 0,
                // MenuItemView adds no icon.
                return new MenuItemView(getContext(), result.getString("ack"), AppUtils.parseInteger(result.getString("img", "0")));
            }
        }
    }

    public static class MenuItemView extends LinearLayout {

        public TextView label;

        public MenuItemView(Context context, String labelText, int imageRes) {
            super(context);
            int padding = AppUtils.dpToPx(getContext(), 3);

            // Prefers the highlight text color and falls back to the accent color when that is 0;
            // a non-zero result is kept for every later item.
            if (textColor == 0) {
                textColor = AppUtils.primaryDarkColor != 0 ? AppUtils.primaryDarkColor : AppUtils.primaryColor;
            }

            if (accentColor == 0) {
                accentColor = AppUtils.primaryLightColor;
            }
            LinearLayout centered = new LinearLayout(getContext());
            centered.setOrientation(HORIZONTAL);
            centered.setGravity(Gravity.CENTER_VERTICAL);
            // A fixed 28sp strip, so the icon and label are centred vertically whatever the label
            // length.
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.spToPx(getContext(), 28));
            centered.setLayoutParams(params);
            addView(centered);
            if (imageRes != 0) {
                ImageView icon = new ImageView(context);
                // This one drawable is shown as it is; every other icon is tinted with the label
                // color.
                if (imageRes == R.drawable.red_inverse_round) {
                    AppUtils.setImageRes(icon, imageRes);
                } else {
                    AppUtils.setTintedImage(icon, imageRes, textColor);
                }
                centered.addView(icon);
                // With padding at 3dp, the icon gets 6dp on the left and 3dp on the right.
                icon.setPadding(padding + padding, 0, padding, 0);
            }
            label = new TextView(getContext());
            label.setTextColor(textColor);
            label.setTextSize(18);
            label.setPadding(padding, 0, padding, 0);
            label.setText(labelText);
            AppUtils.setBackgroundRes(centered, R.drawable.accent_round);
            centered.addView(label);
        }
    }

    public GridMenuView(Context context) {
        this(context, "menu");
    }

    public GridMenuView(Context context, String path) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int margin = AppUtils.dpToPx(context, 7);
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
        // Columns are 137sp wide and AUTO_FIT decides how many fit, so the column count follows
        // the screen width; spacing is 3dp both ways.
        setColumnWidth(AppUtils.spToPx(context, 137));
        int padding = AppUtils.dpToPx(context, 3);
        setVerticalSpacing(padding);
        setHorizontalSpacing(padding);
        setNumColumns(AUTO_FIT);
        // The adapter is kept in a field so the click listener reads the same rows that were
        // rendered.
        setAdapter(adapter = new MenuAdapter(getContext(), path));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!clickLock.tryLock()) {
                    return;
                }
                try {
                    Bundle menuItem = adapter.getData().rowAt(position);
                    String target = menuItem.getString("cls");
                    // An empty or missing "cls" does nothing; "*" targets are special actions; a
                    // value starting with "http" opens as a URL; anything else is taken as a fully
                    // qualified Activity class name.
                    if (target == null || target.equals("")) {
                        // nothing to open
                    } else if (target.equals("*callFeedback")) {
                        SettingsView.showFeedback(view);
                    } else if (target.equals("*webApp")) {
                        AppUtils.ensureSession((BaseActivity) getContext());
                    } else if (target.startsWith("http")) {
                        AppUtils.openUrl((Activity) getContext(), target);
                    } else {
                        // An unknown class name throws ClassNotFoundException, which is caught
                        // below and shown as a toast.
                        Intent launchIntent = new Intent(getContext(), Class.forName(target));
                        launchIntent.putExtra("title", menuItem.getString("ack"));

                        String paramsValue = menuItem.getString("prm");
                        if (paramsValue != null && !paramsValue.equals("")) {
                            // "prm" holds "/"-separated items; "a=1/b=2" gives extras a="1" and
                            // b="2", while a lone "Orders" gives entityName="Orders". Only the
                            // text up to a second "=" is kept.
                            for (String pair : paramsValue.split("/")) {
                                String[] keyValue = pair.split("=");
                                if (keyValue.length > 1) {
                                    launchIntent.putExtra(keyValue[0], keyValue[1]);
                                } else {
                                    // One single param will be sent as entityName param
                                    launchIntent.putExtra("entityName", keyValue[0]);
                                }
                            }
                        }
                        getContext().startActivity(launchIntent);
                    }

                } catch (ClassNotFoundException e) {
                    AppUtils.showToast(getContext(), getContext().getString(R.string.error) + ": " + e.getMessage());
                } catch (Exception ex) {
                    AppUtils.showToast(getContext(), getContext().getString(R.string.error) + ": " + ex.getMessage());
                } finally {
                    try {
                        // The early return sits outside the try, so this finally runs only after
                        // tryLock succeeded; the holder check still guards unlock, which throws
                        // when the thread does not own the lock.
                        if (clickLock.isHeldByCurrentThread()) {
                            clickLock.unlock();
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }
}
