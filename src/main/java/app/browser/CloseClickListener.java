/*
 * Finishes the given home activity whenever the view this listener is attached to is clicked,
 * closing that screen.
 */
package app.browser;

import android.view.View;

import com.dalronex.pdfeditorpdfconverter.HomeActivy_pdf;

public class CloseClickListener implements View.OnClickListener {

    public final HomeActivy_pdf activity;

    public CloseClickListener(HomeActivy_pdf homeActivy_pdf) {
        activity = homeActivy_pdf;
    }

    @Override
    public void onClick(View clickedView) {
        activity.finish();
    }
}
