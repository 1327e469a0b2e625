package app.entity.view;

import android.content.Context;

/**
 * List adapter of the generic typed item forms (ItemEntity.buildTypedEntity): their visible
 * columns as record rows.
 */
public class TypedItemHandler extends RecordListAdapter {

    public TypedItemHandler(Context context, RecordForm entity) {
        super(context, entity);
    }
}
