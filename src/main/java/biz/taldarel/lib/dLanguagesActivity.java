/*
 * Lists the available languages below a leading default entry and returns the tapped row to the
 * caller as the "pos" extra. It reads dMainActivity.languageNames and languageCodes as parallel
 * arrays filled beforehand.
 */
package biz.taldarel.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.entity.view.StringResources;

public class dLanguagesActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();
        setTitle(StringResources.languages);
        // Without names the activity shows a toast and stays open with no content view.
        if(dMainActivity.languageNames == null) {
            AppUtils.showToast(this, getString(StringResources.noLanguages));
            return;
        }
        ListView listView = AppUtils.createAutoRefreshListView(this);
        listView.setOnItemClickListener(new ListView.OnItemClickListener(){
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Intent data = new Intent();
                // the first row is the default entry and yields -1
                data.putExtra("pos", position - 1);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        // One extra slot holds the default row; with three languages there are four rows, and
        // tapping row 2 returns pos 1, which is languageNames[1].
        final String[] itemArr = new String[dMainActivity.languageNames.length + 1];
        itemArr[0] = getString(StringResources.defaultLanguage);
        for(int e = 0; e < dMainActivity.languageNames.length; e++) {
            itemArr[e + 1] = dMainActivity.languageCodes[e].toUpperCase().replace("\u0130","I") + "   -   "
                    + dMainActivity.languageNames[e];
        }
        listView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, itemArr));
        ViewGroup vCoo = AppUtils.createCoordinatorLayout(this);
        vCoo.addView(listView);
        setContentView(vCoo);
    }
}
