/*
 * Builds a send intent from the failed task's activity, taking subject and body from the tool's
 * name and description and the attachment from its file URI or URIs. Three activity types are
 * recognised, and web-to-PDF sends no attachment.
 */
package app.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalronex.pdfeditorpdfconverter.MergePdfActty_pdf;
import com.dalronex.pdfeditorpdfconverter.WebToPdfActty_pdf;

// OK button of ProgressTask's failure dialog: opens an email with the failed operation and its source file(s) attached.
public class EmailClickListener implements View.OnClickListener {
    public final ProgressTask task;
    public final Dialog dialog;

    public EmailClickListener(ProgressTask task, Dialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Activity activity = task.activity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to email apps.
        intent.setType("message/rfc822");
        String subject = null;
        String body = null;
        if (activity instanceof PageRangeActivity) {
            PageRangeActivity tool = (PageRangeActivity) activity;
            subject = tool.getToolName();
            body = tool.getToolDescription();
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(tool.getFileUri()));
        } else if (activity instanceof MergePdfActty_pdf) {
            MergePdfActty_pdf merge = (MergePdfActty_pdf) activity;
            subject = merge.getToolName();
            body = merge.getToolDescription();
            // Merge attaches several files, so it switches to ACTION_SEND_MULTIPLE and puts the
            // URI list under EXTRA_STREAM.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, merge.getFileUris());
        } else if (activity instanceof WebToPdfActty_pdf) {
            subject = ((WebToPdfActty_pdf) activity).getToolName();
            body = ((WebToPdfActty_pdf) activity).getToolDescription();
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "Operation failed : " + subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(Intent.createChooser(intent, "Send email"));
        } catch (Exception e) {
            AppState.instance.showToast("No email application available");
        }
        dialog.dismiss();
    }
}
