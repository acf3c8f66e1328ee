package app.browser;

import android.view.View;

import com.dalronex.pdfeditorpdfconverter.FileBrowserFragmentForAllPDF_pdf;

public class RefreshClickListener implements View.OnClickListener {
    public final FileBrowserFragmentForAllPDF_pdf fragment;

    public RefreshClickListener(FileBrowserFragmentForAllPDF_pdf fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Shows the parent of the fragment's current directory, like the file browser's parent bar.
        fragment.showDirectory(fragment.getParentDirectory());
    }
}
