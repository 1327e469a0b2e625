/*
 * Maps the icon and background roles of the view code to drawable resource ids; several constants
 * share one id, so a few drawables serve many roles under different names.
 */
package app.entity.view;

import biz.taldarel.caferestoran.R;

/**
 * Drawable ids for the shared views' icons and backgrounds.
 */
public abstract class ColorPalette {
    /**
     * BACKGROUND and list_background hold the same id, bgDefault; changing one constant leaves the
     * other on the old drawable.
     */
    public static final int BACKGROUND = R.drawable.bgDefault;
    public static final int C = R.drawable.ic_check_circle_white;
    public static final int DEFAULT_IMAGE = R.drawable.ic_blank;
    /**
     * EDIT_BACKGROUND and INPUT_BACKGROUND both resolve to input_background.
     */
    public static final int EDIT_BACKGROUND = R.drawable.input_background;
    public static final int F = R.drawable.ic_info_outline_white;
    public static final int HEADER_BACKGROUND = R.drawable.header_background;
    public static final int IMAGE_BACKGROUND = R.drawable.transparent_presset;
    public static final int INPUT_BACKGROUND = R.drawable.input_background;
    /**
     * NO_IMAGE repeats the ic_blank id of DEFAULT_IMAGE.
     */
    public static final int NO_IMAGE = R.drawable.ic_blank;
    /**
     * actionIcon, delete, deleteIcon and i all hold ic_delete_white, so changing the delete icon
     * means editing each of them.
     */
    public static final int actionIcon = R.drawable.ic_delete_white;
    public static final int button_background = R.drawable.white_presset_with_border;
    public static final int clearIcon = R.drawable.ic_baseline_clear_white;
    public static final int contact = R.drawable.icContact;
    public static final int d = R.drawable.continueview;
    public static final int delete = R.drawable.ic_delete_white;
    public static final int deleteIcon = R.drawable.ic_delete_white;
    public static final int editIcon = R.drawable.ic_mode_edit_white;
    public static final int filterIcon = R.drawable.ic_filter_list_white;
    public static final int g = R.drawable.ic_add_white;
    public static final int h = R.drawable.ic_baseline_account_circle_white;
    /**
     * headerBackground repeats HEADER_BACKGROUND.
     */
    public static final int headerBackground = R.drawable.header_background;
    /**
     * header_button, IMAGE_BACKGROUND and selectableBackground all use transparent_presset.
     */
    public static final int header_button = R.drawable.transparent_presset;
    public static final int helpIcon = R.drawable.ic_help_white;
    public static final int i = R.drawable.ic_delete_white;
    public static final int ic_close = R.drawable.ic_close_white;
    /**
     * info and F share ic_info_outline_white.
     */
    public static final int info = R.drawable.ic_info_outline_white;
    public static final int labelBackground = R.drawable.label_background;
    public static final int linkBackground = R.drawable.link_background;
    public static final int listTabIcon = R.drawable.ic_view_list_white;
    public static final int list_background = R.drawable.bgDefault;
    public static final int m = R.drawable.ic_done_all_white;
    /**
     * q and clearIcon share ic_baseline_clear_white.
     */
    public static final int q = R.drawable.ic_baseline_clear_white;
    /**
     * readOnlyIcon is the one black variant; every other ic_ icon here except ic_blank is a white
     * one.
     */
    public static final int readOnlyIcon = R.drawable.ic_lock_black;
    public static final int refreshIcon = R.drawable.ic_autorenew_white;
    public static final int restore = R.drawable.ic_undo_white;
    public static final int s = R.drawable.ic_exit_to_app_white;
    public static final int save = R.drawable.ic_save_white;
    public static final int selectableBackground = R.drawable.transparent_presset;
    public static final int send = R.drawable.ic_send_white;
    public static final int summaryTabIcon = R.drawable.ic_view_headline_white;
}
