/*
 * Handles taps in the flat file list: the tapped FileItem either goes to the Word-to-PDF screen
 * through the static ConversionState.selectedFile, started for result with request code 100, or is
 * opened by a new LoadDocumentTask. No directory navigation happens here; every row is treated as
 * a file.
 */
package app.browser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.WordToPdfActvity_pdf;

public class FlatItemClickListener implements AdapterView.OnItemClickListener {

    public final FileBrorActivity_pdf activity;

    public FlatItemClickListener(FileBrorActivity_pdf fileBrorActivity_pdf) {
        activity = fileBrorActivity_pdf;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        FileItem file = (FileItem) activity.flatFileAdapter.getItem(i);
        if (activity.operation.equals("Word to PDF")) {
            ConversionState.selectedFile = file;
            activity.startActivityForResult(new Intent(activity.context, WordToPdfActvity_pdf.class), 100);
        } else {
            FileBrorActivity_pdf.LoadDocumentTask task = activity.new LoadDocumentTask(file);
            task.execute();
        }
    }
}
