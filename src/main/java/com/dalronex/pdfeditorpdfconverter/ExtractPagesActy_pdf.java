/*
 * Extracts a user-chosen page range of the selected PDF into a new document at outputPath.
 * onOkClicked parses the typed range into pageRange and only then starts ExtractPagesTask, which
 * hands the range to PdfUtils.extractPages. getToolDescription reads pageRange, so it depends on a
 * successful parse having happened first.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;
import android.text.Editable;

import app.browser.AppState;
import app.browser.FileFilters;
import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;
import app.browser.ConversionState;
import app.browser.ProgressTask;

import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.Range;
import com.lowagie.text.pdf.PdfReader;
import xmp.utils.PdfUtils;

public class ExtractPagesActy_pdf extends PageRangeActivity {
	public ImmutableRangeSet<Integer> pageRange;

	@Override
	public String getToolName() {
		return "Extract Pages";
	}

	@Override
	public String getToolDescription() {
		// The span covers the whole set, so pieces 1–2 and 5–5 are shown as [1 - 5]; equal
		// endpoints mean a single page.
		Range<Integer> range = pageRange.span();
		int rangeStart = range.lowerEndpoint();
		int rangeEnd = range.upperEndpoint();
		if (rangeStart == rangeEnd)
			return "Extract page from attached file.\nPage to extract : "  + rangeStart;
		else
			return "Extract pages from attached file.\nPage range : ["  + rangeStart + " - " + rangeEnd + "]";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState,"pagesExtracted");
		setContentView(R.layout.extr_pages_layout);
		try {
			setupViews();
			InterstitialAdManager.showInterstitial(ExtractPagesActy_pdf.this, false, true);
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onOkClicked() {
		// parse page range
		Editable text = pageRangeInput.getText();
		// Empty or missing input shows a toast and starts nothing.
		if (text == null || text.toString() == null)
		{
			AppState.instance.showToast(
					"Please enter a valid page number / range");
			return;
		}
		String input = text.toString();
		// Pages are bounded to 1..totalPages; a null result means the input was rejected, and the
		// task is not started.
		pageRange = FileFilters.parsePageRanges(input, totalPages, 1,
				totalPages, true);
		if (pageRange == null)
			return;
		// Without an output path nothing runs.
		if (outputPath == null)
			return;
		new ExtractPagesTask().execute();
	}

	public class ExtractPagesTask extends ProgressTask {

		public ExtractPagesTask() {
			super(ExtractPagesActy_pdf.this.context, ExtractPagesActy_pdf.this.outputPath);
		}

		@Override
		public Object doInBackground(Void... params) {
			PdfReader doc = null;
			try {
				doc = selectedFile.getResult();
				if (ConversionState.cancelRequested)
					return TaskResult.FAILED;
				// only the pages that exist in the document are extracted
				PdfUtils.extractPages(doc,outputPath,pageRange.subRangeSet(Range.closed(1, doc.getNumberOfPages())));
				doc.close();
				return TaskResult.SUCCESS;
			} catch (Exception e) {
				try {
					String message = e.getMessage();
					// A message containing ENOSPC (no space left on the device) gives
					// OUT_OF_MEMORY; every other error gives FAILED.
					if(message != null && message.toUpperCase().contains("ENOSPC")) {
						return TaskResult.OUT_OF_MEMORY;
					}
				} catch (Exception ex) {
					//ignore
				}
				return TaskResult.FAILED;
			} finally {
				// A cancel or a failure closes the document too.
				if (doc != null) doc.close();
			}
		}

	}
}
