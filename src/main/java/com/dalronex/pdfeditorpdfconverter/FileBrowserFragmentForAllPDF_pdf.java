/*
 * Lists PDF files, or Word files when operationName is "Word to PDF", in one of two views: a
 * folder browser or a flat grid grouped by parent folder. From either view the user can share,
 * rename or delete a file, or open it for a PDF operation. onViewCreated builds both adapters,
 * showDirectory fills the folder list, and reloadFiles fills the flat list from AppState's scan
 * results. Search queries and scan updates arrive on the event bus only between onStart and
 * onStop. "Pdf Tools" runs PdfPasswordTask, which parses the file off the UI thread into the
 * shared pdfDocument field; openSelectedFile then uses that field, clears it and shows
 * OperationPicker.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;

import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.PdfReader;

import app.browser.AppState;
import app.browser.FileFilters;
import app.browser.FileItem;
import app.browser.FileListAdapter;
import app.browser.AllPdfListAdapter;
import app.browser.FolderPasswordClickListener;
import app.browser.NoopItemClickListener;
import app.browser.OpenFileItemClickListener;
import app.browser.OperationClickListener;
import app.browser.ConversionState;
import app.browser.PrefsHelper;
import app.browser.RefreshClickListener;

import com.dalronex.pdfeditorpdfconverter.databasdddde.Recent_File_Box;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the flat adapter's icon listener (set in onViewCreated) and as an action-bar navigation
 * listener that only records the view mode.
 */
public class FileBrowserFragmentForAllPDF_pdf  extends Fragment implements ActionBar.OnNavigationListener, AllPdfListAdapter.FileIconListener {

	public static interface FileSelectionListener {
	}

	public View parentDirectoryView;
	public View loadingFilesView, flatListEmptyView;
	public FileListAdapter folderAdapter;
	public AllPdfListAdapter flatAdapter;
	public TextView currentDirectoryText;
	/**
	 * Directory the folder list currently shows; null means the list of storage roots is shown
	 * instead.
	 */
	public File currentFile;
	/**
	 * 0 selects folder mode; any other value selects the flat list. onViewCreated starts it at 1.
	 */
	public int viewMode;

	public ActionMode actionMode;

	/**
	 * Decides which file filter is used (Word or PDF) and which branch openSelectedFile takes;
	 * onViewCreated fixes it to "PDF to Images".
	 */
	public String operationName;

	public Context context;

	/**
	 * Written by PdfPasswordTask on its worker thread and read in onPostExecute and
	 * openSelectedFile on the UI thread; openSelectedFile sets it back to null after handing it
	 * off.
	 */
	public PdfReader pdfDocument;
	public io.objectbox.Box<Recent_File_Box> pdfFiles;

	/**
	 * Returns the folder one level up. It returns null when there is no current folder (after
	 * finishing the activity) or when the current folder is one of several storage roots, which
	 * means "go back to the roots list". With a single storage root it finishes the activity and
	 * returns currentFile itself. Example: with roots "/storage/emulated/0" and "/storage/ABCD"
	 * and currentFile "/storage/ABCD", the result is null.
	 */
	public File getParentDirectory() {
		if (currentFile == null) {
			getActivity().finish();
			return null;
		}

		try {
			String currentPath = currentFile.getCanonicalPath();
			
			ArrayList<String> storagePaths = AppState.instance.getStoragePaths();
			for (String path : storagePaths) {
				// Exact string match against the canonical path, so a trailing slash or a
				// symlinked form of a root does not count as that root.
				if (currentPath.equals(path)) {
					if (storagePaths.size() == 1) {
						getActivity().finish();
						return currentFile;
					}
					return null;
			    }
			}
		} catch (Exception e) {
		}

        // Reached when the path matches no storage root or canonicalising it throws.
        return currentFile.getParentFile();
	}

	public View flatFileListView;

	public boolean isFolderMode() {
		return viewMode == 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call onCreateOptionsMenu would not be invoked for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1001 is ignored entirely. Any other result ends up in actionMode.finish()
		// when actionMode is set, and RESULT_OK also opens OutputDireyActivity_pdf.
		if(resultCode != 1001) {
			if (actionMode != null) {
				actionMode.finish();
			}

			if(resultCode == Activity.RESULT_OK) {
				startActivity(new Intent(getActivity(), OutputDireyActivity_pdf.class));
			}
		}
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clearing first means the menu holds only the items from search_opmenu, whatever was
		// added to it before.
		menu.clear();
		inflater.inflate(R.menu.search_opmenu, menu);

		final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);

		// The host activity must be HomeActivy_pdf, or this cast throws. The action bar's themed
		// context makes the search field match the toolbar styling.
		SearchView searchView = new SearchView( ((HomeActivy_pdf) context).getSupportActionBar().getThemedContext());

		myActionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		myActionMenuItem.setActionView(searchView);
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Only submitting filters the list; typing alone does nothing. The posted event
				// reaches onSearchQuery through the bus, so it is dropped while the fragment is
				// stopped.
				AppState.eventBus.post(new SearchQuery(query));
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				return false;
			}
		});

		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// With a null root, the layout params of the XML root are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.file_bror_layout, null);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// flatAdapter stays null if the view was never created.
		if(flatAdapter != null) {
			flatAdapter.unregister();
		}

		try {
			// onStop has already called unregister(this) by this point, so this second call is wrapped in
			// try.
			AppState.eventBus.unregister(this);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();

		// The home arrow closes the whole activity rather than moving up a folder.
		if (i == android.R.id.home) {
			this.getActivity().finish();
		}
		else if(i == R.id.search) {
			// Mode 100 makes onNavigationItemSelected switch viewMode to 1 without writing the
			// FILE_BROWSER_VIEWING_MODE preference.
			onNavigationItemSelected(1, 100);
		}

		// Returning false leaves the item open to other handlers as well.
		return false;
	}

	@Override
	public void onStart() {
		// Registering here and unregistering in onStop limits bus delivery to the visible lifetime
		// of the fragment.
		AppState.eventBus.register(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();	
		AppState.eventBus.unregister(this);

	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {

		// context is needed later by the options menu and by PdfPasswordTask's dialogs, so it must
		// be set before either runs.
		context = getActivity();
		operationName = "PDF to Images" ;

		// Starting at 1 makes isFolderMode false, so the layout choice at the end shows the flat
		// list.
		viewMode = 1;

		parentDirectoryView = view
				.findViewById(R.id.parentDirectoryLayout);
		currentDirectoryText = (TextView) view
				.findViewById(R.id.currentDirectory);

		loadingFilesView = view.findViewById(R.id.loadingFilesLayout);

		flatFileListView = view
				.findViewById(R.id.flatFileList);
		flatListEmptyView = view
				.findViewById(R.id.flatListEmptyView);

		folderAdapter = new FileListAdapter(getActivity(), operationName);

		try {
			
			AbsListView folderFileList = (ListView) view
					.findViewById(R.id.fileBrowserList);
			folderFileList.setAdapter(folderAdapter);

			View parentLayout = view
					.findViewById(R.id.parentDirectoryLayout);
			if (parentLayout != null) {
				parentLayout.setOnClickListener(new RefreshClickListener(this));
			}
		} catch (Exception e) {
			AbsListView folderFileList = (ListView) view
					.findViewById(R.id.fileBrowserList);
			folderFileList.setAdapter(folderAdapter);
		}

		AbsListView folderFileList = (ListView) view
				.findViewById(R.id.fileBrowserList);
		folderFileList.setEmptyView(view.findViewById(R.id.emptyList));

		// A device with exactly one storage path opens directly inside it; otherwise the folder
		// list starts at the storage-roots list.
		ArrayList<String> storagePaths = AppState.instance.getStoragePaths();
		if (storagePaths != null && storagePaths.size() == 1) {
			showDirectory(new File(storagePaths.get(0)));
		} else {
			showDirectory(null);
		}

		folderFileList.setOnItemClickListener(new NoopItemClickListener(this));

		flatAdapter = new AllPdfListAdapter(getActivity(), operationName);
		StickyGridHeadersGridView flatFileList = (StickyGridHeadersGridView) view
				.findViewById(R.id.flatFileList);
		flatFileList.setAdapter(flatAdapter);
		// Icon taps in the flat grid are routed to onIconClick.
		flatAdapter.listener = this;
		flatFileList.setAreHeadersSticky(true);// Setting this to true allows
												// the heads to be sticky

		reloadFiles();
		flatFileList.setOnItemClickListener(new OpenFileItemClickListener(this));

		// Exactly one of the two layouts is visible, chosen from viewMode.
		boolean folderMode = isFolderMode();
		View folderLayout = view
				.findViewById(R.id.folderViewLayout);
		View flatLayout = view.findViewById(R.id.flatListLayout);
		if (folderMode) {
			folderLayout.setVisibility(View.VISIBLE);
			flatLayout.setVisibility(View.GONE);
		} else {
			flatLayout.setVisibility(View.VISIBLE);
			folderLayout.setVisibility(View.GONE);
		}
		

	}

	@Override
	public void onIconClick(final FileItem item, ImageView file) {
		final File f =new File(item.path);

		final PopupMenu pop=new PopupMenu(getActivity(),file);
		pop.getMenu().add(0,1,1,"Share");
		pop.getMenu().add(0,2,2,"Rename");
		pop.getMenu().add(0,3,3,"Delete");
		pop.getMenu().add(0,4,4,"Pdf Tools");
		pop.show();
		pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item2) {
				switch (item2.getItemId()){
					case 1:{
						boolean isImageFile = FileFilters.isImage(item.path);
						try {
							Intent emailIntent = new Intent(Intent.ACTION_SEND);
							if (isImageFile) {
								emailIntent.setType("image/*");
							} else {
								emailIntent.setType("application/pdf");
							}
							emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Emailing " + f.getName());
							startActivity(Intent.createChooser(emailIntent, "Share"));
						} catch (Exception e) {

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							if (isImageFile) {
								builder.setMessage("No application available to share Images.");
							} else {
								builder.setMessage("No application available to share PDF files.");
							}
							builder.setCancelable(true);
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}

						return true;
					}
					case 2:
					{
						String fileNameOnly  = f.getName();
						boolean isImageRenameFile = FileFilters.isImage(item.path);
						final EditText txtUrl = new EditText(getActivity());

						txtUrl.setSingleLine();
						char indx = '.';
						// Pre-fills the name without its extension, cutting at the last dot only
						// when some dot sits after the first character. For example,
						// "report.final.pdf" becomes "report.final", while ".hidden" stays
						// ".hidden" because indexOf returns 0.
						txtUrl.setText(fileNameOnly.indexOf((int)indx)>0? fileNameOnly.substring(0, fileNameOnly.lastIndexOf(indx)) : fileNameOnly);
						txtUrl.setSelectAllOnFocus(true);

						// Rejects a whole inserted chunk if it holds any of the characters in the
						// string below. Returning "" discards the insertion, and null keeps it
						// unchanged, so pasting "a/b" inserts nothing.
						txtUrl.setFilters(new InputFilter[] {
								new InputFilter() {
									public CharSequence filter(
											CharSequence source,
											int start, int end, Spanned dest,
											int dstart, int dend) {
										for (int i = start; i < end; i++) {
											if ("|\\?*<\":>/".contains(String.valueOf(source.charAt(i)))) {
												return "";
											}
										}
										return null;
									}
								} });

						txtUrl.setHint("Enter file name");

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

						builder.setTitle("Rename File");
						builder.setView(txtUrl);

						builder.setPositiveButton("Done",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										String value = txtUrl.getText().toString().trim();
										// A name that is blank after trimming, or is exactly
										// ".pdf" in any case, is refused with a toast.
										if (value == null || value.length() == 0 || value.equalsIgnoreCase(".pdf")) {
											AppState.instance.showToast("Empty file name not allowed");
										} else {

											// For files, an extension is appended when missing:
											// images get ".png" unless the name ends in .jpg or
											// .png, and other files get ".pdf". For example,
											// "scan" typed for a PDF becomes "scan.pdf".
											// Directories keep the typed name as is.
											if (!f.isDirectory()) {
												if(isImageRenameFile && (!value.toLowerCase(Locale.ENGLISH).endsWith(".jpg") && !value.toLowerCase(Locale.ENGLISH).endsWith(".png"))) {
													value += ".png";
												}
												else if(!isImageRenameFile && !value.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
													value += ".pdf";
												}
											}

											File changed = new File(f.getParent() + File.separatorChar + value);

											try {
												// Renaming to the same path is treated as a no-op
												// and just closes the dialog.
												if (f.getCanonicalPath().equals(changed.getCanonicalPath())) {
													dialog.dismiss();
													return;
												}

												if (changed.exists()) {
													AppState.instance.showToast("File with given name already exists");
												}

												else {
													boolean isRenamed = f.renameTo(changed);

													if (isRenamed) {
														AppState.instance.showToast("Rename successful");
														PrefsHelper.getIntPref("FILE_BROWSER_VIEWING_MODE");
														// Asks AppState to scan again, so the file lists
														// that reloadFiles reads can be rebuilt with the new
														// name.
														AppState.instance.startScanning();
													} else {
														AppState.instance.showToast("Rename failed");
													}
													dialog.dismiss();
												}
											} catch (Exception e) {
												dialog.dismiss();
											}
										}
									}

								});

						builder.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										dialog.dismiss();
									}
								});

						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface arg0) {

								arg0.dismiss();
							}
						});

						AlertDialog alert = builder.create();

						alert.show();

						return true;
					}
					case 3:
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("Are you sure you want to delete "
								+ f.getName() + " ?");
						builder.setCancelable(true);
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										boolean deleted = false;
										// Directories are removed through
										// FileFilters.deleteRecursively and files with
										// File.delete. Any exception leaves deleted false, which
										// leads to the failure toast.
										try {
											if (f.isDirectory()) {
												deleted = FileFilters.deleteRecursively(f);
											} else {
												deleted = f.delete();
											}
										} catch (Exception e2) {
										}
										if (deleted) {
											AppState.instance.showToast(f.getName() + " deleted successfully");
											int mode = PrefsHelper.getIntPref("FILE_BROWSER_VIEWING_MODE");
											// In folder mode the current folder is listed again;
											// otherwise a rescan refreshes the flat list.
											if (isFolderMode()) {
												showDirectory(currentFile);
											} else {
												AppState.instance.startScanning();
											}
										} else {
											AppState.instance.showToast("Unable to delete " + f.getName());
										}
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

										dialog.dismiss();
									}
								});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface arg0) {

								arg0.dismiss();

							}
						});

						AlertDialog alert = builder.create();

						alert.show();
						return true;
					}
					case 4:
					{
						// Parses the file off the UI thread first; the operation picker appears
						// only after the parse succeeds.
						PdfPasswordTask pdfTask = new PdfPasswordTask(item);
						pdfTask.execute();
						return true;
					}
				}
				// Ids other than 1 to 4 are reported as not handled.
				return false;
			}
		});
	}

	/**
	 * Bus event carrying the text submitted in the search field.
	 */
	public static class SearchQuery {
		public String text;

		public SearchQuery(String text) {
			this.text = text;
		}
	}

	@Subscribe
	public void onSearchQuery(SearchQuery searchQuery) {
		// Filters the flat list by the submitted text, then notifies the adapter so the grid
		// redraws.
		flatAdapter.filter(searchQuery.text);
		flatAdapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onScanStatus(AppState.ScanStatusEvent event) {
		// reloadFiles changes views, so it is posted to the UI thread whatever thread delivered
		// the scan event.
		getActivity().runOnUiThread(new Runnable() {
			public void run() { reloadFiles(); }
		});
	}

	/**
	 * Rebuilds the flat list from scratch. It first empties allFiles, then fills it only when the
	 * scan state is FINISHED or SAVED_DIRECTORIES_FETCHED; in any other state it shows just the
	 * loading view. It is synchronized on the fragment, so two reloads never interleave their
	 * clear and add steps.
	 */
	public synchronized void reloadFiles() {

		flatAdapter.allFiles.clear();
		flatAdapter.notifyDataSetChanged();

		final AppState.ScanState state = AppState.instance.getScanState();
		if (state == AppState.ScanState.FINISHED || state == AppState.ScanState.SAVED_DIRECTORIES_FETCHED) {

			List<File> files = new ArrayList<File>();
			// Uses the same Word-or-PDF rule as the folder filter in showDirectory.
			if(operationName.equals("Word to PDF"))
				files.addAll(AppState.instance.getWordFiles());
			else
				files.addAll(AppState.instance.getPdfFiles());

			for (File file : files) {
				FileItem item = new FileItem(file.getAbsolutePath(), file.length());
				// header carries the parent folder path for entries in the flat list.
				item.header = file.getParent();
				flatAdapter.allFiles.add(item);
			}

			flatAdapter.filter(null);
			flatAdapter.notifyDataSetChanged();

			loadingFilesView.setVisibility(View.GONE);
			// Exactly one of the grid and the empty message is shown once loading is done.
			if (flatAdapter.isEmpty()) {
				flatListEmptyView.setVisibility(View.VISIBLE);
				flatFileListView.setVisibility(View.GONE);
			} else {
				flatFileListView.setVisibility(View.VISIBLE);
				flatListEmptyView.setVisibility(View.GONE);
			}
		} else {
			// The scan is still running, so only the spinner shows; a later ScanStatusEvent calls
			// this again.
			flatFileListView.setVisibility(View.GONE);
			flatListEmptyView.setVisibility(View.GONE);
			loadingFilesView.setVisibility(View.VISIBLE);
		}

		flatAdapter.notifyDataSetChanged();

	}

	public void showDirectory(File directory) {
		// currentFile changes and the list is cleared before the checks below, so a missing or
		// unreadable directory ends up as an empty list with currentFile pointing at it.
		currentFile = directory;

		folderAdapter.items.clear();
		folderAdapter.notifyDataSetChanged();

		if (directory == null) {

			ArrayList<String> storagePaths = AppState.instance.getStoragePaths();
			if (storagePaths != null) {
				for (int i = 0; i < storagePaths.size(); i++) {
					FileItem item = new FileItem(storagePaths.get(i));
					item.isStorageRoot = true;
					// Roots are named by position. With three paths, they read "Internal Storage",
					// "External Storage " and "External Storage 2".
					if (i == 0) {
						item.name = "Internal Storage";
					} else if (i == 1) {
						item.name = "External Storage ";
					} else {
						item.name = "External Storage " + i;
					}

					folderAdapter.items.add(item);
				}
			}
			if (parentDirectoryView != null) {
				parentDirectoryView.setVisibility(View.GONE);
			}
			currentDirectoryText.setVisibility(View.GONE);
			folderAdapter.notifyDataSetChanged();

			return;
		} else if (!directory.exists() || !directory.canRead()) {
			return;
		}

		// If canonicalising fails, the path stays "", so the header is blank and the code still
		// offers a way up, as it would for any folder other than "/".
		String currentDirectoryPath = "";
		try {
			currentDirectoryPath = directory.getCanonicalPath();
		} catch (Exception e1) {
		}

		currentDirectoryText.setVisibility(View.VISIBLE);
		currentDirectoryText.setText(currentDirectoryPath);

		// The filesystem root has no way up. On seven- and ten-inch layouts a separate parent bar
		// is shown; on phones the first list row is a "Go to parent directory" item instead.
		if (currentDirectoryPath.equals("/")) {
			if (parentDirectoryView != null) {
				parentDirectoryView.setVisibility(View.GONE);
			}
		} else {
			if (AppState.isTenInch || AppState.isSevenInch) {
				if (parentDirectoryView != null) {
					parentDirectoryView.setVisibility(View.VISIBLE);
				}
			} else {
				folderAdapter.items.add(new FileItem("Go to parent directory", 0L, 0L, true));
			}
		}

		// Subfolders come before files, and each group is sorted by FileFilters.sortFiles.
		// listFiles returns null when the directory can't be listed, hence the null checks.
		File[] subDirectories = directory.listFiles(FileFilters.directoryFilter);
		if (subDirectories != null && subDirectories.length != 0) {
			FileFilters.sortFiles(subDirectories);

			for (File file : subDirectories) {
				try {
					if (!file.getCanonicalPath().equals(FileFilters.tempDir.getCanonicalPath())) { // don't
						// allow
						// to
						// browse
						// the
						// temp
						// directory.
						folderAdapter.items.add(new FileItem(file.getCanonicalPath()));
					}
				} catch (Exception e) {
				}
			}
		}

		// Entries whose canonical path can't be resolved are skipped silently.
		File[] files = directory.listFiles(operationName.equals("Word to PDF") ? FileFilters.wordFileFilter : FileFilters.pdfFileFilter);
		if (files != null && files.length != 0) {
			FileFilters.sortFiles(files);

			for (File file : files) {
				try {
					folderAdapter.items.add(new FileItem(file.getCanonicalPath(), file.length()));
				} catch (Exception e) {
				}
			}
		}
		folderAdapter.notifyDataSetChanged();
	}

	/**
	 * The result codes are 0 when the document opens, -1 when the constructor throws BadPasswordException,
	 * and -2 for any other exception.
	 */
	public class PdfPasswordTask extends AsyncTask<Void, Void, Integer> implements DialogInterface.OnDismissListener {

		public final FileBrowserFragmentForAllPDF_pdf fragment = FileBrowserFragmentForAllPDF_pdf.this;
		public Dialog progressDialog;
		public FileItem fileItem;
		public RandomAccessFileOrArray pdfDoc;

		public PdfPasswordTask(FileItem item) {
			this.fileItem = item;
			// Clears the shared cancel flag when each task is created, before any work starts.
			ConversionState.cancelRequested = false;
		}

		@Override
		public void onPreExecute() {
			// The progress dialog is untitled and transparent, holding only a centered spinner.
			// Dismissing it, for example with Back, reaches onDismiss, which cancels the task.
			progressDialog = new Dialog(context);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			progressDialog.addContentView(new ProgressBar(context), params);
			progressDialog.setOnDismissListener(this);
			progressDialog.show();
		}

		@Override
		public Integer doInBackground(Void... arg0) {

			// Besides the codes listed above, an OutOfMemoryError returns -3.
			try {
				pdfDoc = new RandomAccessFileOrArray(fileItem.path, false, true);

				// Opening with a null password makes a password-protected file throw
				// BadPasswordException, which maps to -1.
				pdfDocument = new PdfReader(pdfDoc, null);

				return 0;
			} catch (com.lowagie.text.exceptions.BadPasswordException ex) {
				return -1;
			} 
			catch (Exception e) {
				pdfDocument = null;
				return -2;
			}
			catch (OutOfMemoryError e) {
				pdfDocument = null;
				return -3;
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			try {
				// Cancels only while the task is queued or running; dismissals after it has
				// finished do nothing.
				if (getStatus() == Status.PENDING || getStatus() == Status.RUNNING) {
					cancel(true);
				}
			} catch (Exception ex) {
			}
		}

		@Override
		public void onPostExecute(Integer result) {
			// A cancelled task skips every result action.
			if (!isCancelled()) {

				try {
					progressDialog.dismiss();
				} catch (Exception e1) {
				}

				if (result == -1) {

					// Adding a password to an already encrypted file is refused. Other operations
					// ask for the password, and the OK button is handled by
					// FolderPasswordClickListener with this task, the text box and the dialog.
					if(operationName.equals("Add Password"))
						AppState.instance.showToast("The PDF is encrypted, please choose a regular PDF");
					else {
						final Dialog passwordDialog = new Dialog(context);
						passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						passwordDialog.setContentView(R.layout.ask_for_pas_dialog_layout);

						final EditText pass = (EditText) passwordDialog.findViewById(R.id.password_textbox);

						View dialog_ok = passwordDialog.findViewById(R.id.dialog_okButton);

						dialog_ok.setOnClickListener(new FolderPasswordClickListener(this, pass, passwordDialog));

						passwordDialog.show();
					}
				} else if (result == -2) {
					AppState.instance.showToast("The PDF might be encrypted / invalid / unknown format, please try with some other file");
				} else if (result == -3) {
					AppState.instance.showToast("The PDF is bigger than the available memory on your phone, please consider emailing us the file.");
				} else {
					// Result 0: the reader now in pdfDocument is used by openSelectedFile.
					openSelectedFile(fileItem);
				}
			}
		}
	}

	public void openSelectedFile(FileItem item) {

		// Nothing happens when pdfDocument is null. A document of 0 pages is rejected with a
		// toast.
		if (pdfDocument != null) {
			final int numberOfPageInputDoc = pdfDocument.getNumberOfPages();
			if (numberOfPageInputDoc == 0) {
				AppState.instance.showToast("The document contains no page, please choose some other PDF");
				return;
			}
			else {
				// The page count is read and stored before pdfDocument is cleared two lines below.
				ConversionState.selectedIndex = numberOfPageInputDoc;
				// The parsed reader is handed to the item here; after that the fragment drops its
				// own reference.
				item.convertInBackground(pdfDocument, operationName);
				pdfDocument = null;
				System.gc();

				// For "Merge Files" the tap toggles selection instead of opening the picker. For
				// every other name, the item becomes the current job. Split, delete, extract and
				// reorder also require more than one page. All matching branches show the same
				// picker, so a name matching none, such as "Word to PDF", only sets currentJob.
				if(!operationName.equals("Merge Files")) {
					ConversionState.currentJob = item;

					if (operationName.equals("Split File")) {
						if (!checkPageCount(numberOfPageInputDoc)) {
							return;
						}
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("Delete Pages")) {
						if (!checkPageCount(numberOfPageInputDoc)) {
							return;
						}
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("PDF to Images")) {
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("Add Password")) {
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("Add Watermark")) {
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("Rotate Pages")) {
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("Extract pages")) {
						if (!checkPageCount(numberOfPageInputDoc)) {
							return;
						}
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("Reduce Size")) {
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("Remove Password")) {
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("Extract Images")) {
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("PDF to Word")) {
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					} else if (operationName.equals("Reorder Pages")) {
						if (!checkPageCount(numberOfPageInputDoc)) {
							return;
						}
						OperationPicker operationPicker = new OperationPicker();
						operationPicker.showOperationDialog(getActivity(), numberOfPageInputDoc);
					}
				} else if(isFolderMode()) {
					folderAdapter.toggleSelection(item);
				} else {
					
					// Toggles membership, so tapping the same file twice leaves it unselected;
					// contains and remove rely on FileItem's equals.
					if(flatAdapter.selectedFiles.contains(item)) {
						flatAdapter.selectedFiles.remove(item);
					} else {
						flatAdapter.selectedFiles.add(item);
					}
					flatAdapter.notifyDataSetChanged();
				}
			}			
		}
	}

	// Static entry point to the page count check for callers outside this class.
	public static boolean hasEnoughPages(FileBrowserFragmentForAllPDF_pdf fragment, int pageCount) {
		return fragment.checkPageCount(pageCount);
	}

	/**
	 * Only a count of exactly 1 is refused. Zero pages is caught earlier in openSelectedFile, so a
	 * count of 2 or more passes.
	 */
	public final boolean checkPageCount(int numberOfPageInputDoc) {
		if (numberOfPageInputDoc == 1) {
			AppState.instance.showToast("The document contains only one page, please choose some other PDF");
			return false;
		}
		return true;
	}

	public class OperationPicker {
		public final FileBrowserFragmentForAllPDF_pdf fragment = FileBrowserFragmentForAllPDF_pdf.this;

		/**
		 * Shows twelve operation labels, whose spelling does not match the operationName values
		 * (for example "Pdf to Image" versus "PDF to Images"). The choice, together with this
		 * picker, the page count and the activity, goes to OperationClickListener. The dialog is
		 * built from getActivity(), not from the activity passed in.
		 */
		public void showOperationDialog(Activity activity, final int pageNumber) {

			final String[] operation = { "Split File", "Pdf to Image", "Pdf to Word", "Delete Pages", "Add Password", "Remove Password", "Reorder Pages", "Extract Images", "Extract Pages",
					"Rotate Pages", "Add Watermark", "Reduce Size", };

			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Select Operation");
			builder.setItems(operation, new OperationClickListener(this, pageNumber, activity));
			builder.show();
		}
	}

	@Override
	public boolean onNavigationItemSelected(int viewMode, long mode) {
		if (this.viewMode != viewMode) {
			this.viewMode = viewMode;

			if (mode == 100)
				return false;

			PrefsHelper.setIntPref("FILE_BROWSER_VIEWING_MODE", (int)mode);
		}

		return false;
	}

    /**
     * Accepts a listener and keeps no reference to it.
     */
    public void setFileSelectionListener(FileSelectionListener fileSelectionListener) {

	}
}
