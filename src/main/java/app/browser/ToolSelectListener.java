/*
 * Routes a pick from the viewer's tool list dialog to the matching tool activity. The clicked
 * index i selects one of twelve activities, each started for a result with request code 100 from
 * parent.activity. The page tools (split, delete, reorder and extract pages) must first pass
 * checkPages with choice, and they stop if it returns false. An index outside 0 to 11 starts
 * nothing.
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
import com.dalronex.pdfeditorpdfconverter.PDFToIeActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.PDFToWordActy_pdf;
import com.dalronex.pdfeditorpdfconverter.PDFViewerActivityLah_pdf;
import com.dalronex.pdfeditorpdfconverter.ReduceSizeActty_pdf;
import com.dalronex.pdfeditorpdfconverter.RemovePasrdActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.ReorderPagsActivity_pdf;
import com.dalronex.pdfeditorpdfconverter.RotatePagesActity_pdf;
import com.dalronex.pdfeditorpdfconverter.SplitPDFActity_pdf;

public class ToolSelectListener implements DialogInterface.OnClickListener {
    /**
     * parent gives the activity that starts each tool and that checkPages receives; activity is
     * only the Context used to build each Intent.
     */
    public final PDFViewerActivityLah_pdf.OperationPicker parent;
    /**
     * Passed unchanged to checkPages for the page tools.
     */
    public final int choice;
    public final Activity activity;

    public ToolSelectListener(PDFViewerActivityLah_pdf.OperationPicker parent, int choice, Activity activity) {
        this.parent = parent;
        this.choice = choice;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The branch order must follow the order of the items in the dialog, because i is the
        // position of the clicked item.
        if (i == 0) {
            // When checkPages returns false, no activity is started for this pick.
            if (!PDFViewerActivityLah_pdf.checkPages(parent.activity, choice)) {
                return;
            }
            Intent intent = new Intent(activity, SplitPDFActity_pdf.class);
            // Every tool shares request code 100, so the code alone does not tell which tool a
            // result came from.
            parent.activity.startActivityForResult(intent, 100);
        } else if (i == 1) {
            // Items 1, 2, 4, 5, 7, 9, 10 and 11 start their tool without a page check.
            Intent intent = new Intent(activity, PDFToIeActivity_pdf.class);
            parent.activity.startActivityForResult(intent, 100);
        } else if (i == 2) {
            Intent intent = new Intent(activity, PDFToWordActy_pdf.class);
            parent.activity.startActivityForResult(intent, 100);
        } else if (i == 3) {
            // Delete pages runs the same checkPages gate as split, as do reorder at 6 and extract
            // pages at 8.
            if (!PDFViewerActivityLah_pdf.checkPages(parent.activity, choice)) {
                return;
            }
            Intent intent = new Intent(activity, DeletePagesAvity_pdf.class);
            parent.activity.startActivityForResult(intent, 100);
        } else if (i == 4) {
            Intent intent = new Intent(activity, EncryptPDFActty_pdf.class);
            parent.activity.startActivityForResult(intent, 100);
        } else if (i == 5) {
            Intent intent = new Intent(activity, RemovePasrdActivity_pdf.class);
            parent.activity.startActivityForResult(intent, 100);
        } else if (i == 6) {
            if (!PDFViewerActivityLah_pdf.checkPages(parent.activity, choice)) {
                return;
            }
            Intent intent = new Intent(activity, ReorderPagsActivity_pdf.class);
            parent.activity.startActivityForResult(intent, 100);
        } else if (i == 7) {
            Intent intent = new Intent(activity, ExtractImagesActivity.class);
            parent.activity.startActivityForResult(intent, 100);

        } else if (i == 8) {
            if (!PDFViewerActivityLah_pdf.checkPages(parent.activity, choice)) {
                return;
            }

            Intent intent = new Intent(activity, ExtractPagesActy_pdf.class);
            parent.activity.startActivityForResult(intent, 100);

        } else if (i == 9) {
            Intent intent = new Intent(activity, RotatePagesActity_pdf.class);
            parent.activity.startActivityForResult(intent, 100);

        } else if (i == 10) {
            Intent intent = new Intent(activity, AddWatermarkAvity_pdf.class);
            parent.activity.startActivityForResult(intent, 100);

        } else if (i == 11) {
            Intent intent = new Intent(activity, ReduceSizeActty_pdf.class);
            parent.activity.startActivityForResult(intent, 100);

        }
    }
}
