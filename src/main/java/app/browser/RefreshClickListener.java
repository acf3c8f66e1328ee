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
        // Reloads the fragment's current path rather than a fixed root.
        fragment.loadFiles(fragment.getCurrentPath());
    }
}
