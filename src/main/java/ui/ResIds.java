package ui;

import biz.taldarel.caferestoran.R;

/**
 * Drawable ids for the backgrounds and icons of the views AppUtils builds.
 */
public abstract class ResIds {
    public static final int buttonStyle = R.drawable.white_presset_with_border;
    public static final int closeIcon = R.drawable.ic_close_white;
    public static final int inputBackground = R.drawable.input_background;
    public static final int inputStyle = R.drawable.input_background;
    public static final int labelStyle = R.drawable.label_background;
    public static final int linkStyle = R.drawable.link_background;
}
