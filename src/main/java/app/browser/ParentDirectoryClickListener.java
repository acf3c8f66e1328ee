/*
 * Moves the file browser up one level by loading the directory the activity reports as the current
 * parent.
 */
package app.browser;

import android.view.View;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;

public class ParentDirectoryClickListener implements View.OnClickListener {

    public final FileBrorActivity_pdf activity;

    public ParentDirectoryClickListener(FileBrorActivity_pdf activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadDirectory(activity.getParentDirectory());
    }
}
