/*
 * Splits a selected PDF into several files, choosing the pieces in one of three ways: after listed
 * page numbers, by a fixed number of pages per file, or into a given number of files. onOkClicked
 * validates the text for the checked mode, turns it into pageRanges with one closed range per
 * output file, and starts SplitTask. SplitTask picks a fresh folder under the output directory and
 * extracts each range into a numbered file there. The radio listener in setupViews only swaps the
 * hint and label and clears the input.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.Range;
import com.lowagie.text.pdf.PdfReader;
import xmp.utils.PdfUtils;
import app.browser.ConversionState;
import app.browser.FileFilters;
import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;
import app.browser.AppState;
import app.browser.ProgressTask;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SplitPDFActity_pdf extends PageRangeActivity {

	public RadioGroup splitTypeGroup;
	public TextView additionalTextView;
	public EditText pageEditText;
	public ArrayList<Range<Integer>> pageRanges;
	public String pageInput;

	/**
	 * Accepts a single whole number from 1 to totalPages after removing spaces, and shows a toast
	 * and returns false otherwise. Digits and '-' pass the character check, so input such as "-"
	 * or "3-5" still reaches parseInt, fails there and gets the valid-number toast.
	 */
	public final boolean validatePageNumber(String pageInput, int totalPages) {

		if (pageInput == null || pageInput.trim().length() == 0) {
			AppState.instance
					.showToast("Please enter a valid page number");
			return false;
		}

		pageInput = pageInput.replaceAll(" ", ""); // remove all spaces
		Pattern p = Pattern.compile("[^0-9\\-]"); // find invalid characters
		Matcher m = p.matcher(pageInput);
		if (m.find()) {
			AppState.instance
					.showToast("The page range contains invalid characters, please remove them");
			return false;
		}
		Integer numFileNumber = 0;
		try {
			numFileNumber = Integer.parseInt(pageInput);
			if (numFileNumber > totalPages || numFileNumber < 1) {
				// show range
				if (numFileNumber > totalPages) {
					AppState.instance
							.showToast("The maximum page number possible for this operation is "
									+ totalPages);
				}
				else {
					AppState.instance
							.showToast("The minimum page number possible for this operation is 1");
				}
				return false;
			}
		}
		catch (Exception e) {
			AppState.instance
					.showToast("Please enter a valid number");
			return false;
		}
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, "split");

		setContentView(R.layout.split_file_lat);
		try {
			setupViews();
			InterstitialAdManager.showInterstitial(SplitPDFActity_pdf.this, false,	true);
			
		}
		catch (Exception e) {
			
			finish();
		}
	}
	
	@Override
	public void setupViews() {
		try {
		super.setupViews();
		additionalTextView = (TextView) findViewById(R.id.additionalText);
		additionalTextView.setText(R.string.split_by_page);
		pageEditText = (EditText) findViewById(R.id.pageToSplitEditText);
		pageEditText.setHint("Comma separated list of pages to split");
		pageEditText.setEnabled(true);
		
		splitTypeGroup = (RadioGroup) findViewById(R.id.split_type_radio_group);
		splitTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int buttonId) {
						if (buttonId == R.id.split_page) {
							pageEditText.setHint("Comma separated list of pages to split");
							additionalTextView.setText(R.string.split_by_page);
						} else if (buttonId == R.id.split_page_count) {
							pageEditText.setHint("Enter number of pages");
							additionalTextView.setText(R.string.split_number_of_pages);
						} else if (buttonId == R.id.split_file_count) {
							pageEditText.setHint("Enter number of files");
							additionalTextView.setText(R.string.split_number_of_files);
						}
						pageEditText.setText("");
					}
				});

		}
		catch (Exception e) {
			finish();
		}
	}

	@Override
	public String getToolName() {
		return "Split PDF";
	}
	
	@Override
	public String getToolDescription() {
		return "Split the given file.\nPage to split = "+pageInput;
	}
	
	@Override
	public void onOkClicked() {
		//handle the validations and parsing here

		Editable editable = pageEditText.getText();

		if (editable != null && editable.toString() != null) {
			pageInput = editable.toString().trim();
		}

		int checkedRadioButtonId = splitTypeGroup.getCheckedRadioButtonId();
		
		pageRanges = new ArrayList<Range<Integer>>();
		if (checkedRadioButtonId == R.id.split_page) {
			// The parse result is used only as a check; a null result stops here, and the ranges
			// are rebuilt below from the raw comma-separated tokens.
			if (FileFilters.parsePageRanges(pageInput, totalPages, 2, totalPages, true) == null) {
				return;
			}

			// Extract pages
			try {
				pageInput = pageInput.trim();
				pageInput = pageInput.replaceAll(" ", ""); // remove all spaces

				String[] tokens = pageInput.split(",");

				// Each listed page starts a new file, so the file before it ends one page earlier.
				// With 10 pages and "3,6" the ranges are [1,2], then [3,5], and the final add
				// gives [6,10].
				int lastToken = 1;
				for (String token : tokens) {
					int parsed = Integer.parseInt(token);

					// A page outside 1..totalPages stops the whole operation without a message and
					// without starting the task.
					if (FileFilters.isPageInRange(parsed, 1, totalPages)) {
						pageRanges.add(Range.closed(lastToken, parsed - 1));
						lastToken = parsed;
					} else
						return;
				}

				// last split
				pageRanges
						.add(Range.closed(lastToken, totalPages));
			} catch (Exception e) {
				AppState.instance.showToast("Please enter a valid page number");
				return;
			}

		} else if (checkedRadioButtonId == R.id.split_page_count) {

			if (!validatePageNumber(pageInput, totalPages)) {
				return;
			}

			// Interprete the input as pages per split
			int range = Integer.parseInt(pageInput.trim());

			int currentPage = 1;
			// Pages per file: with 10 pages and 4 per file the ranges are [1,4], [5,8] and [9,10],
			// because the last range is clipped to totalPages.
			while (currentPage <= totalPages) {
				int maxRange = (currentPage + range) - 1;
				maxRange = (maxRange > totalPages) ? totalPages : maxRange;
				pageRanges.add(Range.closed(
						currentPage, maxRange));
				currentPage = maxRange + 1;
			}
		} else if (checkedRadioButtonId == R.id.split_file_count) {

			if (!validatePageNumber(pageInput, totalPages)) {
				return;
			}

			// interprete input as number of splits to be made
			int totalSplits = Integer.parseInt(pageInput.trim());

			// validatePageNumber requires at least 1, so totalSplits is never zero here. The
			// leftover pages go one each to the first files: 10 pages in 3 files gives size 3 and
			// remainder 1, so the ranges are [1,4], [5,7] and [8,10].
			int rangeSize = totalPages / totalSplits;
			int rangeRemainder = totalPages % totalSplits;
			
			int lastSplit = 1;
			for(int i = 1; i <= totalSplits; i++) {
				int currentRange = rangeSize;
				if(i <= rangeRemainder) {
					currentRange+=1;
					pageRanges.add(Range.closed(lastSplit, lastSplit+currentRange - 1));
				}
				else {
					pageRanges.add(Range.closed(lastSplit, lastSplit+currentRange - 1));
				}
				lastSplit = lastSplit+currentRange;
			}
		}
		
		new SplitTask().execute();
	}
	
	public class SplitTask extends ProgressTask {
		public SplitTask() {
			super(context, null);
		}

		@Override
		public String getCreatedMessage() {
			return "Created sub-files successfully";
		}

		@Override
		public TaskResult doInBackground(Void... params) {
			PdfReader reader = null;
			try {
				reader = selectedFile.getResult();
				
				if(ConversionState.cancelRequested) {
					return TaskResult.FAILED;
				}
				
				String outputFolderPath = "";
				// Tries the file name, then name[1], name[2] and so on until a path that does not
				// exist is found, and creates it; if ensureOutputDirectories returns false, the
				// folder path stays empty.
				if(FileFilters.ensureOutputDirectories()) {
					// pick a folder name that does not exist yet
					for(int i = 0;; i++) {
						outputFolderPath = FileFilters.getOutputDirectory()+File.separator+selectedFile.name;
						if(i != 0) {
							outputFolderPath += "["+i+"]";
						}
						File outputFolder = new File(outputFolderPath);
						if(!outputFolder.exists()) {
							outputFolder.mkdirs();
		 					break;
		 				}
		 			}
			 	}
				
				
				int fileNum = 1;
				for (Range<Integer> p : pageRanges) {
					// Output files are numbered from 1 in range order, as name_[1].pdf,
					// name_[2].pdf and so on.
					String outputPath = outputFolderPath+"/"+selectedFile.name+"_["+fileNum+"].pdf";
					if (outputPath == null) {
						return TaskResult.FAILED;
					}

					publishMessage("Creating sub-file : "+ fileNum++);
					// extractPages takes a range set, so each single range is wrapped in its own
					// set to produce one file per range.
					ImmutableRangeSet.Builder<Integer> builder = new ImmutableRangeSet.Builder<Integer>();
					builder.add(p);
					ImmutableRangeSet<Integer> ranges = builder.build();
					PdfUtils.extractPages(reader, outputPath,
							ranges);
					
					//Insert some delay for UI
					try {Thread.sleep(300);}catch(Exception e) {}
				}

				reader.close();
				return TaskResult.SUCCESS;
			} catch (Exception e) {
				try {
					String message = e.getMessage();
					if(message != null) {
						// An ENOSPC message maps to OUT_OF_MEMORY, as in RotateTask; all other
						// errors return FAILED.
						if(message.toUpperCase().contains("ENOSPC")) {
							return TaskResult.OUT_OF_MEMORY;
						}
					}
				}
				catch (Exception e1) {}
			} finally {
				// A cancel or a failure closes the document too.
				if (reader != null) reader.close();
			}
			return TaskResult.FAILED;
		}
	}
}
