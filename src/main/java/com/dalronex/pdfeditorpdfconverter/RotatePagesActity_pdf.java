/*
 * Rotates chosen pages of a selected PDF by 90, 180 or 270 degrees and saves the result to the
 * output path. onOkClicked reads the page range and angle from the screen into pageRanges and
 * rotationAngle, then starts RotateTask. RotateTask reads those fields in the background, adds the
 * angle to each page's existing rotation and writes the document through a PdfStamper.
 * getToolDescription also reads pageRanges, so it depends on onOkClicked having parsed them first.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.os.Bundle;
import android.text.Editable;
import android.widget.RadioGroup;

import com.google.common.collect.ImmutableRangeSet;
import com.google.common.collect.Range;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfStamper;
import xmp.utils.PdfUtils;
import app.browser.ConversionState;
import app.browser.FileFilters;
import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;
import app.browser.AppState;
import app.browser.ProgressTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

public class RotatePagesActity_pdf extends PageRangeActivity {

	/**
	 * Page ranges parsed by onOkClicked and read by the description and RotateTask; they stay null
	 * until an OK click parses them successfully.
	 */
	public ImmutableRangeSet<Integer> pageRanges;
	
	public int rotationAngle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, "rotated");

		setContentView(R.layout.rotate_pages_lt);
		try {
			setupViews();
			InterstitialAdManager.showInterstitial(RotatePagesActity_pdf.this, false,
					true);
		}
		catch (Exception e) {
			finish();
		}
	}

	@Override
	public String getToolName() {
		return "Rotate Pages";
	}
	
	@Override
	public String getToolDescription() {
		// Uses the span of all ranges, so ranges 1-2 and 5 read as running from 1 to 5 and the gap
		// is not shown; equal endpoints get the single-page wording.
		Range<Integer> first = pageRanges.span();
		int start = first.lowerEndpoint().intValue();
		int end = first.upperEndpoint().intValue();
		
		if(start == end) {
			return "Rotate page from attached file.\nPage to rotate : " +start+".\nRotation Angle = "+rotationAngle;
		}
		else {
			return "Rotate pages from attached file.\nPage range : ["+start+" - "+end+"]\nRotation Angle = "+rotationAngle;
		}
	}
	
	@Override
	public void onOkClicked() {
		Editable editable = pageRangeInput.getText();
		if(editable != null && editable.toString() != null) { 

			String pageInput = editable.toString();
			
			RadioGroup radio = (RadioGroup) findViewById(R.id.pages_radio_group);
			// The all-pages choice replaces whatever was typed, so with 12 pages the input becomes
			// "1-12".
			if(radio.getCheckedRadioButtonId() == R.id.radio_allPages) {
				pageInput = "1-"+totalPages;
			}
			
			pageRanges = FileFilters.parsePageRanges(pageInput, totalPages,1,totalPages, false);
			if(pageRanges == null ) {
				return;
			}
			if(outputPath == null ) {
				return;
			}
			
			RadioGroup rotationGroup = (RadioGroup) findViewById(R.id.rotate_pages_angle_radio_group);
			int buttonId = rotationGroup.getCheckedRadioButtonId();
			if(buttonId == R.id.radio_180) {
				rotationAngle = 180;
			}
			else if(buttonId == R.id.radio_270) {
				rotationAngle = 270;
			}
			else {
				// Any selection other than 180 or 270, including no selection, falls back to 90
				// degrees.
				rotationAngle = 90;
			}
			
			new RotateTask().execute();
			
		}
		else {
			AppState.instance.showToast("Please enter a valid page number / range");
		}
	}
	
	public class RotateTask extends ProgressTask {

		public RotateTask() {
			super(context, outputPath);
		}

		@Override
		public TaskResult doInBackground(Void... params) {
			PdfReader reader = null;
			FileOutputStream out = null;
			try {
				reader = selectedFile.getResult();
				
				if(ConversionState.cancelRequested) {
					return TaskResult.FAILED;
				}
				
				Iterator iterator = pageRanges.asRanges().iterator();
				while (iterator.hasNext()) {
					Range r = (Range) iterator.next();
					int rangeStart = PdfUtils.firstPage(r);
					int rangeEnd = PdfUtils.lastPage(r);
					for (int pageNum = rangeStart; pageNum <= rangeEnd; pageNum++) {
						// Adds the angle to the page's current rotation instead of replacing it,
						// and wraps at 360: a page already at 270 rotated by 180 ends at
						// (180+270)%360 = 90.
						reader.getPageN(pageNum).put(PdfName.ROTATE, new PdfNumber((rotationAngle + reader.getPageRotation(pageNum)) % 360));
					}
				}

				(new PdfStamper(reader, out = new FileOutputStream(new File(outputPath)) )).close();
				reader.close();
				return TaskResult.SUCCESS;
			} catch (Exception e) {
				try {
					String message = e.getMessage();
					if(message != null) {
						// An error message containing ENOSPC, the no-space-left code, is reported
						// as OUT_OF_MEMORY; every other failure falls through to FAILED.
						if(message.toUpperCase().contains("ENOSPC")) {
							return TaskResult.OUT_OF_MEMORY;
						}
					}
				}
				catch (Exception e1) {}
			} finally {
				// A cancel or a failure closes the document and its output too.
				if (reader != null) reader.close();
				try {
					if (out != null) out.close();
				} catch (Exception ignored) {
				}
			}
			return TaskResult.FAILED;
		}
	}
}
