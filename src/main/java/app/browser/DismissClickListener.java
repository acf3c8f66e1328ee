/*
 * Dismisses the home activity's exit dialog when clicked; the dialog must already be assigned to
 * exitDialog.
 */
package app.browser;

import android.view.View;

import com.dalronex.pdfeditorpdfconverter.HomeActivy_pdf;

public class DismissClickListener implements View.OnClickListener {

    public final HomeActivy_pdf activity;

    public DismissClickListener(HomeActivy_pdf homeActivy_pdf) {
        activity = homeActivy_pdf;
    }

    @Override
    public void onClick(View view) {
        activity.exitDialog.dismiss();
    }
}
