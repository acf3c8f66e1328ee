/*
 * Opens a recent file in PDFViewerActity_pdf when its row is tapped, after first parsing the file
 * at share_path with PdfReader.
 */
package app.browser;

import android.content.Intent;
import android.view.View;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import com.dalronex.pdfeditorpdfconverter.PDFViewerActity_pdf;
import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;

import java.io.IOException;

public class RecentFileClickListener implements View.OnClickListener {
    public final RecentFilesAdapter adapter;
    public final Recent_File_Box box;

    public RecentFileClickListener(RecentFilesAdapter adapter, Recent_File_Box box) {
        this.adapter = adapter;
        this.box = box;
    }

    @Override
    public void onClick(View view) {
        try {
            // The reader is built from share_path and not kept. An IOException is only logged, and
            // the viewer starts anyway.
            new PdfReader(new RandomAccessFileOrArray(box.share_path, false, true), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClass(adapter.context, PDFViewerActity_pdf.class);
        // The viewer receives box.path under the extra key "KEY", not share_path.
        intent.putExtra("KEY", box.path);
        adapter.context.startActivity(intent);
    }
}
