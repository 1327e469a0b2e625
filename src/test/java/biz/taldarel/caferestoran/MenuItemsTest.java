/*
 * Walks one menu item through the menu list: adding Latte at price 4, filling the barcode from a
 * scan result, editing the price, repricing the whole list by a percentage and deleting it from
 * its row icon. The checks read the first stored cafUrunler row, the only item created.
 */
package biz.taldarel.caferestoran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.google.zxing.integration.android.IntentIntegrator;
import java.util.Map;
import org.junit.Test;

public class MenuItemsTest extends MasterDataBase {
    @Test
    public void menuItemIsAddedScannedEditedRepricedAndDeleted() throws Exception {
        menuActivity list = openList(str(R.string.menu), str(R.string.menu));
        detailProductsActivity d = add(list);
        fill(d, str(app.entity.view.StringResources.nameLabel), "Latte", str(R.string.price), "4");
        // barcode label → ZXing scan intent; its answer fills the field
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "com.google.zxing.client.android";
        ri.activityInfo.name = "Scan";
        shadowOf(d.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), ri);
        String barcode = (biz.taldarel.lib.AppUtils.cameraIcon + str(R.string.barcode)).trim();
        click(d, barcode);
        Intent scan = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scan answer is handed in directly, with the request code and the SCAN_RESULT extras
        // ZXing returns.
        d.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8690001").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        assertEquals("8690001", input(d, barcode).getText().toString());
        save(list, d);
        Map<String, String> item = stored("cafUrunler").get(0);
        assertEquals("Latte", item.get("ack"));
        assertEquals("8690001", item.get("barcode"));

        d = edit(list, "Latte");
        fill(d, str(R.string.price), "5");
        save(list, d);
        // item is the map read before the edit; the check holds because the backend updates that
        // same map in place.
        assertEquals("5", item.get("fiyat"));

        list.onOptionsItemSelected(list.replacePricesItem);
        findText(list, str(R.string.percent)).performClick();
        findText(list, "+").performClick();
        ((android.widget.EditText) find(roots(list).get(0), v -> v instanceof android.widget.EditText)).setText("10");
        click(list, biz.taldarel.lib.AppUtils.checkMarkIcon + " " + str(R.string.ok));
        settle();
        // Percent mode, the plus sign and 10 raise the price: 5 × 1.10 = 5.5, compared with a
        // small tolerance since the stored text is parsed as a double.
        assertEquals(5.5, Double.parseDouble(item.get("fiyat")), 0.001);

        menuActivity.setShowDelete(list, true);
        list.refreshEntity(list.getBaseEntity());
        settle();
        // the row's delete icon marks the item deleted and takes it off the list
        click(find(list.getWindow().getDecorView(), v -> v instanceof android.widget.ImageView && v.hasOnClickListeners() && !(v.getParent() instanceof androidx.appcompat.widget.Toolbar)));
        settle();
        assertEquals("1", item.get("drm"));
        assertEquals(null, findText(list, "Latte"));
    }
}
