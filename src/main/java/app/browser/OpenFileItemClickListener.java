/*
 * Opens a PDF tapped in the fragment's flat list. The file is parsed into fragment.pdfDocument and
 * recorded in the Recent_File_Box store, replacing any entry with the same name.
 * PDFViewerActity_pdf is then started with the file's URI string under the extra "KEY".
 */
package app.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import com.dalronex.pdfeditorpdfconverter.FileBrowserFragmentForAllPDF_pdf;
import com.dalronex.pdfeditorpdfconverter.PDFViewerActity_pdf;
import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;

import java.io.File;
import java.io.IOException;

public class OpenFileItemClickListener implements AdapterView.OnItemClickListener {

    public final FileBrowserFragmentForAllPDF_pdf fragment;

    public OpenFileItemClickListener(FileBrowserFragmentForAllPDF_pdf fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position i indexes flatAdapter directly, so the adapter must hold FileItem
        // objects in the order they are listed.
        FileItem fileItem = (FileItem) fragment.flatAdapter.getItem(i);
        try {
            RandomAccessFileOrArray pdfSource = new RandomAccessFileOrArray(fileItem.path, false, true);
            // On IOException pdfDocument keeps its previous value, and the viewer below still
            // opens.
            fragment.pdfDocument = new PdfReader(pdfSource, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(fileItem.path);
        String fileName = file.getName();
        boolean toAdd = true;
        // pdfFiles is set again to the store's box on every tap, before it is searched.
        fragment.pdfFiles = AppUtils.boxStore.boxFor(Recent_File_Box.class);
        for (int a = 0; a < fragment.pdfFiles.count(); a++) {
            // Entries match on file name alone, so a file with the same name from another folder
            // replaces the earlier entry, and the stored path becomes this one.
            if (fragment.pdfFiles.getAll().get(a).name.equals(fileName)) {
                // A matching entry is removed and put back as a new record with the current path,
                // URI and size, rather than edited in place.
                fragment.pdfFiles.remove(fragment.pdfFiles.getAll().get(a).getId());
                Recent_File_Box recentFileBox = new Recent_File_Box();
                recentFileBox.setName(fileName);
                recentFileBox.setUri(Uri.fromFile(file).toString());
                recentFileBox.setPath(fileItem.path);
                recentFileBox.setSize(Long.valueOf(fileItem.size));
                fragment.pdfFiles.put(recentFileBox);
                toAdd = false;
            }
        }
        // A new record is added only when no stored name matched.
        if (toAdd) {
            Recent_File_Box recentFileBox = new Recent_File_Box();
            recentFileBox.setName(fileName);
            recentFileBox.setUri(Uri.fromFile(file).toString());
            recentFileBox.setPath(fileItem.path);
            recentFileBox.setSize(Long.valueOf(fileItem.size));
            fragment.pdfFiles.put(recentFileBox);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(fragment.getActivity(), PDFViewerActity_pdf.class);
        intent.putExtra("KEY", Uri.fromFile(file).toString());
        fragment.startActivity(intent);
    }
}
