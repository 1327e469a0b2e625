/*
 * Item detail screen with a "createUser" button that opens the user accounts list for this record.
 * After a user is saved there, it syncs and writes the highest delivery-user id into the "uid"
 * field. Request code 3 links openUserAccounts to onActivityResult.
 */
package biz.taldarel.caferestoran;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import biz.taldarel.lib.dDetailActivity;
import biz.taldarel.lib.dUserAccountsActivity;
import biz.taldarel.lib.AppUtils;
import biz.taldarel.lib.ServerSync;

import app.menu.ScreenDefinitions;

import app.entity.view.LabelView;
import app.entity.view.FormBuilder;
import app.entity.view.DataRows;

import java.util.List;

public class masItemsDetailActivity extends dDetailActivity
{
    public String defaultListName = "ordersToBeDelivered";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The button is wired only with a remembered login and only when the form has a createUser
        // item.
        if(!ServerSync.getRememberLogin())
            return;

        if(viewBuilder.findItem("createUser") == null)
            return;

        LabelView labelView = findActionButton(viewBuilder, "createUser");
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserAccounts();
            }
        });
    }

    public final void openUserAccounts() {
        Intent intent = new Intent(this, dUserAccountsActivity.class);
        intent.putExtra("entityName", "masUsers");
        intent.putExtra("title", getString(R.string.user_accounts));
        intent.putExtra("ack", viewBuilder.findItem("ack").getValue());

        // When pending deliveries exist, the first one's rid is passed as "pos".
        List<Bundle> data = ScreenDefinitions.getOrdersToBeDelivered();
        if(data.size() > 0)
            intent.putExtra("pos", data.get(0).getString("rid", ""));

        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == 3 && resultCode == RESULT_OK) {
            // When trySync returns true, the method stops here; no reload or sync is started.
            if(ServerSync.trySync(this))
                return;

            ServerSync.findRequest("masDeliveryUsers").reload();
            new ServerSync().startSync(this, new ServerSync.SyncCallback() {
                @Override
                public void onComplete() {
                    if(!ServerSync.getHasError()) {

                        DataRows data = ServerSync.findRequest("masDeliveryUsers").loadResult();

                        // uid gets the largest parsed rid. For example, rids 3, 11 and 7 give 11,
                        // and an empty result gives 0.
                        int maxID = 0;
                        for(int p = 0; p < data.size(); p++) {
                            int thisID = AppUtils.parseInteger(data.cellValue(p, "rid"));
                            if(maxID < thisID)
                                maxID = thisID;
                        }

                        viewBuilder.findItem("uid").setValue("" + maxID);
                    }
                }
            });
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expects the item's layout to hold a LabelView as its first child; any other layout makes the
     * cast throw.
     */
    public final LabelView findActionButton(FormBuilder viewBuilder, String itemName) {
        return (LabelView) viewBuilder.findItem(itemName).container.getChildAt(0);
    }
}
