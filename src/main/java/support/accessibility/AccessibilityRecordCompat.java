/*
 * Gives static access to AccessibilityRecord's max scroll values and to its virtual-descendant
 * source. Only setting the source is guarded by a version check.
 */
package support.accessibility;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordCompat {

    public abstract static class RecordImpl {
        public static int getMaxScrollX(AccessibilityRecord record) {
            return record.getMaxScrollX();
        }

        public static int getMaxScrollY(AccessibilityRecord record) {
            return record.getMaxScrollY();
        }

        public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
            record.setMaxScrollX(maxScrollX);
        }

        public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
            record.setMaxScrollY(maxScrollY);
        }
    }

    /**
     * Kept separate from RecordImpl because setSource with a virtual descendant id is called only
     * on API 16 and above.
     */
    public abstract static class RecordSourceImpl {
        public static void setSource(AccessibilityRecord record, View root, int virtualDescendantId) {
            record.setSource(root, virtualDescendantId);
        }
    }

    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        RecordImpl.setMaxScrollX(record, maxScrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        RecordImpl.setMaxScrollY(record, maxScrollY);
    }

    /**
     * Below API 16 the record's source is left as it was and no error is raised.
     */
    public static void setRecordSource(AccessibilityRecord record, View root, int virtualDescendantId) {
        if (Build.VERSION.SDK_INT >= 16) {
            RecordSourceImpl.setSource(record, root, virtualDescendantId);
        }
    }
}
