/*
 * Click handler in the file browser's operation dialog that renames a file or folder. It opens a
 * second dialog prefilled with the current name minus its extension, and it filters out characters
 * not allowed in file names. On Done it adds the extension the file type needs, checks for a name
 * clash, renames on disk, and refreshes either the folder view or the scanned list. The operation
 * dialog is dismissed as soon as the rename dialog is shown.
 */
package app.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;

import java.io.File;
import java.util.Locale;

public class RenameClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final File file;
    public final String fileType;
    public final FileBrorActivity_pdf.OperationDialog owner;

    public RenameClickListener(FileBrorActivity_pdf.OperationDialog operationDialog, File file, String type, Dialog dialog) {
        this.owner = operationDialog;
        this.file = file;
        this.fileType = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final String originalFileName = this.file.getName();
        final boolean isImage = FileFilters.isImage(this.fileType);
        final EditText input = new EditText(this.owner.activity);
        input.setSingleLine();
        // The extension is stripped only when a dot appears after the first character: "a.b.pdf"
        // shows "a.b", while ".hidden" is shown whole.
        input.setText(originalFileName.indexOf(".") > 0 ? originalFileName.substring(0, originalFileName.lastIndexOf(".")) : originalFileName);
        input.setSelectAllOnFocus(true);
        // Reject characters that are not allowed in file names
        input.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
                while (start < end) {
                    if ("|\\?*<\":>/".contains(String.valueOf(source.charAt(start)))) {
                        // Returning an empty string drops the whole inserted chunk, so pasting
                        // "a/b" inserts nothing; returning null keeps the input as typed.
                        return "";
                    }
                    start++;
                }
                return null;
            }
        }});
        input.setHint("Enter file name");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
        builder.setTitle("Rename File");
        builder.setView(input);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                String strFileName = input.getText().toString().trim();
                // A name of just ".pdf", in any letter case, counts as empty.
                if (strFileName == null || strFileName.length() == 0 || strFileName.equalsIgnoreCase(".pdf")) {
                    AppState.instance.showToast("Empty file name not allowed");
                    return;
                }
                String _newName = strFileName;
                // Folders keep the typed name as is. Images keep .jpg or .png or else get .png, so
                // "photo.jpeg" becomes "photo.jpeg.png". Other files get .pdf, so "report" becomes
                // "report.pdf".
                if (!RenameClickListener.this.file.isDirectory()) {
                    if (isImage && !_newName.toLowerCase(Locale.ENGLISH).endsWith(".jpg") && !_newName.toLowerCase(Locale.ENGLISH).endsWith(".png")) {
                        _newName = _newName + ".png";
                    } else if (!isImage && !_newName.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
                        _newName = _newName + ".pdf";
                    }
                }
                File newFile = new File(RenameClickListener.this.file.getParent() + File.separatorChar + _newName);
                try {
                    // Comparing canonical paths treats an unchanged name as nothing to do.
                    if (RenameClickListener.this.file.getCanonicalPath().equals(newFile.getCanonicalPath())) {
                        d.dismiss();
                        return;
                    }
                    // An existing target is never overwritten.
                    if (newFile.exists()) {
                        AppState.instance.showToast("File with given name already exists");
                        return;
                    }
                    if (RenameClickListener.this.file.renameTo(newFile)) {
                        InterstitialAdManager.showInterstitial(RenameClickListener.this.owner.activity, false, true);
                        AppState.instance.showToast("Rename successful");
                        // Folder view reloads the current directory; the flat list is rebuilt by a
                        // new scan instead.
                        if (RenameClickListener.this.owner.activity.isFolderViewMode()) {
                            RenameClickListener.this.owner.activity.loadDirectory(RenameClickListener.this.owner.activity.currentDirectory);
                        } else {
                            AppState.instance.startScanning();
                        }
                    } else {
                        AppState.instance.showToast("Rename failed");
                    }
                    d.dismiss();
                } catch (Exception e) {
                    d.dismiss();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
        // The operation dialog closes right after the rename dialog appears, leaving only the
        // rename dialog on screen.
        this.dialog.dismiss();
    }
}
