/*
 * Extracts the embedded images of the selected PDF into a new folder, as a page-range tool screen
 * whose OK button starts ExtractImagesTask. The task walks every cross-reference object of the
 * document, keeps streams whose Subtype mentions "image", and saves each one whose size
 * BitmapFactory can read. The output folder is created only when the first such image is found,
 * and extractedCount numbers the files and later lets getCreatedMessage pick the result text.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;
import app.browser.ConversionState;
import app.browser.ProgressTask;
import app.browser.FileFilters;

import com.lowagie.text.exceptions.UnsupportedPdfException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfObject;
import xmp.utils.PdfUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExtractImagesActivity extends PageRangeActivity {

	@Override
	public String getToolName() {
		return "Extract Images";
	}

	@Override
	public String getToolDescription() {
		return "Extract images from attached file";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState,"");
		setContentView(R.layout.extr_images_layout);
		// Any exception while setting up the views or showing the interstitial closes the screen.
		try {
			setupViews();
			InterstitialAdManager.showInterstitial(ExtractImagesActivity.this, false, true);
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onOkClicked() {
		new ExtractImagesTask().execute();
	}

	public class ExtractImagesTask extends ProgressTask {

		public int extractedCount = 0;

		public ExtractImagesTask() {
			super(ExtractImagesActivity.this.context, null);
		}

		/**
		 * Returns null when the output directories cannot be ensured. Otherwise it tries name,
		 * name[1], name[2] and so on until a path does not exist, then creates and returns it;
		 * with "doc" and "doc[1]" present it returns the "doc[2]" path.
		 */
		public final String createOutputDirectory()
		{
			if (!FileFilters.ensureOutputDirectories())
			{
				return null;
			}

			int count = 0;
			while(true)
			{
				String outpath = FileFilters.getOutputDirectory() + File.separator + selectedFile.name;
				if (count != 0)
					outpath += ("[" + count + "]");
				File f = new File(outpath);
				if (!f.exists())
				{
					f.mkdirs();
					return outpath;
				}

				count++;
			}
		}


		@Override
		public Object doInBackground(Void... params) {
			PdfReader doc = null;
			try {
				doc = selectedFile.getResult();
				if (ConversionState.cancelRequested)
					return TaskResult.FAILED;

				String outFolderPath = "";
				// Object numbers run from 1 up to getXrefSize inclusive, and null or non-stream
				// objects are skipped.
				for (int pno = 1; pno <= doc.getXrefSize(); pno++) {
					PdfObject page = doc.getPdfObject(pno);
					if (page == null || !page.isStream())
						continue;
					PRStream pageObj = (PRStream) page;
					PdfName subtypeKey = new PdfName("Subtype", true);
					PdfObject subType = pageObj.get(subtypeKey);
					// A lowercased substring test on the Subtype value, so /Image matches.
					if (subType == null || !subType.toString().toLowerCase().contains("image"))
						continue;
					PRStream imageExtractor = null;
					try {

						imageExtractor = pageObj;
					} catch (Exception e) {
					}
					if (imageExtractor != null) {
						byte[] extractedImage;
						// PdfUtils.getImageBytes is tried first.
						try {
							extractedImage = PdfUtils.getImageBytes(imageExtractor);
						} catch (Exception e) {
							// fall back to the stream bytes, raw if they cannot be decoded
							try {
								extractedImage = PdfReader.getStreamBytes(pageObj);
							} catch (UnsupportedPdfException ex) {
								extractedImage = PdfReader.getStreamBytesRaw(pageObj);
							}
						}
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;  // obtain the size of the image, without loading it in memory
							BitmapFactory.decodeByteArray(extractedImage, 0, extractedImage.length, options);

							int image_height = options.outHeight;
							int image_width = options.outWidth;

							// Bytes that BitmapFactory cannot size are skipped without being
							// counted, so only readable images get numbers.
							if (image_height <= 0 || image_width <= 0)
								continue;

							// The folder is made only once the first image is found, so a PDF
							// without readable images creates none.
							if (extractedCount == 0)
								outFolderPath = createOutputDirectory();
							// The count is raised before the file name is built, so files are
							// numbered from 1: name_1.jpg for a JPEG, name_2.png otherwise.
							publishMessage("Extracting image : " + (++extractedCount));
							// A leading 0xFF byte is taken as JPEG; every other format is written
							// with its bytes unchanged under a .png name.
							try (FileOutputStream fos = new FileOutputStream(outFolderPath + "/"  + selectedFile.name + "_" + extractedCount+ (extractedImage[0] == (byte) 0xFF ? ".jpg" : ".png"))) {
								fos.write(extractedImage);
								fos.flush();
								fos.close();
							}
						} catch (IOException e) {
							// An image that cannot be saved fails the task.
							throw e;
						} catch (Exception e) {
							// ignore
						}
					}
				}
				doc.close();
				return TaskResult.SUCCESS;

			} catch (Exception e) {
				// A message containing ENOSPC (no space left on the device) gives OUT_OF_MEMORY;
				// every other error gives FAILED.
				try {
					String message = e.getMessage();
					if (message != null && message.toUpperCase().contains(
							"ENOSPC")) {
						return TaskResult.OUT_OF_MEMORY;
					}
				} catch (Exception ex) {
					// ignore
				}
				return TaskResult.FAILED;
			} finally {
				// A cancel or a failure closes the document too.
				if (doc != null) doc.close();
			}
		}

		@Override
		public String getCreatedMessage() {
			// Zero also results when image streams existed but none could be sized.
			if (extractedCount == 0)
				return "No images were found in the PDF";
			else
				return "Images extracted successfully";
		}
	}
}
