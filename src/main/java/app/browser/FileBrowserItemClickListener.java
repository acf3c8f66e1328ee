package app.browser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.WordToPdfActvity_pdf;

import java.io.File;

public class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {

    public final FileBrorActivity_pdf activity;

    public FileBrowserItemClickListener(FileBrorActivity_pdf activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem file = (FileItem) activity.fileAdapter.getItem(position);
        // Directories are opened. The row named "Go to parent
        // directory" goes up instead.
        if (file.isDirectory) {
            if (file.name.equals("Go to parent directory")) {
                activity.loadDirectory(activity.getParentDirectory());
            } else {
                activity.loadDirectory(new File(file.path));
            }
        } else {
            // "Word to PDF" hands the file over through the static ConversionState.selectedFile before
            // starting, with request code 100. Every other operation runs a LoadDocumentTask.
            if (activity.operation.equals("Word to PDF")) {
                ConversionState.selectedFile = file;
                activity.startActivityForResult(new Intent(activity.context, WordToPdfActvity_pdf.class), 100);
            } else
                activity.new LoadDocumentTask(file).execute();
        }
    }
}
