/*
 * Handles a tap in the operation dialog by mapping the chosen index to a tool activity. The
 * activity is started from the host fragment with request code 100, so each tool's result returns
 * to that fragment's onActivityResult. Indexes 0, 3, 6 and 8 first call
 * FileBrowserFragmentForAllPDF_pdf.hasEnoughPages for the entry at position, and start nothing
 * when it returns false. An index outside 0 to 11 starts nothing.
 */
package app.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalronex.pdfeditorpdfconverter.AddWatermarkAvity_pdf;
import com.dalronex.pdfeditorpdfconverter.DeletePagesAvity_pdf;
import com.dalronex.pdfeditorpdfconverter.EncryptPDFActty_pdf;
import com.dalronex.pdfeditorpdfconverter.ExtractImagesActivity;
import com.dalronex.pdfeditorpdfconverter.ExtractPagesActy_pdf;
import com.dalronex.pdfeditorpdfconverter.FileBrowserFragmentForAllPDF_pdf;
import com.dalronex.pdfeditorpdfconverter.PDFToIeActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.PDFToWordActy_pdf;
import com.dalronex.pdfeditorpdfconverter.ReduceSizeActty_pdf;
import com.dalronex.pdfeditorpdfconverter.RemovePasrdActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.ReorderPagsActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.RotatePagesActity_pdf;
import com.dalronex.pdfeditorpdfconverter.SplitPDFActity_pdf;

public class OperationClickListener implements DialogInterface.OnClickListener {
    /**
     * Supplies the fragment that starts each activity and receives its result.
     */
    public final FileBrowserFragmentForAllPDF_pdf.OperationPicker host;
    /**
     * Position of the chosen file in the list; it is passed to hasEnoughPages.
     */
    public final int position;
    /**
     * Context used to build each explicit Intent.
     */
    public final Activity activity;

    public OperationClickListener(FileBrowserFragmentForAllPDF_pdf.OperationPicker host, int position, Activity activity) {
        this.host = host;
        this.position = position;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        // Index 0 is one of the four operations guarded by the page check; if the check fails the
        // tap is ignored.
        if (which == 0) {
            if (!FileBrowserFragmentForAllPDF_pdf.hasEnoughPages(host.fragment, position)) {
                return;
            }
            intent = new Intent(activity, SplitPDFActity_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 1) {
            intent = new Intent(activity, PDFToIeActivity_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 2) {
            intent = new Intent(activity, PDFToWordActy_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 3) {
            if (!FileBrowserFragmentForAllPDF_pdf.hasEnoughPages(host.fragment, position)) {
                return;
            }
            intent = new Intent(activity, DeletePagesAvity_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 4) {
            intent = new Intent(activity, EncryptPDFActty_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 5) {
            intent = new Intent(activity, RemovePasrdActivity_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 6) {
            if (!FileBrowserFragmentForAllPDF_pdf.hasEnoughPages(host.fragment, position)) {
                return;
            }
            intent = new Intent(activity, ReorderPagsActivity_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 7) {
            intent = new Intent(activity, ExtractImagesActivity.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 8) {
            if (!FileBrowserFragmentForAllPDF_pdf.hasEnoughPages(host.fragment, position)) {
                return;
            }
            intent = new Intent(activity, ExtractPagesActy_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 9) {
            intent = new Intent(activity, RotatePagesActity_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 10) {
            intent = new Intent(activity, AddWatermarkAvity_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        } else if (which == 11) {
            intent = new Intent(activity, ReduceSizeActty_pdf.class);
            host.fragment.startActivityForResult(intent, 100);
        }
    }
}
