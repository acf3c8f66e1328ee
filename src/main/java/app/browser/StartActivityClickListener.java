/*
 * Launches a prepared intent from the operation dialog's activity with request code 100, so the
 * result comes back to that activity's onActivityResult, then dismisses the popup.
 */
package app.browser;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalronex.pdfeditorpdfconverter.FileBrorActivity_pdf;

public class StartActivityClickListener implements View.OnClickListener
{
	public final FileBrorActivity_pdf.OperationDialog operationDialog;
	public final Intent intent;
	public final Dialog popup;

	public StartActivityClickListener(FileBrorActivity_pdf.OperationDialog operationDialog, Intent intent, Dialog dialog)
	{
		this.operationDialog = operationDialog;
		this.intent = intent;
		this.popup = dialog;
	}

	@Override
	public void onClick(View v)
	{
        operationDialog.activity.startActivityForResult(intent, 100);
        popup.dismiss();
	}
}
