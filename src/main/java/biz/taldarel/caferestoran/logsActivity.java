/*
 * Log list that stores the tapped row in detailLogsActivity.selectedRow before opening it.
 */
package biz.taldarel.caferestoran;

public class logsActivity extends newListActivity
{    
    @Override
    public void openDetailActivity(String colDef, String recordId, int pos)
    {
        // Must be set before the super call, since that call opens the detail screen that reads
        // it.
        detailLogsActivity.selectedRow = getBaseEntity().getListView().getAdapter().getData().rowAt(pos);
        super.openDetailActivity(colDef, recordId, pos);
    }
}
