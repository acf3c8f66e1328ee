/*
 * Base for background document operations that show a blocking progress dialog while they run and
 * then report the outcome. The constructor clears ConversionState.cancelRequested and shows the
 * dialog at once. Subclasses do the work, send status text through publishMessage, and return a
 * TaskResult. Dismissing the dialog while the task is pending or running sets the shared cancel
 * flag. onPostExecute deletes the output at filePath on failure or cancel, finishes the activity
 * with RESULT_OK on success, and otherwise shows a toast or an error dialog chosen by the host
 * activity's type.
 */
package app.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalronex.pdfeditorpdfconverter.MergePdfActty_pdf;
import com.dalronex.pdfeditorpdfconverter.MultiImageToPDFActty_pdf;
import com.dalronex.pdfeditorpdfconverter.R;
import com.dalronex.pdfeditorpdfconverter.SplitPDFActity_pdf;
import com.dalronex.pdfeditorpdfconverter.WebToPdfActty_pdf;

import java.io.File;

public abstract class ProgressTask extends AsyncTask implements DialogInterface.OnDismissListener
{
	public enum TaskResult
	{
		SUCCESS, FAILED, OUT_OF_MEMORY
	};

	public Activity activity;

	public String filePath;

	public Dialog progressDialog;
	public TextView progressText;

	/**
	 * Reference to this task that onDismiss uses to check the task's status.
	 */
	public ProgressTask self = this;

	public ProgressTask(Context ctx, String _filePath)
	{
		ConversionState.cancelRequested = false;
		// ctx must be an Activity, because it is finished on success and hosts the failure
		// dialogs.
		activity = (Activity) ctx;
		filePath = _filePath;

		progressDialog = new Dialog(ctx);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		progressDialog.setContentView(R.layout.progress_indicator_t);

		progressText = (TextView) progressDialog.findViewById(R.id.progressText);

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(this);
		progressDialog.show();
	}

	public void publishMessage(String newMessage)
	{
		// Wraps the text in a String array; onProgressUpdate casts it back and shows element 0.
		super.publishProgress(new String[] { newMessage });
	}

	@Override
	public Object doInBackground(Object[] params)
	{
		// The raw AsyncTask entry forwards to the Void overload that subclasses override; the base
		// version returns null, which onPostExecute treats as a failure.
		return doInBackground(new Void[0]);
	}

	protected Object doInBackground(Void... params)
	{
		return null;
	}

	public void setFilePath(String _filePath)
	{
		filePath = _filePath;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		try
		{
			if (self != null && self.getStatus() == Status.PENDING || self.getStatus() == Status.RUNNING)
				ConversionState.cancelRequested = true;
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onPostExecute(Object result)
	{
		TaskResult status = (TaskResult) result;

		// Cancelled, failed and out-of-memory runs remove any partial output file first.
		if (ConversionState.cancelRequested
				|| status == TaskResult.FAILED
				|| status == TaskResult.OUT_OF_MEMORY)
		{
			try
			{
				if (filePath != null)
				{
					File newFile = new File(filePath);
					if (newFile.exists())
						newFile.delete();
				}
			}
			catch (Exception e)
			{
			}

			// A cancelled run stops here, so it skips result reporting and the cleanup thread.
			if (ConversionState.cancelRequested) return;
		}

		try
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		catch (Exception e)
		{
		}

		// a reported success without an output file counts as a failure
		try
		{
			if (filePath != null && status == TaskResult.SUCCESS && !(new File(filePath).exists()))
				status = TaskResult.FAILED;
		}
		catch (Exception e)
		{
		}

		if (status == TaskResult.SUCCESS)
		{
			// Rescans the output directory, then reports success and closes the activity with
			// RESULT_OK.
			AppState.instance.scanPath(FileFilters.getOutputDirectory());
			AppState.instance.onOperationSucceeded();
			AppState.instance.showToast(getCreatedMessage());
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
		else
		{
			AppState.instance.onOperationFailed();

			// Image-to-PDF and split failures get only a toast and return before the cleanup
			// thread starts.
			if (activity instanceof MultiImageToPDFActty_pdf)
			{
				AppState.instance.showToast("Images to PDF operation failed!");
				AppState.instance.logEvent("Operation failed : Multi Image to PDF");
				return;
			}
			else if (activity instanceof SplitPDFActity_pdf)
			{
				AppState.instance.showToast("Something went wrong, unable to Split PDF!");
				AppState.instance.logEvent("Operation failed : Split PDF");
				return;
			}

			try
			{
				String attempted = "";
				// The tool name comes from whichever known activity type hosts the task; for any
				// other host it stays "", which is not null, so the dialog is still shown.
				if (activity instanceof PageRangeActivity) attempted = ((PageRangeActivity) activity).getToolName();
				else if (activity instanceof WebToPdfActty_pdf) attempted = ((WebToPdfActty_pdf) activity).getToolName();
				else if (activity instanceof MergePdfActty_pdf) attempted = ((MergePdfActty_pdf) activity).getToolName();

				if (attempted == null)
				{
					AppState.instance.showToast("Something went wrong, please try again later.");
					return;
				}

				AppState.instance.logEvent("Operation failed " + attempted);

				Dialog emaildialog = new Dialog(activity);
				emaildialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// Out-of-memory failures get their own layout and message; other failures show the
				// email layout with getComplexFileMessage.
				if (status == TaskResult.OUT_OF_MEMORY)
				{
					emaildialog.setContentView(R.layout.out_of_memory_error_layout);
					TextView dialog_message = (TextView) emaildialog.findViewById(R.id.dialog_message);
					dialog_message.setText("It seems your device doesn't have sufficient memory.\n"
											+ "Would request you to clear some storage and please try again.");
					AppState.instance.logEvent("Out Of Memory error");
				}
				else
				{
					emaildialog.setContentView(R.layout.email_screlayout);
					TextView dialog_message = (TextView) emaildialog.findViewById(R.id.dialog_message);
					dialog_message.setText(getComplexFileMessage());
				}

				View button = emaildialog.findViewById(R.id.dialog_okButton);

				// The OK button may be absent from the layout; a missing cancel button throws and
				// is swallowed by the catch below.
				if (button != null)
					button.setOnClickListener(new EmailClickListener(this, emaildialog));

				emaildialog.findViewById(R.id.dialog_cancelButton).setOnClickListener(
						new DialogDismissListener(this, emaildialog));
				emaildialog.setOnCancelListener(new CancelFinishListener(this));

				emaildialog.show();

			}
			catch (Exception e)
			{
			}
		}

		// Runs after success or after the failure dialog path, but not after the early returns
		// above.
		new Thread(new CacheCleanupRunnable(this)).start();
	}

	@Override
	public void onProgressUpdate(Object[] values)
	{
		String[] text = (String[]) values;
		super.onProgressUpdate(text);
		// Only the first published string is shown.
		progressText.setText(text[0]);
	}

	public String getCreatedMessage()
	{
		if (filePath == null) return "";
		return "Created file " + filePath;
	}

	public String getComplexFileMessage()
	{
		return "It seems the file is too complex to perform operation on the device.\n"
				+ "\nConsider emailing the file to us and we'll send the output file back to you as soon as possible."
				+ "\n" + "\nPlease note, we do not share your files & data with anyone else"
				+ " nor are they stored on our server.";
	}
}
