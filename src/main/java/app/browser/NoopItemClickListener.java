/*
 * Item click listener that does nothing on any click; the fragment passed in is not kept.
 */
package app.browser;

import android.view.View;
import android.widget.AdapterView;

import com.dalronex.pdfeditorpdfconverter.FileBrowserFragmentForAllPDF_pdf;

public class NoopItemClickListener implements AdapterView.OnItemClickListener {
    public NoopItemClickListener(FileBrowserFragmentForAllPDF_pdf fragment) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


    }
}
