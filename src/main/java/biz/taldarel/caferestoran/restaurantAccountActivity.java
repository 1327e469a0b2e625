/*
 * Manages in-app purchases of order lines. onCreate binds this activity to the shared
 * InAppPurchaseManager and makes its billing dialog form the base entity. It then builds a screen
 * of status row, help link, buy button, available-lines counter and entity view, refreshes the
 * form and restores purchases. Tapping buy asks the manager for product details and always opens
 * the purchase dialog on the main thread. That dialog rebuilds table "dtBuy" from the products and
 * launches a purchase for the tapped row. afterFill updates the lines counter and, outside the US,
 * scans loaded rows in the background to decide whether the credit-card notice is shown.
 */
package biz.taldarel.caferestoran;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;

import app.entity.view.UiTask;
import app.entity.view.ColorTheme;
import app.entity.view.DataRows;
import app.entity.view.DataTableAdapter;
import app.entity.view.DateRanges;
import app.entity.view.FieldDef;
import app.entity.view.FieldValidator;
import app.entity.view.RecordForm;
import app.entity.view.ReportActivity;
import app.entity.view.TableRowView;
import app.entity.view.TitledRow;
import app.entity.view.FormBuilder;
import app.menu.MenuConfig;
import biz.taldarel.lib.ServerSync;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.BaseActivity;
import biz.taldarel.lib.SettingsView;

import java.util.List;

public class restaurantAccountActivity extends BaseActivity {
    /**
     * Set in onCreate and re-bound to this activity in onResume, so callbacks reach the current
     * instance.
     */
    public InAppPurchaseManager billing;
    /**
     * Created only in buildAvailableLinesView. afterFill writes to it, so buildScreen must run
     * before the first fill.
     */
    public TextView availableLinesView;
    public MenuItem renewItem;
    /**
     * Created in buildStatusRow. setRefreshing dereferences it, so it needs buildScreen
     * to have run first.
     */
    public TitledRow statusView;
    public MenuItem helpItem;
    /**
     * Volatile because the background scan in afterFill writes it while showPurchaseDialog reads
     * it on the main thread.
     */
    public volatile boolean showCardNotice = true;
    /**
     * The name of the data-store table that every purchase dialog clears and refills.
     */
    public final String purchaseTableName = "dtBuy";

    /**
     * Opens newListActivity for the "cafMonthlyUsage" form through
     * detailCustomerActivity.callIntent. It is reached from the hint in the purchase dialog.
     */
    public final void openMonthlyUsage() {
        Intent intent = new Intent(this, newListActivity.class);
        intent.putExtra("entityName", "cafMonthlyUsage");
        detailCustomerActivity.callIntent(this, intent);
    }

    /**
     * Builds a one-row table with a bold label on the left and a bold, right-aligned,
     * accent-coloured value on the right. The value view is stored so afterFill can set the line
     * count later.
     */
    public final View buildAvailableLinesView() {
        TableLayout availLinesLayout = AppUtils.createTableLayout(this, true);
        availLinesLayout.setBackgroundColor(Color.WHITE);
        AppUtils.setHeight(availLinesLayout, TableLayout.LayoutParams.WRAP_CONTENT);
        AppUtils.setWidth(availLinesLayout, TableLayout.LayoutParams.WRAP_CONTENT);
        int paddingSmall = AppUtils.dpToPx(this, 7);
        int paddingLarge = AppUtils.dpToPx(this, 10);
        TableRow availLines = new TableRow(this);
        availLines.setGravity(Gravity.CENTER_VERTICAL);
        availLinesLayout.addView(availLines);
        TextView lblAvailLines = ColorTheme.createTextView(this);
        ColorTheme.setViewWeight(lblAvailLines);
        lblAvailLines.setPadding(paddingLarge, paddingSmall, paddingSmall, paddingLarge);
        lblAvailLines.setTypeface(null, Typeface.BOLD);
        lblAvailLines.setText(R.string.available_order_lines);
        availLines.addView(lblAvailLines);

        availableLinesView = ColorTheme.createTextView(this);
        availableLinesView.setPadding(paddingLarge, paddingSmall, paddingSmall, paddingLarge);
        availableLinesView.setTypeface(null, Typeface.BOLD);
        availableLinesView.setGravity(Gravity.END);
        availableLinesView.setTextColor(AppUtils.primaryColor);
        availLines.addView(availableLinesView);
        return availLinesLayout;
    }

    public final View buildBuyButton() {
        LinearLayout buyView = AppUtils.createHorizontalLayout(this);
        AppUtils.setMargins(buyView, 0, 0, AppUtils.dpToPx(this, 10), 0);
        buyView.setGravity(Gravity.CENTER);

        int paddingSize = AppUtils.dpToPx(restaurantAccountActivity.this, 8);
        buyView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The products callback may arrive on any thread, and the dialog creates views.
                // The looper check below runs it directly on the main thread and otherwise posts
                // it to a main-looper Handler.
                billing.queryProductsWhenReady(new InAppPurchaseManager.ProductsCallback() {
                    @Override
                    public void onProductsLoaded(final List productDetailsList) {
                        if (Looper.myLooper() == Looper.getMainLooper())
                            showPurchaseDialog(productDetailsList);
                        else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showPurchaseDialog(productDetailsList);

                                }
                            });
                        }
                    }
                });
            }
        });
        TextView buyText = AppUtils.createTextView(restaurantAccountActivity.this);
        buyText.setText(R.string.buy);
        buyText.setGravity(Gravity.CENTER);
        buyText.setPadding(paddingSize, 0, paddingSize,0);
        buyText.setTextColor(Color.WHITE);
        buyText.setTextSize(16);
        AppUtils.setWidth(buyView, LinearLayout.LayoutParams.WRAP_CONTENT);
        buyView.addView(buyText);
        AppUtils.setBackgroundRes(buyView, R.drawable.continueview);
        LinearLayout buyLayout = new LinearLayout(this);
        buyLayout.setGravity(Gravity.CENTER);
        buyLayout.setPadding(0, 0, 0, 0);
        AppUtils.setHeight(buyLayout, LinearLayout.LayoutParams.WRAP_CONTENT);
        AppUtils.setWidth(buyLayout, LinearLayout.LayoutParams.MATCH_PARENT);
        buyLayout.addView(buyView);
        return buyLayout;
    }

    /**
     * The link opens the same help URL as the help menu item and the dialog's help icon, through
     * openRenewDialog.
     */
    public final View buildHelpLink() {
        int paddingSmall = AppUtils.dpToPx(restaurantAccountActivity.this, 7);
        int paddingLarge = AppUtils.dpToPx(restaurantAccountActivity.this, 8);
        TextView helpLink = AppUtils.createTextView(restaurantAccountActivity.this);
        helpLink.setGravity(Gravity.CENTER);
        helpLink.setPadding(paddingLarge, paddingSmall, paddingSmall, paddingLarge);
        helpLink.setText(R.string.if_you_need_help_tap_here_for_more_information);
        AppUtils.setBackgroundRes(helpLink, R.drawable.white_presset);
        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRenewDialog();
            }
        });
        return helpLink;
    }

    /**
     * Any paddingSmall value below zero, such as -1, leaves the background's own padding in place.
     * Otherwise horizontal padding is paddingSmall and vertical padding is paddingSmaller.
     */
    public final ImageView buildIconButton(int imageRes, int paddingSmall, int paddingSmaller) {
        ImageView imgButton = ColorTheme.createImageView(restaurantAccountActivity.this, R.drawable.transparent_presset);
        imgButton.setImageResource(imageRes);
        if (paddingSmall > -1)
            imgButton.setPadding(paddingSmall, paddingSmaller, paddingSmall, paddingSmaller);
        return imgButton;
    }

    /**
     * Registers the new view as the base entity's validator, so setBaseEntity must already have
     * run. onCreate keeps that order.
     */
    public final FieldValidator buildEntityView() {
        FieldValidator entityView = new FieldValidator(restaurantAccountActivity.this);
        getBaseEntity().setValidator(entityView);
        AppUtils.setBackgroundRes(entityView, R.drawable.border_top_bottom);
        return entityView;
    }

    /**
     * The row starts hidden and becomes visible only after setRefreshing reports a
     * disconnect. Its action view opens the second FAQ topic.
     */
    public final View buildStatusRow() {
        statusView = new TitledRow(this);
        statusView.label.setText(R.string.status);
        statusView.container.setVisibility(View.GONE);
        statusView.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(restaurantAccountActivity.this, MenuConfig.getFaqUrlTopicTwo(restaurantAccountActivity.this));
            }
        });
        return statusView.container;
    }

    /**
     * The order of the addView calls below fixes the top-to-bottom layout: status, help link, buy
     * button, line count, entity view.
     */
    public final void buildScreen() {
        enableHomeButton();
        setTitle(ServerSync.getProjectAck());
        ViewGroup root = AppUtils.createCoordinatorLayout(this);
        TableLayout mainLayout = AppUtils.createTableLayout(this, true);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.addView(buildStatusRow());
        mainLayout.addView(buildHelpLink());
        mainLayout.addView(buildBuyButton());
        mainLayout.addView(buildAvailableLinesView());
        mainLayout.addView(buildEntityView());
        root.addView(mainLayout);
        setContentView(root);
    }


    /**
     * A disconnect makes the row visible, and a later connect only changes its text. Once shown,
     * the row stays visible for the life of the screen.
     */
    public void setRefreshing(boolean connected) {
        if (!connected)
            statusView.container.setVisibility(View.VISIBLE);
        statusView.setValue(getString(connected ? R.string.connected_to_play_store : R.string.disconnected_to_play_store));
    }

    public void showPurchaseDialog(final List productDetailsDetailsList) {
        // The early return on null or empty input guarantees that the get(0) calls further down
        // always find an element.
        if (productDetailsDetailsList == null || productDetailsDetailsList.size() == 0) {
            AppUtils.showToastRes(this, R.string.no_purchasable_items_found);
            return;
        }
        try {
            ScrollView scrollLayout = new ScrollView(restaurantAccountActivity.this);

            final AlertDialog dialog = new AlertDialog.Builder(restaurantAccountActivity.this)
                    .setView(scrollLayout)
                    .create();


            // Clearing before getOrCreateTable keeps rows from an earlier dialog from piling up.
            // Each dialog holds exactly the current product list.
            ServerSync.getDataStore().clearTable(purchaseTableName);
            DataRows detailRows = ServerSync.getDataStore().getOrCreateTable(purchaseTableName);
            detailRows.addColumnNames(new String[]{"productId", "title", "price"});
            for (ProductDetails productDetails : (List<ProductDetails>) productDetailsDetailsList) {
                String itemName = productDetails.getTitle();
                // The getTitle() string is cut at its first "(" and trimmed. For example, "Abc (X)"
                // becomes "Abc", and a string without "(" is kept whole.
                if (productDetails.getTitle().contains("("))
                    itemName = productDetails.getTitle().substring(0, productDetails.getTitle().indexOf("(")).trim();
                detailRows.addRowValues(new String[]{
                        productDetails.getProductId(),
                        itemName,
                        productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice()
                });
            }
            // Describes the three dtBuy columns for PurchaseRowAdapter, which reads the form's
            // columns and data to build each row.
            RecordForm detailEntity = new RecordForm(purchaseTableName)
                    .addField(new FieldDef("productId").setHidden(true))
                    .addField(new FieldDef("title").setRightAligned(true).setMultiline(true))
                    .addField(new FieldDef("price").setGravity(Gravity.END).setRightAligned(true));

            final ListView listView = new ListView(restaurantAccountActivity.this);
            AppUtils.setWidth(listView, LinearLayout.LayoutParams.MATCH_PARENT);
            AppUtils.setBackgroundRes(listView, R.drawable.border_top_bottom);
            DataTableAdapter adapter = new PurchaseRowAdapter(restaurantAccountActivity.this, detailEntity);
            listView.setAdapter(adapter);
            // The list sits inside a ScrollView, so its height is set to the sum of the measured
            // rows plus one divider per row. For example, three 60px rows with a 2px divider give
            // 180 + 6 = 186px.
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                totalHeight += AppUtils.measureListItemHeight(listView, i);
            }
            AppUtils.setHeight(listView, totalHeight + (adapter.getCount() * listView.getDividerHeight()));

            // Rows were added in list order, so the clicked position indexes the same
            // ProductDetails. The dialog is dismissed before the bounds-checked purchase launch.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    dialog.dismiss();
                    if (i > -1 && i < productDetailsDetailsList.size())
                        billing.launchPurchaseWhenReady((ProductDetails) productDetailsDetailsList.get(i));
                }
            });

            TableLayout container = AppUtils.createDefaultTableLayout(restaurantAccountActivity.this);
            container.setBackgroundColor(Color.WHITE);
            scrollLayout.addView(container);

            TableRow purchaseHeader = FormBuilder.buildRow(restaurantAccountActivity.this, true);
            purchaseHeader.setBackgroundColor(AppUtils.primaryColor);
            container.addView(purchaseHeader);

            TextView purchaseText = ColorTheme.createTextView(restaurantAccountActivity.this);
            purchaseText.setText(R.string.buy);
            purchaseText.setTextColor(Color.WHITE);
            ColorTheme.setViewWeight(purchaseText);
            purchaseHeader.addView(purchaseText);

            int paddingSmall = AppUtils.dpToPx(restaurantAccountActivity.this, 7);
            int paddingSmaller = AppUtils.dpToPx(restaurantAccountActivity.this, 5);

            ImageView imgButton = buildIconButton(R.drawable.ic_help_white, paddingSmall, paddingSmaller);
            purchaseHeader.addView(imgButton);
            imgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRenewDialog();
                }
            });
            imgButton = buildIconButton(R.drawable.ic_close_white, paddingSmall, paddingSmaller);
            purchaseHeader.addView(imgButton);
            imgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            TextView helpLink = buildHintView(container, R.string.your_monthly_usage_can_help_you_make_up_your_mind_tap_to_see, paddingSmall, paddingSmaller);
            AppUtils.setMargins(helpLink, paddingSmall, paddingSmaller, paddingSmall, paddingSmaller);
            helpLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMonthlyUsage();
                }
            });

            // Reflects whatever value afterFill's background scan has set by the time this dialog
            // is built.
            if (showCardNotice) {
                TextView availText = AppUtils.createTextView(restaurantAccountActivity.this);
                availText.setPadding(paddingSmall, 0, paddingSmall, paddingSmaller);
                availText.setGravity(Gravity.CENTER);
                availText.setText(R.string.your_credit_card_may_need_to_be_available_for_international_use);
                container.addView(availText);
            }
            TextView currencyText = AppUtils.createTextView(restaurantAccountActivity.this);
            currencyText.setPadding(paddingSmall, 0, paddingSmall, paddingSmaller);
            currencyText.setGravity(Gravity.CENTER);
            // The currency line is taken from the first product's getPriceCurrencyCode() value only.
            currencyText.setText(getString(R.string.currency) + " : " + ((ProductDetails) productDetailsDetailsList.get(0)).getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            container.addView(currencyText);

            container.addView(listView);

            TextView descriptionField = AppUtils.createTextView(restaurantAccountActivity.this);
            descriptionField.setPadding(paddingSmall, paddingSmaller, paddingSmall, paddingSmaller);
            descriptionField.setGravity(Gravity.CENTER);
            // The description comes only from the first product's getDescription() value, with newlines turned
            // into spaces so it reads as one paragraph.
            descriptionField.setText(((ProductDetails) productDetailsDetailsList.get(0)).getDescription().replace("\n", " "));
            container.addView(descriptionField);
            helpLink = buildHintView(container, R.string.write_to_us, paddingSmall, paddingSmaller);
            helpLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsView.showFeedback(v);
                }
            });
            dialog.show();
        } catch (Exception ex) {
            AppUtils.showToast(restaurantAccountActivity.this, getString(R.string.an_unexpected_error_has_occurred_please_try_again_later) + "\nError: " + ex.getMessage());
        }
    }

    @Override
    public void refreshEntity(RecordForm ownerEntity) {
        // Stamps "refTime" with the current date and time before the base refresh. Every refresh,
        // whether from onCreate or the renew item, therefore carries a fresh value.
        ownerEntity.setMultiColumnValue("refTime", DateRanges.nowDateTime());
        super.refreshEntity(ownerEntity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setActivity returns the manager, which lets the binding and the assignment happen in one
        // statement.
        billing = InAppPurchaseManager.getInstance(getApplication()).setActivity(this);
        RecordForm billingDialog = billing.getBillingDialog();

        setBaseEntity(billingDialog);

        // The prefix set here is the URL that openRenewDialog opens, built with the current
        // language.
        billingDialog.setSearchText(adapterRestaurantAccount.class.getName())
                .setPrefix("https://vendor.example/help/in-app/?l=" + getLanguage());

        // The screen must exist before refreshEntity, because the fill that follows writes to
        // availableLinesView and the validator set in buildEntityView.
        buildScreen();

        refreshEntity(billingDialog);

        billing.restorePurchases();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        helpItem = menu.add(R.string.help);
        helpItem.setIcon(R.drawable.ic_help_white);
        helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        renewItem = menu.add(R.string.renew);
        renewItem.setIcon(R.drawable.ic_autorenew_white);
        renewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Renew reruns refreshEntity, which sets a new "refTime" and reloads the billing form.
        if (item == renewItem) {
            refreshEntity(getBaseEntity());
            return true;
        } else if (item == helpItem) {
            openRenewDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void openRenewDialog() {
        AppUtils.openUrl(this, getBaseEntity().getPrefix());
    }

    @Override
    public void onResume() {
        billing.setActivity(this);
        super.onResume();
    }

    @Override
    public void afterFill(RecordForm ownerEntity) {
        super.afterFill(ownerEntity);
        // Shows the "masInAppLines" scalar formatted with zero decimal places.
        availableLinesView.setText(AppUtils.formatDecimalString(ServerSync.getScalarString("masInAppLines"), 0));
        // For the US the notice is switched off directly and no background scan is started.
        if (ServerSync.getCountryCode().equals("US")) {
            showCardNotice = false;
            return;
        }
        new UiTask(this) {
            @Override
            public void runInBackground() {
                super.runInBackground();
                // Results load on the background thread. An empty or missing result leaves
                // showCardNotice unchanged.
                DataRows resultRows = restaurantAccountActivity.this.getBaseEntity().loadResult();
                if (resultRows == null || resultRows.size() == 0)
                    return;
                // a verified, purchased, non-free and non-DRM row hides the card notice
                for (Bundle row : resultRows.getRows()) {
                    // For example, a row with drm "0", free "0", verify "1" and purchaseState "1"
                    // passes every test below and stops the loop.
                    boolean drm = (AppUtils.parseInteger(row.getString("drm", "")) != 0);
                    boolean isFree = (AppUtils.parseInteger(row.getString("free", "")) == 1);
                    int verify = AppUtils.parseInteger(row.getString("verify", ""));
                    int isPurchased = AppUtils.parseInteger(row.getString("purchaseState", ""));
                    if (!drm && !isFree && verify == 1 && isPurchased == 1) {
                        showCardNotice = false;
                        break;
                    }
                }
            }
        }.execute();
    }

    /**
     * Wraps the styled white-text hint in a LinearLayout, appends that to the container and
     * returns the TextView so the caller can attach its own click action.
     */
    public final TextView buildHintView(TableLayout container, int captionRes, int paddingSmall, int paddingSmaller) {
        TextView helpLink = AppUtils.createTextView(restaurantAccountActivity.this);
        AppUtils.setBackgroundRes(helpLink, R.drawable.howtostartview);
        helpLink.setPadding(paddingSmall, paddingSmaller, paddingSmall, paddingSmaller);
        helpLink.setGravity(Gravity.CENTER);
        helpLink.setTextColor(Color.WHITE);
        AppUtils.setMargins(helpLink, paddingSmall, 0, paddingSmall, paddingSmall);
        helpLink.setText(captionRes);
        ViewGroup linkLayout = new LinearLayout(restaurantAccountActivity.this);
        linkLayout.addView(helpLink);
        container.addView(linkLayout);
        return helpLink;
    }

    /**
     * Builds each row with TableRowView from the form's columns, then restyles the first two cells
     * of the inner table's first row. It relies on the view shape shown here: TableLayout child 0,
     * then TableRow child 0, holding at least two TextViews.
     */
    public static class PurchaseRowAdapter extends ReportActivity {

        public PurchaseRowAdapter(Context context, RecordForm entity) {
            super(context, entity);
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Bundle rowData = getData().rowAt(i);
            TableRowView rv = new TableRowView(getContext(), rowData, getCols());
            TableLayout tableLayout = (TableLayout) rv.getChildAt(0);
            TableRow tableRow = (TableRow) tableLayout.getChildAt(0);
            TextView cv = (TextView) tableRow.getChildAt(0);
            cv.setTextColor(AppUtils.primaryDarkColor);
            // The first cell is overwritten with a bullet and the row's "title" value. The
            // "productId" column, which comes first in the form, is therefore never shown as such.
            cv.setText("\u25aa " + rowData.getString("title", ""));
            cv = (TextView) tableRow.getChildAt(1);
            cv.setTextColor(AppUtils.primaryDarkColor);
            int paddingSize = AppUtils.dpToPx(getContext(), 6);
            TextView tv;
            tv = (TextView) tableRow.getChildAt(0);
            tv.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            tv = (TextView) tableRow.getChildAt(1);
            tv.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            rv.setPadding(0, 0, 0, 0);
            tv = (TextView) tableRow.getChildAt(0);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv = (TextView) tableRow.getChildAt(1);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // Both cells get the same height of 25sp converted to pixels, which keeps the rows
            // even. showPurchaseDialog measures these heights when it sizes the list.
            int height = AppUtils.spToPx(getContext(), 25);
            AppUtils.setHeight(tableRow.getChildAt(0), height);
            AppUtils.setHeight(tableRow.getChildAt(1), height);
            return rv;
        }
    }
}
