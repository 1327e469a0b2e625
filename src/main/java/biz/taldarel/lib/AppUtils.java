/*
 * Static Android helper toolkit. It builds styled views, converts dp and pt sizes to pixels,
 * parses and formats numbers, stores preferences per user, and launches system intents for mail,
 * SMS, dialing, browsing, contacts and messaging. The view builders read shared static styling
 * fields such as primaryColor, inputTextColor and defaultTextColor. Those fields need to be
 * assigned before any view is created, or they stay at 0, which is fully transparent. The number
 * helpers share defaultDecimals, the cached usesCommaDecimal flag and the decimalSeparator that
 * formatDecimal rewrites. Preference keys are scoped per role and user through getPrefPrefix, and
 * the input dialog keeps its AlertDialog in currentDialog so its buttons can dismiss it.
 */
package biz.taldarel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.Size;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.view.ViewCompat;

import app.entity.view.ColorTheme;
import app.entity.view.DataTableAdapter;
import app.entity.view.DateRanges;
import app.entity.view.FieldDef;
import ui.ResIds;
import app.entity.view.StringResources;
import app.entity.view.FormBuilder;

import androidx.core.content.res.ResourcesCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Abstract and made up only of static members, so it cannot be instantiated directly and every
 * helper is reached through the class name; many methods are thin aliases that forward to another
 * helper unchanged.
 */
public abstract class AppUtils {

    public static String userTag;
    /**
     * Boxed so that null can mean "not computed yet"; usesCommaDecimal() fills it on its first
     * call and returns the cached value afterwards.
     */
    public static Boolean usesCommaDecimal;
    /**
     * Filled by getWindowSize on API 30 and later and then returned for every later call, whatever
     * activity is passed, so the size measured first is kept until the field is set back to null.
     */
    public static Size cachedWindowSize;
    public static String appVersion;
    /**
     * Written by showInputDialog just before the dialog is shown and read by that dialog's buttons
     * through getCurrentDialog; each new input dialog overwrites it.
     */
    public static AlertDialog currentDialog;

    /**
     * Styling values shared by the view builders; these ints are 0 until assigned, and the
     * builders apply them as they are, so a color left at 0 draws fully transparent.
     */
    public static int fontSize;
    public static int primaryColor;
    public static int accentColor;
    public static int primaryDarkColor;
    public static int signInImageRes;
    public static int inputTextColor;
    public static int defaultTextColor;
    public static int headerImageRes;
    public static int dayFirstDateFormat;
    public static int minTouchSize;
    public static int primaryLightColor;
    public static int versionLabelBackColor;

    public static String lastMessage = "";
    public static String lastTitle = "";
    public static String fallbackName = null;
    public static String sessionTag = "";


    /**
     * Emoji prefixes for text labels; createActionButtons puts checkMarkIcon and crossMarkIcon in
     * front of its two button captions.
     */
    public static String
            checkMarkIcon = "✔",
            crossMarkIcon = "❌",
            printerIcon = "\uD83D\uDDA8",
            arrowIcon = "➡",
            refreshIcon = "\uD83D\uDD04",
            restroomIcon = "\uD83D\uDEB9",
            hourglassIcon = "\u23F3",
            phoneIcon = "\uD83D\uDCDE",
            documentIcon = "\uD83D\uDCC4",
            warningIcon = "\u26A0\uFE0F",
            cameraIcon = "\uD83D\uDCF7",
            envelopeIcon = "\u2709\uFE0F",
            deleteIcon = "\uD83D\uDDD1",
            shareIcon = "\uD83D\uDCE4",
            convertIcon = "\uD83D\uDD01",
            noteIcon = "\uD83D\uDCDD"
    ;


    /**
     * Memo tables for dpToPx and ptToPx, keyed only by the requested size; the pixel value
     * computed with the first context's display metrics is reused for every later context.
     */
    public static SparseIntArray dipCache = new SparseIntArray();
    public static SparseIntArray ptCache = new SparseIntArray();

    /**
     * Overwritten by formatDecimal whenever it runs with checkLanguage true, taking the separator
     * of the formatter that call chose.
     */
    public static char decimalSeparator = '.';
    /**
     * defaultDecimals feeds roundDefault, formatTrimmedDefault and formatFixedDefault, so changing
     * it changes all three at once.
     */
    public static int defaultDecimals = 2;
    public static int extraDecimals = 3;
    public static int minDecimals = 2;


    /**
     * Builds fresh symbols for the default locale on every call and returns the separator as a
     * one-character string; it neither reads nor updates the decimalSeparator field.
     */
    public static String getDecimalSeparator() {
        return "" + (new DecimalFormatSymbols().getDecimalSeparator());
    }

    /**
     * On API 30 and later the width comes from getWindowSize, which already subtracts navigation
     * bar and cutout insets; older versions return DisplayMetrics.widthPixels, and this method
     * subtracts nothing from it.
     */
    public static int getScreenWidth(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            Size size = getWindowSize(activity);
            assert size != null;
            return size.getWidth();
        } else {
            return getDisplayMetrics(activity).widthPixels;
        }

    }

    /**
     * Same version split as getScreenWidth, returning the height instead.
     */
    public static int getScreenHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            Size size = getWindowSize(activity);
            assert size != null;
            return size.getHeight();
        } else {
            return getDisplayMetrics(activity).heightPixels;
        }
    }

    public static Size getWindowSize(Activity activity) {
        // Once a size is cached it is returned without touching the activity, so later calls do
        // not react to rotation or window resizing.
        if (cachedWindowSize != null) {
            return cachedWindowSize;
        }

        // Below API 30 nothing is cached and the method returns null; getScreenWidth and
        // getScreenHeight only call it on API 30 and later.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();

            // getInsetsIgnoringVisibility counts the navigation bars and display cutout even while
            // they are hidden, so the result does not change when system bars are toggled.
            Insets insets = metrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(
                            WindowInsets.Type.navigationBars()
                                    | WindowInsets.Type.displayCutout()
                    );

            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;

            android.graphics.Rect windowBounds = metrics.getBounds();

            // Worked example: window bounds of 1080 by 2400, a 126 pixel bottom navigation inset
            // and an 80 pixel top cutout give a size of 1080 by 2194.
            cachedWindowSize = new Size(
                    windowBounds.width() - insetsWidth,
                    windowBounds.height() - insetsHeight
            );

            return cachedWindowSize;
        }

        return null;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Only for use if API >= 30 cannot be used
        return context.getResources().getDisplayMetrics();
    }


    /**
     * Activity.getPreferences opens a file private to that activity's class, so values saved from
     * one activity are not seen from another.
     */
    public static String getPrefString(Activity activity, String key, String defaultValue) {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        // Lookup order is the key with the role and user prefix from getPrefPrefix first, then the
        // bare key, then defaultValue; the inner bare-key lookup is evaluated on every call
        // because it is the outer call's default argument.
        String value = pref.getString(getPrefPrefix() + key, pref.getString(key, defaultValue));
        assert value != null;
        return value;
    }

    public static String readPreference(Activity activity, String key, String defaultValue) {
        return getPrefString(activity, key, defaultValue);
    }

    /**
     * Activities go through ContextCompat.getDrawable, and any other context goes through
     * ResourcesCompat with that context's theme; tintDrawable checks the result for null before
     * tinting.
     */
    public static Drawable loadDrawable(Context context, int resId) {
        if (context instanceof Activity) {
            return androidx.core.content.ContextCompat.getDrawable(((Activity) context), resId);
        } else {
            // fallback
            return ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
        }
    }

    /**
     * Turns every comma into a dot, so "3,75" becomes "3.75"; null and empty strings come back
     * unchanged.
     */
    public static String normalizeDecimal(String value) {
        return value == null || value.isEmpty() ? value : value.replace(",", ".");
    }

    /**
     * SRC_IN keeps the drawable's alpha shape and replaces its colors with the given color, which
     * turns a monochrome icon into one solid tint.
     */
    public static Drawable tintDrawable(Context context, int resId, int color) {
        Drawable drawable = loadDrawable(context, resId);
        if (drawable != null) {
            // API 29 and later take a BlendModeColorFilter; earlier versions use the PorterDuff
            // overload with the same SRC_IN mode.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                drawable.setColorFilter(new BlendModeColorFilter(
                        color, BlendMode.SRC_IN));
            } else {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        return drawable;
    }


    /**
     * Null, empty and "*"-prefixed values pass through untouched; every other value is wrapped in
     * DateRanges, and the result of its format() is returned.
     */
    public static String formatDisplayNumber(String value) {
        return (value == null || value.isEmpty() || value.startsWith("*")) ? value
                : new DateRanges(value).format();
    }


    /**
     * The context is cast directly, so a non-null context that is not a BaseActivity throws
     * ClassCastException; only a null context yields 0.
     */
    public static int getFontSize(Context context) {
        BaseActivity baseActivity = (BaseActivity) context;
        return baseActivity == null ? 0 : baseActivity.getFontSize();
    }

    /**
     * Asks the adapter for a fresh item view without a recycled one and measures it with
     * UNSPECIFIED specs, so the result is the height the item wants when nothing constrains it;
     * each call costs one getView.
     */
    public static int measureListItemHeight(ListView listView, int pos) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = listView.getAdapter().getView(pos, null, listView);
        listItem.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
        return listItem.getMeasuredHeight();
    }

    public static int getRowHeight(ListView listView, int pos) {
        return measureListItemHeight(listView, pos);
    }

    /**
     * A digits value of 0 or less rounds to a whole number; Math.round rounds halves upward, so
     * roundTo(-2.5, 0) is -2.
     */
    public static double roundTo(double value, int digits) {
        if (digits <= 0) {
            return Math.round(value);
        }

        // The multiplier is 10 to the power of digits: roundTo(3.14159, 2) multiplies by 100 to
        // get 314.159, rounds that to 314 and divides back to 3.14.
        int decimalMultiplier = 1;
        for (int i = 0; i < digits; i++) {
            decimalMultiplier *= 10;
        }

        return (double) Math.round(value * decimalMultiplier) / decimalMultiplier;
    }


    /**
     * The HTML goes in twice, converted to Spanned text for EXTRA_TEXT and raw for
     * EXTRA_HTML_TEXT, so receiving apps get both forms; any failure, such as no matching app, is
     * shown as a toast with the exception message.
     */
    public static void sendEmail(Context context, String receiver, String subject, String html) {
        try {
            Spanned message;
            // The flags overload of Html.fromHtml exists from API 24; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                message = Html.fromHtml(html, 0);
            } else {
                //noinspection deprecation
                message = Html.fromHtml(html);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:"));
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{receiver});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
            // Wrapping the intent in a chooser titled with StringResources.emailChooser makes the
            // user pick an app each time.
            context.startActivity(Intent.createChooser(intent,
                    context.getString(StringResources.emailChooser)));

        } catch (Exception e) {
            showToast(context, e.getMessage());
        }
    }

    /**
     * Computed once: the flag is true when the default-locale NumberFormat formats the integer 1
     * as anything other than "1"; the result is then cached in the static Boolean of the same
     * name.
     */
    public static Boolean usesCommaDecimal() {
        if (usesCommaDecimal == null) {
            usesCommaDecimal = !((DecimalFormat) NumberFormat.getInstance()).format(1L).equals("1");
        }
        return usesCommaDecimal;
    }

    /**
     * Uses setBackground from API 16 and the deprecated setBackgroundDrawable before that;
     * setBackgroundRes relies on this.
     */
    public static void setBackgroundCompat(View v, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(drawable);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Returns a fixed package string when the context is null or getPackageName throws;
     * getAppName, getPlayStoreUrl and getAppVersion all go through here.
     */
    public static String getAppPackage(Context context) {
        try {
            return context != null ? context.getPackageName()
                    : "com.example.pos";
        } catch (Exception e) {
            return "com.example.pos";
        }
    }

    public static String getAppName(Context context) {
        return getAppPackage(context);
    }

    /**
     * Counterpart to getPrefString: it writes under the prefixed key, which getPrefString checks
     * before the bare key.
     */
    public static void savePrefWithPrefix(Activity activity, String key, String value) {
        savePreference(activity, getPrefPrefix() + key, value);
    }

    /**
     * Replaces the view's background with an unfilled rectangle outlined by a 5-pixel stroke,
     * because STROKE style paints only the edge.
     */
    public static void setBorder(View v, int color) {

        ShapeDrawable rectShapeDrawable = new ShapeDrawable();
        RectShape rectShape = new RectShape();
        rectShapeDrawable.setShape(rectShape);
        rectShapeDrawable.getPaint().setColor(color);
        rectShapeDrawable.getPaint().setStrokeWidth(5f);
        rectShapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(rectShapeDrawable);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(rectShapeDrawable);
        }
    }


    /**
     * Reads the string stored under the field's name and returns "" when it is missing or empty.
     * "Decimal" fields are parsed and reformatted with the count from getDecimalPlaces, so
     * "1234,5" with 2 places becomes 1234.5 and then "1,234.50" when the chosen formatter uses US
     * symbols.
     */
    public static String getFieldValue(FieldDef field, Bundle bundle) {
        String value = bundle.getString(field.getName());
        if (value != null && !value.isEmpty()) {
            if (field.getType().equals("Decimal")) {
                value = formatDecimal(parseNumber(value), getDecimalPlaces(field), true);
            }
        } else {
            value = "";
        }
        return value;
    }

    // UI METHODS----------------------------------------------------

    public static void setRowSpan(View v, int colSpan) {

        // Works only when the view already carries TableRow.LayoutParams: null params return
        // early, and other param types fail the cast and are dropped by the empty catch.
        try {
            TableRow.LayoutParams params = (TableRow.LayoutParams) v.getLayoutParams();
            if (params == null) {
                return;
            }
            params.span = colSpan;
            v.setLayoutParams(params);
        } catch (Exception ignored) {
        }

    }

    /**
     * Turns off the cursor and both kinds of focus, so the user cannot type, while text set from
     * code still shows; createInputField uses this to build read-only fields.
     */
    public static void setEditable(EditText editText, boolean editable) {
        editText.setCursorVisible(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setFocusable(editable);
    }

    /**
     * The existing params object keeps its type and only its height changes; when the view has
     * none yet, plain WRAP_CONTENT params are created first. Values are in pixels.
     */
    public static void setHeight(View v, int height) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        params.height = height;
        v.setLayoutParams(params);
    }

    public static void hideKeyboard(final Activity activity, int flags) {
        // Check if no view has focus:
        try {
            // When nothing has focus, a new View stands in so there is always a view to ask for a
            // window token; the flags go straight to hideSoftInputFromWindow, and every exception
            // is swallowed.
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            InputMethodManager inputManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            assert inputManager != null;
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), flags);
        } catch (Exception ignored) {
        }
    }

    /**
     * generateViewId hands out an id not yet used in this process; ViewCompat supplies the same
     * service before API 17.
     */
    public static void assignViewId(View v) {
        if (Build.VERSION.SDK_INT >= 17) {
            v.setId(View.generateViewId());
        } else {
            v.setId(ViewCompat.generateViewId());
        }
    }

    /**
     * A horizontal LinearLayout whose height is set to 8pt converted to pixels, keeping the
     * MATCH_PARENT width that createLinearLayout gave it.
     */
    public static LinearLayout createRowLayout(Context context) {
        LinearLayout row = createHorizontalLayout(context);
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        params.height = ptToPx(context, 8);
        row.setLayoutParams(params);
        return row;
    }

    /**
     * Returns the same 8pt row as createRowLayout.
     */
    public static LinearLayout newSpacer(Context context) {
        return createRowLayout(context);
    }

    /**
     * Gives the checkbox full-width LinearLayout params, so it expects a LinearLayout parent.
     */
    public static CheckBox createCheckBox(Context context) {
        CheckBox checkBox = new CheckBox(context);
        setFullWidth(checkBox);
        return checkBox;
    }


    /**
     * Fills its parent and gets a generated id through assignViewId before it is returned.
     */
    public static CoordinatorLayout createCoordinatorLayout(Context context) {

        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context);
        assignViewId(coordinatorLayout);
        ViewGroup.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        coordinatorLayout.setLayoutParams(params);
        return coordinatorLayout;
    }

    public static CoordinatorLayout newCoordinatorLayout(Context context) {
        return createCoordinatorLayout(context);
    }

    /**
     * A rectangle drawable with rounded corners, a solid fill and an outline; strokeWidthPx is
     * passed to setStroke as given.
     */
    public static GradientDrawable createRoundedDrawable(
            float radiusDp,
            int fillColor,
            int strokeColor,
            int strokeWidthPx
    ) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radiusDp);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidthPx, strokeColor);
        return drawable;
    }

    /**
     * Existing params are cast to LinearLayout.LayoutParams, so the view must already carry that
     * type or none; in the none case WRAP_CONTENT LinearLayout params are created, and other types
     * throw ClassCastException. Margins are in pixels.
     */
    public static void setMargins(View v, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
        }
        ((LinearLayout.LayoutParams) params).setMargins(
                (int) left,
                (int) top,
                (int) right,
                (int) bottom
        );
        v.setLayoutParams(params);
    }

    /**
     * Applies 5dp padding, inputTextColor and the inputBackground drawable but sets no layout
     * params, so the parent's defaults apply when the view is added.
     */
    public static EditText createEditText(Context context) {

        EditText editText = new EditText(context);
        int padding = dpToPx(context, 5);
        editText.setPadding(padding, padding, padding, padding);
        editText.setTextColor(inputTextColor);

        setBackgroundRes(
                editText,
                ResIds.inputBackground
        );
        return editText;
    }

    public static EditText newEditText(Context context) {
        return createEditText(context);
    }

    /**
     * Replaces the whole filter array, so any filters set earlier are dropped; maxLength counts
     * characters.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(fArray);
    }

    /**
     * The start flag goes to createFab as leftSide, and the platform's add icon is set as the
     * image.
     */
    public static FloatingActionButton newFab(Context context, final boolean start) {
        FloatingActionButton fab = createFab(context, start);
        fab.setImageResource(android.R.drawable.ic_input_add);
        return fab;
    }

    public static FloatingActionButton createDefaultFab(Context context) {
        return createFab(context, false);
    }


    /**
     * The CoordinatorLayout params pin the button bottom-start or bottom-end, so it has to be
     * added to a CoordinatorLayout; it gets a 30dp margin on both sides and the bottom, no top
     * margin, and a white ripple.
     */
    public static FloatingActionButton createFab(Context context, final boolean leftSide) {
        FloatingActionButton wr = new FloatingActionButton(context);

        CoordinatorLayout.LayoutParams params = leftSide ? createBottomStartParams() : createBottomEndParams();
        int marginVert = dpToPx(context, 30);
        params.setMargins(marginVert, 0,
                marginVert, marginVert);
        wr.setLayoutParams(params);
        wr.setRippleColor(Color.WHITE);
        return wr;
    }

    /**
     * WRAP_CONTENT CoordinatorLayout params with bottom-end gravity; createHintView and createFab
     * reuse them.
     */
    public static CoordinatorLayout.LayoutParams createBottomEndParams() {
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        return params;
    }

    /**
     * Mirror of createBottomEndParams with bottom-start gravity.
     */
    public static CoordinatorLayout.LayoutParams createBottomStartParams() {
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        return params;
    }

    // Registers the built-in notification sounds once
    public static void registerSounds(Context context) {
        // The hasTable check means the table, with columns rid and ack and nine rows, is built
        // only when missing, so later calls leave the existing rows untouched. The last row's
        // label is read from a string resource at creation time, so it keeps the language active
        // on the first run.
        if (!ServerSync.getDatabase().hasTable("sounds")) {
            ServerSync.getDatabase().createTable("sounds").setColumns(new String[]{"rid", "ack"})
                    .addRow(new String[]{"fuchsia.mp3", "fuchsia"})
                    .addRow(new String[]{"fast-action.mp3", "fast-action"})
                    .addRow(new String[]{"oh-really.mp3", "oh-really"})
                    .addRow(new String[]{"annoy-me.mp3", "annoy-me"})
                    .addRow(new String[]{"coins.mp3", "coins"})
                    .addRow(new String[]{"gentle-alarm.mp3", "gentle-alarm"})
                    .addRow(new String[]{"told-you-so.mp3", "told-you-so"})
                    .addRow(new String[]{"i-saw-you.mp3", "i-saw-you"})
                    .addRow(new String[]{"*notifi", context.getString(StringResources.notificationSound)});
        }
    }

    /**
     * Same pattern as setHeight: it keeps existing params and falls back to WRAP_CONTENT ones,
     * then sets the width in pixels.
     */
    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        view.setLayoutParams(params);

    }

    /**
     * A GridView with LinearLayout params that fills its parent, with 5dp margins and 5dp spacing
     * both ways; AUTO_FIT fits as many 50pt-wide columns as the width allows.
     */
    public static GridView createGridView(Context context) {

        GridView grid = new GridView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int margin = dpToPx(context, 5);
        params.setMargins(margin, margin, margin, margin);
        grid.setLayoutParams(params);
        grid.setColumnWidth(ptToPx(context, 50));
        grid.setVerticalSpacing(margin);
        grid.setHorizontalSpacing(margin);
        grid.setNumColumns(GridView.AUTO_FIT);
        return grid;

    }


    /**
     * A title banner with 20sp white text centered on primaryColor and 10dp padding above and
     * below; createTextView already made it full width.
     */
    public static TextView createTitleView(Context context, String title) {
        int padding = dpToPx(context, 10);
        TextView titleView = createTextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setPadding(0, padding, 0, padding);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(primaryColor);
        titleView.setTextColor(Color.WHITE);
        return titleView;
    }

    public static TextView newDialogTitle(Context context, String title) {
        return createTitleView(context, title);
    }


    // SMARTPHONE SPECIFIC-------------------------------------------

    public static boolean openUrl(Context context, String url) {
        // Opens the parsed URL with ACTION_VIEW and returns true once startActivity returns; any
        // exception, such as no app to handle the URL, shows the openUrlFailed toast and returns
        // false.
        try {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browser);
            return true;
        } catch (Exception e) {
            showToastRes(context, StringResources.openUrlFailed);
            return false;
        }
    }

    /**
     * Builds a table with a white background and one FormBuilder row colored primaryColor. The
     * title is weighted through ColorTheme so it takes the free width, and a close icon sits at
     * the end of the row.
     */
    public static TableLayout createDialogHeader(
            final Context context,
            String title,
            final AlertDialog dialog) {
        TableLayout header = createDefaultTableLayout(context);
        header.setBackgroundColor(Color.WHITE);
        TableRow row = FormBuilder.buildRow(context, true);
        row.setBackgroundColor(primaryColor);
        header.addView(row);

        TextView titleView = ColorTheme.createText(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        ColorTheme.setViewWeight(titleView);
        row.addView(titleView);

        ImageView closeButton = new ImageView(context);
        closeButton.setLayoutParams(FormBuilder.createCellParams());
        closeButton.setImageResource(ResIds.closeIcon);
        // The close icon gets 7dp padding left and right and 5dp top and bottom, which enlarges
        // its touch area without changing the image.
        int padding = dpToPx(context, 7);
        int padding2 = dpToPx(context, 5);

        closeButton.setPadding(padding, padding2, padding, padding2);
        row.addView(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog passed in is captured here, so it has to be non-null by the time the
                // icon is tapped.
                dialog.dismiss();
            }
        });

        return header;
    }

    /**
     * Any failure, such as no activity accepting the insert intent, is shown as a toast with the
     * exception message instead of being thrown.
     */
    public static void addContact(Context context, String name, String phoneNumber) {
        try {
            // Creates a new intent for sending to the device's contacts
            Intent addIntent = new Intent(Intent.ACTION_INSERT);

            // Sets the MIME type to the one expected by the insertion activity
            addIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            // Sets the new contact name
            addIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);

            // Sets the new contact phone number
            addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);

            // Starts the activity
            context.startActivity(addIntent);
        } catch (Exception e) {
            showToast(context, e.getMessage());
        }

    }

    /**
     * Builds a vertical layout holding a title banner, an EditText of up to ten lines and a
     * confirm/cancel bar, and shows it as an AlertDialog. The entered text reaches the callback
     * only after the requireValue checks pass.
     */
    public static void showInputDialog(final Context context,
                                String instruction,
                                String initText,
                                int maxlength,
                                Boolean inputIsNumeric,
                                Boolean requireValue,
                                final BaseActivity.ActionCallback callback) {
        final ViewGroup layout = AppUtils.createVerticalLayout(context);
        TextView instructionText = createTitleView(context, instruction);
        layout.addView(instructionText);

        final EditText input = AppUtils.createEditText(context);
        input.setMaxLines(10);
        // Numeric input switches to TYPE_CLASS_NUMBER, and because of the else-if, maxlength
        // applies only to text input; a maxlength of 0 or less means no limit.
        if (inputIsNumeric) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (maxlength > 0) {
            setMaxLength(input, maxlength);
        }
        input.setText(initText);
        layout.addView(input);

        layout.addView(createActionButtons(context,
                StringResources.confirmText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String value = input.getText().toString();
                        // Checks run only when requireValue is set: empty text is always rejected,
                        // and numeric text that parseNumber turns into 0 is rejected too, which
                        // covers both "0" and unparsable text. On rejection a toast shows and the
                        // dialog stays open.
                        if (requireValue) {
                            if (value.equals("")) {
                                Toast.makeText(context, StringResources.invalidInput, Toast.LENGTH_LONG).show();
                                return;
                            } else if (inputIsNumeric) {
                                double numericValue = AppUtils.parseNumber(value);
                                if (numericValue == 0.0) {
                                    Toast.makeText(context, StringResources.invalidInput, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                        // The callback gets the raw text before the dismissal. The dismissal goes
                        // through currentDialog, so it closes whatever dialog is stored there at
                        // click time.
                        callback.onResult(value);
                        AppUtils.getCurrentDialog().dismiss();
                    }
                },
                StringResources.cancelText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.getCurrentDialog().dismiss();
                    }
                }));
        // The dialog is stored in currentDialog before show() so that both button listeners can
        // reach it through getCurrentDialog.
        currentDialog = new AlertDialog.Builder(context)
                .setView(layout)
                .create();
        currentDialog.show();
    }

    // STATIC SHORTCUTS----------------------------------------------

    public static LinearLayout createLinearLayout(Context context, int orientation) {
        // MATCH_PARENT width and WRAP_CONTENT height LinearLayout params; createVerticalLayout and
        // createHorizontalLayout differ only in orientation.
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(orientation);
        ll.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        return ll;
    }

    /**
     * The intent carries an smsto: URI built from the number, with the text in the sms_body extra;
     * failures are shown as a toast with the exception message.
     */
    public static void sendSms(BaseActivity activity, String number, String message) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + number));
            intent.setData(Uri.parse("smsto:" + number));
            intent.putExtra("sms_body", message);
            activity.startActivity(intent);
        } catch (Exception e) {
            showToast(activity, e.getMessage());
        }

    }

    /**
     * Cached by size: at a density of 2.75, 5dp gives 13.75, which rounds to 14 and is stored
     * under key 5, so later calls for 5 return 14 without reading display metrics.
     */
    public static int dpToPx(Context context, int size) {
        if (dipCache.indexOfKey(size) > -1)
            return dipCache.get(size);
        int rw = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, context.getResources().getDisplayMetrics()));
        dipCache.put(size, rw);
        return rw;
    }

    /**
     * SP units include the user's font scale; unlike dpToPx and ptToPx this result is not cached.
     */
    public static int spToPx(Context context, int size) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                size, context.getResources().getDisplayMetrics()));
    }

    public static ListView createAutoRefreshListView(Context context) {
        // Before each touch is handled, a DataTableAdapter whose count differs from the item count
        // the list last saw gets refresh() called; the event then goes to the normal ListView
        // handling. Any exception returns false, so the touch is not consumed.
        ListView listView = new ListView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                try {
                    ListAdapter adapter = getAdapter();
                    if (adapter instanceof DataTableAdapter) {
                        DataTableAdapter tableAdapter = (DataTableAdapter) adapter;
                        if (getCount() != tableAdapter.getCount()) {
                            tableAdapter.refresh();

                        }
                    }
                } catch (Exception ignored) {
                    return false;
                }
                return super.onTouchEvent(event);
            }
        };
        listView.setLayoutParams(
                new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT
                ));
        return listView;
    }

    public static ListView newListView(Context context) {
        return createAutoRefreshListView(context);
    }

    /**
     * Null and empty give 0, and commas become dots, so "3,75" parses as 3.75. Text that
     * Double.parseDouble still rejects also gives 0, so a 0 result does not tell a real zero from
     * bad input.
     */
    public static double parseNumber(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            if (value.contains(",")) {
                value = value.replace(",", ".");
            }
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String value) {
        return parseNumber(value);
    }

    /**
     * Points are 1/72 inch measured against the screen's xdpi: at 440 dpi, 8pt is about 48.9
     * pixels and rounds to 49. The result is cached by size just like dpToPx.
     */
    public static int ptToPx(Context context, int size) {
        if (ptCache.indexOfKey(size) > -1)
            return ptCache.get(size);
        int rw = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
                size, context.getResources().getDisplayMetrics()));
        ptCache.put(size, rw);
        return rw;
    }

    public static int scaledHeight(Context context, int size) {
        return ptToPx(context, size);
    }

    /**
     * The setMargins cast succeeds because createTextView already assigned LinearLayout params;
     * topMargin is in dp and applies only when positive. The label gets 16dp side padding, 8dp
     * vertical padding and the labelStyle background.
     */
    public static TextView createLabelView(Context context, int textId, int topMargin) {
        TextView textView = createTextView(context);
        if (topMargin > 0) {
            setMargins(textView, 0, dpToPx(context, topMargin), 0, 0);
        }
        int padding = dpToPx(context, 8);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setText(textId);
        setBackgroundRes(textView, ResIds.labelStyle);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        return textView;
    }

    /**
     * Every dot and comma is removed before Integer.parseInt, so "1,234" and "1.234" both become
     * 1234; null, empty, unparsable and out-of-range text give 0.
     */
    public static int parseInteger(String value) {
        try {
            if (value == null || value.isEmpty()) {
                return 0;
            }
            if (value.contains(".")) {
                value = value.replace(".", "");
            }
            if (value.contains(",")) {
                value = value.replace(",", "");
            }
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String value) {
        return parseInteger(value);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed; failures become a toast.
     */
    public static void dialPhone(Context context, String telephoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel: " + telephoneNumber));
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, e.getMessage());
        }

    }

    public static LinearLayout createVerticalLayout(Context context) {
        return createLinearLayout(context, LinearLayout.VERTICAL);
    }

    public static LinearLayout newVerticalLayout(Context context) {
        return createVerticalLayout(context);
    }

    /**
     * Horizontal bar aligned to the end. Cancel is added first and OK second, so OK sits at the
     * far edge. Each caption is its icon, a space and the resolved string, with 25dp side padding
     * and 15dp vertical padding on the buttonStyle background.
     */
    public static LinearLayout createActionButtons(
            Context context,
            int okStringId,
            View.OnClickListener onOkClickListener,
            int cancelStringId,
            View.OnClickListener onCancelClickListener) {
        LinearLayout ll = createHorizontalLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.END);


        int padding = dpToPx(context, 15);
        int margin = dpToPx(context, 25);
        TextView button = createStyledTextView(context);
        button.setText(crossMarkIcon + " " + context.getString(cancelStringId));
        button.setPadding(margin, padding, margin, padding);
        setBackgroundRes(button, ResIds.buttonStyle);
        ll.addView(button);
        button.setOnClickListener(onCancelClickListener);

        button = createStyledTextView(context);
        button.setText(checkMarkIcon + " " + context.getString(okStringId));
        button.setPadding(margin, padding, margin, padding);
        setBackgroundRes(button, ResIds.buttonStyle);
        ll.addView(button);
        button.setOnClickListener(onOkClickListener);

        return ll;
    }

    public static LinearLayout newButtonBar(Context context, int okStringId, View.OnClickListener onOk,
                                            int cancelStringId, View.OnClickListener onCancel) {
        return createActionButtons(context, okStringId, onOk, cancelStringId, onCancel);
    }

    /**
     * Null, empty and "*"-prefixed values count as numeric. Otherwise the regex accepts an
     * optional minus, digits and an optional dot followed by digits, so "-3.25" passes while
     * "1,5", ".5" and "5." do not.
     */
    public static boolean isNumeric(String value) {
        if (value == null || value.isEmpty() || value.startsWith("*")) {
            return true;
        }
        return value.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Shows the toast directly on the main thread. Any other thread posts the toast to the main
     * thread instead. A null context is ignored and any failure is swallowed.
     */
    public static void showToast(final Context context, final String text) {
        if (context == null) {
            return;
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }

        } else {
            // Run on the main UI thread
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) {
                    }

                }
            });
        }

    }

    public static void showError(Context context, String text) {
        showToast(context, text);
    }

    /**
     * If the id cannot be resolved, the exception is swallowed and no toast appears; a null
     * context returns before the lookup.
     */
    public static void showToastRes(Context context, int textId) {
        if (context == null) {
            return;
        }
        try {
            showToast(context, context.getString(textId));
        } catch (Exception ignored) {
        }
    }

    public static void showMessage(Context context, int textId) {
        showToastRes(context, textId);
    }

    /**
     * Whitespace-only text counts as empty. On failure it shows errorMessage as a toast, moves
     * focus to the field and returns false. The field's context is cast to BaseActivity, so it has
     * to be one.
     */
    public static boolean validateNotEmpty(EditText editText, String errorMessage) {
        if (editText.getText().toString().trim().equals("")) {
            showToast((BaseActivity) editText.getContext(), errorMessage);
            editText.requestFocus();
            return false;
        }
        return true;
    }

    public static boolean checkRequired(EditText editText, String errorMessage) {
        return validateNotEmpty(editText, errorMessage);
    }

    /**
     * A full-width field using inputStyle and inputTextColor that is made non-editable, so it only
     * displays values set from code.
     */
    public static EditText createInputField(Context context) {
        EditText editText = new EditText(context);
        setFullWidth(editText);
        editText.setTextColor(inputTextColor);
        setBackgroundRes(editText, ResIds.inputStyle);
        setEditable(editText, false);
        return editText;
    }

    /**
     * With no stored user sid, it tries trySync first. Only if that returns false does it request
     * a sid and start a new sync, whose callback opens the chat when getHasError reports no error.
     * When trySync returns true, nothing is opened here. With a sid already stored, the chat opens
     * at once.
     */
    public static void ensureSession(final BaseActivity activity) {
        if (ServerSync.getStoredUserSid().equals("")) {
            if (!ServerSync.trySync(activity)) {
                ServerSync.sendGetUserSid();
                ServerSync asw = new ServerSync();
                asw.sync(activity, new ServerSync.SyncCallback() {

                    @Override
                    public void onComplete() {
                        if (!ServerSync.getHasError()) {
                            openChat(activity);
                        }
                    }
                });
            }
        } else {
            openSupportChat(activity);
        }
    }


    /**
     * Cuts to the first length characters: ("abcdef", 3) gives "abc", and shorter strings come
     * back unchanged; value has to be non-null.
     */
    public static String truncate(String value, int length) {
        return value.length() > length ? value.substring(0, length) : value;
    }


    public static String trimTrailingZeros(String value) {
        if (value == null || value.matches("")) return value;
        // Strips trailing zeros and then a trailing dot, only while a dot remains, and removes at
        // most 50 characters. "12.500" becomes "12.5", "10.0" becomes "10." and then "10", and
        // "100" is unchanged because it has no dot.
        int i = 50;
        while (i-- != 0 && value.contains(".") && (value.endsWith("0") || value.endsWith(".")))
            value = value.substring(0, value.length() - 1);
        return value;
    }

    /**
     * Formats with grouping and a fixed fraction length. For example, 1234.5 with 2 decimals is
     * rounded through roundTo and printed as "1,234.50" by a formatter using US symbols.
     */
    public static String formatDecimal(double value, int decimalsWanted, Boolean checkLanguage) {
        // -1 means automatic: the decimals the double already shows are counted and capped at 4,
        // so 1234.5 keeps one place, and the value is not pre-rounded by roundTo.
        if (decimalsWanted == -1) {
            decimalsWanted = countDecimalsOfDouble(value);
            if (decimalsWanted > 4)
                decimalsWanted = 4;
        } else {
            value = roundTo(value, decimalsWanted);
        }
        StringBuilder pattern = new StringBuilder();
        // The pattern groups every three digits; only 1 to 4 decimals add a fraction of that many
        // zeros, while 0 or any count above 4 leaves no fraction, so the value prints as a whole
        // number.
        pattern.append("#,###");
        if (decimalsWanted == 4)
            pattern.append(".0000");
        else if (decimalsWanted == 3)
            pattern.append(".000");
        else if (decimalsWanted == 2)
            pattern.append(".00");
        else if (decimalsWanted == 1)
            pattern.append(".0");

        DecimalFormat formatter;
        // With checkLanguage set and usesCommaDecimal() true, an en-US formatter is used; in every
        // other case the default-locale formatter is used.
        if (checkLanguage && usesCommaDecimal()) {
            formatter = (DecimalFormat) NumberFormat.getInstance(new Locale("en", "US"));
        } else {
            formatter = (DecimalFormat) NumberFormat.getInstance();
        }
        if (checkLanguage)
            decimalSeparator = formatter.getDecimalFormatSymbols().getDecimalSeparator();
        // applyPattern uses the chosen formatter's own symbols, so the printed grouping and
        // decimal characters follow that formatter's locale; without the roundTo step,
        // DecimalFormat's half-even rounding decides the last digit.
        formatter.applyPattern(pattern.toString());
        return formatter.format(value);
    }

    public static String formatTotal(double value, int decimalsWanted, Boolean checkLanguage) {
        return formatDecimal(value, decimalsWanted, checkLanguage);
    }

    /**
     * Auto-decimal fields map to -1, which formatDecimal treats as "count the value's own
     * decimals, at most 4".
     */
    public static int getDecimalPlaces(FieldDef field) {
        return field.isAutoDecimals() ? -1 : field.getDecimals();
    }

    /**
     * Parses with parseNumber first, so unparsable text formats as zero.
     */
    public static String formatDecimalString(String value, int decimalsWanted) {
        return formatDecimal(parseNumber(value), decimalsWanted, true);
    }

    public static String formatDecimalUs(double value, int decimals) {
        return formatDecimal(value, decimals, true);
    }

    /**
     * Passes checkLanguage false, so the default-locale formatter is used and decimalSeparator is
     * left alone.
     */
    public static String formatDecimalPlain(double value, int decimals) {
        return formatDecimal(value, decimals, false);
    }

    public static String formatNumberPlain(String value, int decimals) {
        return formatDecimal(parseNumber(value), decimals, false);
    }

    /**
     * The page address carries the activity's language, the stored user sid and a fresh random
     * UUID, so no two calls produce the same URL; openUrl handles any failure with a toast.
     */
    public static void openSupportChat(BaseActivity activity) {
        openUrl(activity, "https://support.example/wa/?l=" +
                activity.getLanguage() +
                "&sid=" +
                ServerSync.getStoredUserSid() +
                "&nc=" +
                UUID.randomUUID().toString());
    }

    public static void openChat(BaseActivity activity) {
        openSupportChat(activity);
    }

    /**
     * Forwards with requireValue false, so empty text and zero also reach the callback.
     */
    public static void showOptionalInputDialog(Context context,
                                       String instruction,
                                       String initText,
                                       int maxlength,
                                       Boolean inputIsNumeric,
                                       BaseActivity.ActionCallback callback) {
        showInputDialog(context, instruction, initText, maxlength, inputIsNumeric, false, callback);
    }

    /**
     * Text input without a value requirement; maxlength still applies because the numeric flag is
     * false.
     */
    public static void showTextInputDialog(Context context,
                                    String instruction,
                                    String initText,
                                    int maxlength,
                                    BaseActivity.ActionCallback callback) {
        showOptionalInputDialog(context, instruction, initText, maxlength, false, callback);
    }

    /**
     * Tries the regular messenger package first, then the business one, and shows the
     * not-installed toast only when both attempts return false.
     */
    public static void shareToWhatsapp(BaseActivity activity, String phone, String message) {
        if (!openWhatsappMessenger(activity, phone, message)) {
            if (!openWhatsappBusiness(activity, phone, message)) {
                Toast.makeText(activity, StringResources.whatsappNotInstalled, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static boolean openWhatsappMessenger(BaseActivity activity, String phone, String message) {
        return openWhatsapp(activity, phone, message, "com.whatsapp");
    }

    public static boolean openWhatsappBusiness(BaseActivity activity, String phone, String message) {
        return openWhatsapp(activity, phone, message, "com.whatsapp.w4b");
    }

    /**
     * The message is URL-encoded as UTF-8, so spaces become "+", while the phone number is
     * inserted as given. setPackage limits the intent to that one app, so if it is absent
     * startActivity throws and the method returns false.
     */
    public static boolean openWhatsapp(BaseActivity activity, String phone, String message, String packageName) {
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            whatsappIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone="
                    + phone + "&text=" + URLEncoder.encode(message, "UTF-8")));
            whatsappIntent.setPackage(packageName);
            activity.startActivity(whatsappIntent);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public static ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    /**
     * Applies defaultTextColor and full-width LinearLayout params; most of the text builders below
     * start from this view.
     */
    public static TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(defaultTextColor);
        setFullWidth(textView);
        return textView;
    }

    public static TextView newTextView(Context context) {
        return createTextView(context);
    }

    /**
     * CoordinatorLayout bottom-end params replace the full-width ones from createTextView, so the
     * hint has to sit in a CoordinatorLayout; padding is 35dp on both sides and 5dp at the bottom.
     */
    public static TextView createHintView(Context context) {
        TextView textView = createTextView(context);
        textView.setLayoutParams(createBottomEndParams());
        textView.setPadding(dpToPx(context, 35), 0, dpToPx(context, 35), dpToPx(context, 5));
        return textView;
    }

    /**
     * Order matters: setMargins relies on the LinearLayout params that createTextView set, and
     * setWidth then changes those same params to WRAP_CONTENT, keeping the 16dp top margin.
     * Padding is 16dp at the sides and 8dp vertically, with white text on the bgRes background.
     */
    public static TextView createButtonLabel(Context context, String text, int bgRes) {
        int padding = dpToPx(context, 8);
        TextView textView = createTextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        setMargins(textView, 0, padding * 2, 0, 0);
        setWidth(textView, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setTextColor(Color.WHITE);
        setBackgroundRes(textView, bgRes);
        return textView;
    }

    /**
     * Resolves the string id through the context before delegating to createButtonLabel.
     */
    public static TextView createTextViewRes(Context context, int textId, int bgRes) {
        return createButtonLabel(context, context.getString(textId), bgRes);
    }

    public static TableLayout createDefaultTableLayout(Context context) {
        return createTableLayout(context, false);
    }

    public static TableLayout newTableLayout(Context context) {
        return createDefaultTableLayout(context);
    }

    /**
     * Fills its parent both ways; without the transparent flag it gets a fixed gray background,
     * and with it the background is left unset.
     */
    public static TableLayout createTableLayout(Context context, boolean transparent) {
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT
        ));
        if (!transparent) {
            tableLayout.setBackgroundColor(Color.parseColor("#E0E0E0"));
        }
        return tableLayout;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike as invalid; anything else has to fully match the
     * platform's EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;

        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    public static RadioButton createRadioButton(Context context) {
        return new RadioButton(context);
    }

    public static LinearLayout createHorizontalLayout(Context context) {
        return createLinearLayout(context, LinearLayout.HORIZONTAL);
    }

    /**
     * WRAP_CONTENT params from the base ViewGroup class with 15sp bold text; createActionButtons
     * builds its buttons from this.
     */
    public static TextView createStyledTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // A primaryDarkColor of 0 means unset, so fully transparent black cannot be chosen.
        if (primaryDarkColor != 0) {
            textView.setTextColor(primaryDarkColor);
        } else {
            textView.setTextColor(defaultTextColor);
        }
        textView.setTextSize(15);
        textView.setTypeface(null, Typeface.BOLD);
        return textView;
    }

    /**
     * Fills its parent and clears the padding to zero on all sides.
     */
    public static ScrollView createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        scrollView.setPadding(0, 0, 0, 0);
        return scrollView;
    }

    /**
     * A createButtonLabel view on the linkStyle background; tapping it calls openUrl, which shows
     * a toast instead of throwing when nothing can open the URL.
     */
    public static TextView createLinkView(Context context, int textId, final String url) {
        TextView link = createTextViewRes(context, textId, ResIds.linkStyle);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(context, url);
            }
        });
        return link;
    }

    public static String readAssetText(Context context, String path) {
        String page;
        try {
            // Allocates a buffer of the size that available() reports and fills it with one read
            // call, then decodes it with the platform default charset; an IOException prints the
            // stack trace and yields "".
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            //noinspection ResultOfMethodCallIgnored
            is.read(buffer);
            is.close();
            page = new String(buffer);


        } catch (IOException e) {
            e.printStackTrace();
            page = "";
        }
        return page;
    }

    public static String formatWholeString(String value) {
        return formatWholeNumber(parseNumber(value));
    }

    /**
     * "%.0f" rounds half up: 2.5 prints as "3" and -2.5 as "-3"; no grouping separators are added.
     */
    public static String formatWholeNumber(double value) {
        return String.format(Locale.getDefault(), "%.0f", value);
    }

    /**
     * Example with defaultDecimals at 2: 2.5 becomes "2.50" from formatFixed and then "2.5" after
     * trimming.
     */
    public static String formatTrimmedDefault(double value) {
        return formatTrimmed(value, defaultDecimals);
    }

    public static String toNumberString(double value) {
        return formatTrimmedDefault(value);
    }

    /**
     * Fixed formatting followed by trimming: formatTrimmed(3.0, 2) goes "3.00", then "3.", then
     * "3".
     */
    public static String formatTrimmed(double value, int decimals) {
        return trimTrailingZeros(formatFixed(value, decimals));
    }

    public static double roundDefault(double value) {
        return roundTo(value, defaultDecimals);
    }

    /**
     * Alias of roundDefault, so it follows whatever defaultDecimals currently holds.
     */
    public static double round(double value) {
        return roundDefault(value);
    }

    public static String formatFixed(double value, int decimals) {
        // Rounds through roundTo first, then prints with Locale.US, so the output always has a dot
        // separator and no grouping: formatFixed(1234.567, 2) gives 1234.57 and then "1234.57".
        value = roundTo(value, decimals);
        String formatted = String.format(Locale.US, "%." + decimals + "f", value);
        return formatted.replace(",", ".");
    }

    public static String formatFixedDefault(double value) {
        return formatFixed(value, defaultDecimals);
    }

    public static String toAmountString(double value) {
        return formatFixedDefault(value);
    }

    public static int countDecimals(String value) {
        // Commas become dots and trailing zeros are trimmed before counting the digits after the
        // last dot: "2.500" gives 1 and "3,0" gives 0; value has to be non-null.
        value = trimTrailingZeros(value.replace(",", "."));

        final int index = value.lastIndexOf(".");
        if (index > -1) {
            return value.length() - index - 1;
        } else return 0;
    }

    /**
     * Returns null until the first showInputDialog call, and afterwards the dialog from the most
     * recent call.
     */
    public static AlertDialog getCurrentDialog() {
        return AppUtils.currentDialog;
    }

    /**
     * Loads through loadDrawable with the view's own context and applies the result through
     * setBackgroundCompat, replacing any earlier background.
     */
    public static void setBackgroundRes(View v, int resId) {
        setBackgroundCompat(v, loadDrawable(v.getContext(), resId));
    }

    public static void setBackground(View v, int resId) {
        setBackgroundRes(v, resId);
    }

    /**
     * Counts from Double.toString's text: 1234.5 gives "1234.5" and 1, while 3.0 gives "3.0" and 0
     * after trimming.
     */
    public static int countDecimalsOfDouble(double value) {
        return countDecimals("" + value);
    }

    public static void setImageRes(ImageView img, int resId) {
        img.setImageDrawable(loadDrawable(img.getContext(), resId));
    }

    /**
     * Tints with SRC_IN through tintDrawable before setting the image, so a null drawable simply
     * clears the image.
     */
    public static void setTintedImage(ImageView imgView, int resId, int color) {
        imgView.setImageDrawable(tintDrawable(imgView.getContext(), resId, color));
    }

    /**
     * apply() writes in the background without reporting errors; the key is stored exactly as
     * given, and savePrefWithPrefix adds the role and user prefix first.
     */
    public static void savePreference(Activity activity, String key, String value) {
        SharedPreferences pref = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Replaces the params outright, so any margins set before are lost; call setMargins
     * afterwards, as createButtonLabel does.
     */
    public static void setFullWidth(View v) {
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Like setFullWidth, but both dimensions wrap the content.
     */
    public static void setWrapContent(View v) {
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Uses primaryColor at call time, so it has to be assigned before this runs.
     */
    public static Drawable tintDrawableDefault(Context context, int resId) {
        return tintDrawable(context, resId, primaryColor);
    }

    public static void setCountText(TextView instructionText, int resultCount) {
        Context context = instructionText.getContext();
        // Produces the count, a space and the localized suffix, for example 12 followed by the
        // suffix text.
        instructionText.setText(
                resultCount +
                        " " +
                        context.getString(StringResources.countSuffix)
        );
    }

    public static void setBorderDefault(View v) {
        // Draws the 5-pixel outline in primaryDarkColor, which is transparent while that field is
        // still 0.
        setBorder(v, primaryDarkColor);

    }

    public static String getPlayStoreUrl(Context context) {
        // Builds the store listing address from getAppPackage, so a null context yields the
        // fallback package.
        return "https://play.google.com/store/apps/details?id=" + getAppPackage(context);
    }

    public static void openPlayStore(Context context) {
        // Unlike openUrl, there is no try block here, so a failure to start the activity reaches
        // the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                getPlayStoreUrl(context))));
    }

    public static String getDeviceFullName() {
        // Joins the manufacturer, the model and the device name with single spaces; getDeviceModel
        // leaves the device name out.
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.DEVICE;
    }

    public static String getDeviceModel() {
        try {
            return Build.MANUFACTURER + " " + Build.MODEL;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeliveryIcon() {
        // Returns one of two emoji escape strings depending on whether the device runs API 24 or
        // later.
        return Build.VERSION.SDK_INT >= 24 ? "\uD83D\uDEF5" : "\uD83D\uDE9A";
    }

    public static String getPrefPrefix() {
        // Example: role 3 and user 42 give "3_42_", so the same key holds separate values for each
        // role and user pair.
        return ServerSync.getRoleId() + "_" + ServerSync.getUserId() + "_";
    }

    public static String getAppVersion(Context context) {
        try {
            // The cached version is returned first. When versionName is null the cache stays null
            // and "" is returned, so the next call retries; any exception also yields "".
            if (appVersion != null) {
                return appVersion;
            } else if (context != null) {
                PackageManager pm = context.getPackageManager();
                // API 33 and later take the PackageInfoFlags overload; older versions use the
                // plain int flags.
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    appVersion = pm.getPackageInfo(
                            getAppPackage(context),
                            PackageManager.PackageInfoFlags.of(0)).versionName;
                } else {
                    appVersion = pm.getPackageInfo(
                            getAppPackage(context),
                            0).versionName;
                }
                if (appVersion != null) {
                    return appVersion;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getVersionName(Context context) {
        return getAppVersion(context);
    }

    public static void dismissKeyboard(Activity activity) {
        // Calls hideKeyboard with flags 0, so no extra hiding conditions are passed.
        hideKeyboard(activity, 0);
    }
}
