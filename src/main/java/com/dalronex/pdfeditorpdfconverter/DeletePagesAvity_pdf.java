// Delete Pages tool: writes the selected PDF without the listed pages, the others kept in order.
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;
import android.text.Editable;

import app.browser.AppState;
import app.browser.ConversionState;
import app.browser.FileFilters;
import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;
import app.browser.ProgressTask;

import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.Range;
import com.lowagie.text.pdf.PdfReader;
import xmp.utils.PdfUtils;

public class DeletePagesAvity_pdf extends PageRangeActivity {
	/**
	 * Parsed on OK and kept here for the background task to read.
	 */
	public ImmutableRangeSet<Integer> pageRange;

	@Override
	public String getToolName() {
		return "Delete Pages";
	}

	@Override
	public String getToolDescription() {
		return "Delete pages from attached file.";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, "pagesDeleted");
		setContentView(R.layout.delete_pages_layout);
		// Any setup failure closes the screen.
		try {
			setupViews();
			InterstitialAdManager.showInterstitial(DeletePagesAvity_pdf.this, false, true);
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onOkClicked() {
		Editable text = pageRangeInput.getText();
		if (text == null) {
			AppState.instance.showToast("Please enter a valid page number / range");
			return;
		}
		// The range is bounded to 1..totalPages, and a null result returns without starting the
		// task.
		pageRange = FileFilters.parsePageRanges(text.toString(), totalPages, 1, totalPages, true);
		if (pageRange == null)
			return;
		// Counts the pages outside the range. With 5 pages, "1-5" keeps 0 and is refused, while
		// "2,4" keeps 3.
		int keptPages = 0;
		for (int page = 1; page <= totalPages; page++)
			if (!pageRange.contains(page)) keptPages++;
		if (keptPages == 0) {
			AppState.instance.showToast("All the pages can't be deleted");
			return;
		}
		// Without an output path, nothing happens.
		if (outputPath == null)
			return;
		new DeletePagesTask().execute();
	}

	public class DeletePagesTask extends ProgressTask {

		public DeletePagesTask() {
			super(DeletePagesAvity_pdf.this.context, DeletePagesAvity_pdf.this.outputPath);
		}

		@Override
		public Object doInBackground(Void... params) {
			PdfReader doc = null;
			try {
				doc = selectedFile.getResult();
				if (ConversionState.cancelRequested)
					return TaskResult.FAILED;
				// The kept pages are 1..n minus the deleted range, with n taken from the opened
				// document. For n = 5 and pages 2 and 4 deleted, pages 1, 3 and 5 are written.
				PdfUtils.extractPages(doc, outputPath, ImmutableRangeSet.of(Range.closed(1, doc.getNumberOfPages())).difference(pageRange));
				doc.close();
				return TaskResult.SUCCESS;
			} catch (Exception e) {
				// An ENOSPC message means a full disk and maps to OUT_OF_MEMORY; any other error
				// is FAILED.
				String message = e.getMessage();
				if (message != null && message.toUpperCase().contains("ENOSPC"))
					return TaskResult.OUT_OF_MEMORY;
				return TaskResult.FAILED;
			} finally {
				// A cancel or a failure closes the document too.
				if (doc != null) doc.close();
			}
		}
	}
}
