/*
 * Turns a click on a span of text into an accessibility action on an AccessibilityNodeInfoCompat.
 * The span's id goes into the action arguments under a fixed key, so the receiver can tell which
 * span was clicked.
 */
package support.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int action;
    public final int spanId;
    public final AccessibilityNodeInfoCompat target;

    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat target, int action) {
        this.spanId = spanId;
        this.target = target;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        Bundle arguments = new Bundle();
        arguments.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.target.performAction(this.action, arguments);
    }
}
