/*
 * Holds one fixed integer resource id for a text label.
 */
package app.entity.view;

public abstract class TextIds {
    public static final int textLabel = 2131492892;
}
