/*
 * Shows a bound value as a right-aligned, full-width edit field formatted as a decimal. The
 * constructor hides the inherited inputView and puts a new EditText in its place. updateText
 * reformats the field whenever the bound value changes.
 */
package app.entity.view;

import biz.taldarel.caferestoran.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import biz.taldarel.lib.AppUtils;

public class RightAlignedTextView extends TaggedLayout {
    public RightAlignedTextView(Context context) {
        super(context);
        inputView.setVisibility(View.GONE);
        inputView.setTag(this);
        EditText comp=AppUtils.newEditText(context);
        comp.setGravity(Gravity.END);
        AppUtils.setWidth(comp,ViewGroup.LayoutParams.MATCH_PARENT);
        AppUtils.setBackgroundRes(comp, R.drawable.bgAlternate);
        comp.setTag(this);
        // From here on, inputView refers to the new EditText, which updateText writes into.
        inputView=comp;
        updateText();
    }

    @Override
    public void onBoundChanged(ReportFilter caller) {
        super.onBoundChanged(caller);
        updateText();
    }

    public void updateText() {
        String inputVal=getValue();
        String newVal="";
        // If formatting throws, the raw value is shown unformatted.
        try {
            if(inputVal==null||inputVal.isEmpty())
                ((TextView) inputView).setText("");
            else{
                newVal= AppUtils.formatDecimalString(inputVal, AppUtils.defaultDecimals);
                ((TextView) inputView).setText(newVal );
            }
        }catch(Exception e){
            ((TextView) inputView).setText(inputVal);
        }
    }
}
