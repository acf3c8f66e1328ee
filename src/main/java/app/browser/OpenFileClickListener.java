/*
 * Click handler in the file browser's operation dialog that opens a file in the PDF viewer. Before
 * launching, it records the file in the ObjectBox recent-files box, replacing any entry with the
 * same file name. It then starts the viewer with the file's URI under "KEY" and closes the dialog.
 */
package app.browser;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.PDFViewerActity_pdf;
import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;

import java.io.File;

public class OpenFileClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final File file;
    public final String path;
    public final Long size;
    public final FileBrorActivity_pdf.OperationDialog owner;

    public OpenFileClickListener(FileBrorActivity_pdf.OperationDialog operationDialog, File file, String path, Long size, Dialog dialog) {
        this.owner = operationDialog;
        this.file = file;
        this.path = path;
        this.size = size;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String fileName = this.file.getName();
        boolean isNeedToAdd = true;
        // Needs AppUtils.boxStore to be built; the box handle is also kept on the activity.
        this.owner.activity.recentFiles = AppUtils.boxStore.boxFor(Recent_File_Box.class);
        // Replace an existing recent entry with the same name
        int i = 0;
        while (true) {
            // count() and getAll() are read again on each pass, so the index always refers to the
            // current contents of the box.
            if (i >= this.owner.activity.recentFiles.count()) {
                break;
            }
            if (this.owner.activity.recentFiles.getAll().get(i).name.equals(fileName)) {
                io.objectbox.Box<Recent_File_Box> dbHandeller = this.owner.activity.recentFiles;
                // The matching entry is removed and a fresh one with the current URI, path and
                // size is put in its place, so the count stays the same across the swap.
                dbHandeller.remove(dbHandeller.getAll().get(i).getId());
                Recent_File_Box _box = new Recent_File_Box();
                _box.setName(fileName);
                _box.setUri(Uri.fromFile(this.file).toString());
                _box.setPath(this.path);
                _box.setSize(this.size);
                this.owner.activity.recentFiles.put(_box);
                isNeedToAdd = false;
            }
            i++;
        }
        // Only a name not found above gets a new entry.
        if (isNeedToAdd) {
            Recent_File_Box _box2 = new Recent_File_Box();
            _box2.setName(fileName);
            _box2.setUri(Uri.fromFile(this.file).toString());
            _box2.setPath(this.path);
            _box2.setSize(this.size);
            this.owner.activity.recentFiles.put(_box2);
        }
        Intent webIntent = new Intent("android.intent.action.VIEW");
        webIntent.setClass(this.owner.activity, PDFViewerActity_pdf.class);
        webIntent.putExtra("KEY", Uri.fromFile(this.file).toString());
        this.owner.activity.startActivity(webIntent);
        this.dialog.dismiss();
    }
}
