/*
 * Opens a one-line text prompt for a new folder name when the chooser's create button is pressed.
 * The fragment, path view, adapter and button it holds are passed on to
 * CreateFolderConfirmListener. That listener creates the folder under the path shown and refreshes
 * the same listing.
 */
package app.browser;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class CreateFolderClickListener implements View.OnClickListener
{
	public final OutputDirectoryFragment fragment;
	public final TextView pathView;
	public final FileListAdapter adapter;
	public final View createButton;

	public CreateFolderClickListener(OutputDirectoryFragment fragment, TextView pathView, FileListAdapter adapter, View createButton)
	{
		this.fragment = fragment;
		this.pathView = pathView;
		this.adapter = adapter;
		this.createButton = createButton;
	}

	@Override
	public void onClick(View view)
	{
		final EditText input = new EditText(fragment.getActivity());
		input.setSingleLine();
		input.setHint("Enter directory name");

		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle("Create New Directory");
		builder.setView(input);
		// The confirm listener gets this object and the input field, so it can read the typed name
		// and reach the chooser's views later.
		builder.setPositiveButton("Done", new CreateFolderConfirmListener(this, input));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
