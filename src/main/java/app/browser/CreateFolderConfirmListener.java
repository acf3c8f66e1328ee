/*
 * Handles the Done button of the new-folder prompt. It joins the shown path and the typed name,
 * asks OutputDirectoryFragment.createDirectory to make the folder, and reports the outcome with a
 * toast. On success it re-lists the directory in the path view so the new folder appears. The soft
 * keyboard is hidden and the dialog dismissed in every case, including an empty name.
 */
package app.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

public class CreateFolderConfirmListener implements DialogInterface.OnClickListener
{
	public final CreateFolderClickListener clickListener;
	public final EditText input;

	public CreateFolderConfirmListener(CreateFolderClickListener clickListener, EditText input)
	{
		this.clickListener = clickListener;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Toast toast;
		String dirName = input.getText().toString();

		// An empty name skips creation entirely; only the keyboard hiding and dismissal below run.
		if(!dirName.equals("")) {
			// Example: path view '/storage/docs' and name 'scans' give '/storage/docs/scans'.
			String newDirPath = clickListener.pathView.getText().toString() + "/" + dirName;
			OutputDirectoryFragment.CreateResult cr = clickListener.fragment.createDirectory(newDirPath);
			if(cr == OutputDirectoryFragment.CreateResult.SUCCESS) {
				// This is the directory from the path view, not the new folder, so the chooser
				// keeps showing where the user was, now with the new entry.
				File newDir = new File(clickListener.pathView.getText().toString());
				clickListener.fragment.populateListing(newDir, clickListener.adapter, clickListener.pathView, clickListener.createButton);
				InterstitialAdManager.showInterstitial(clickListener.fragment.getActivity(), true, true);
				toast = Toast.makeText(clickListener.fragment.getActivity(), "Folder created successfully", Toast.LENGTH_LONG);
				toast.show();
			} else if(cr == OutputDirectoryFragment.CreateResult.ALREADY_EXISTS) {
				toast = Toast.makeText(clickListener.fragment.getActivity(), "Folder with same name already exists!", Toast.LENGTH_LONG);
				toast.show();
			} else {
				toast = Toast.makeText(clickListener.fragment.getActivity(), "Error while creating directory", Toast.LENGTH_LONG);
				toast.show();
			}
		}
		// hide the keyboard
		InputMethodManager inputMethodManager =
				(InputMethodManager) AppState.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The input service is asked to hide the keyboard only when it is active; the field's
		// window token ties the request to this prompt.
		if(inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
		dialog.dismiss();
	}
}
