/*
 * Wraps the content-change-type accessors of AccessibilityEvent, which exist only from API 19,
 * behind static helpers that are safe to call on any version.
 */
package support.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityEventCompat {

    public abstract static class EventImpl {
        public static int getContentChangeTypes(AccessibilityEvent event) {
            return event.getContentChangeTypes();
        }

        public static void setContentChangeTypes(AccessibilityEvent event, int i) {
            event.setContentChangeTypes(i);
        }
    }

    public static int getContentChangeTypes(AccessibilityEvent event) {
        if (Build.VERSION.SDK_INT >= 19) {
            return EventImpl.getContentChangeTypes(event);
        }
        return 0;
    }

    public static void setContentChangeTypes(AccessibilityEvent event, int i) {
        if (Build.VERSION.SDK_INT >= 19) {
            EventImpl.setContentChangeTypes(event, i);
        }
    }
}
