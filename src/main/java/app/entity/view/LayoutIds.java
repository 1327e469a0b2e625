/*
 * Holds two fixed integer layout resource ids as constants.
 */
package app.entity.view;

public abstract class LayoutIds {
    public static final int layoutRoot = 2130903041;
    public static final int layoutItem = 2130903044;
}
