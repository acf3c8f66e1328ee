package com.dalronex.pdfeditorpdfconverter;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.browser.InterstitialAdManager;
import app.browser.PageRangeActivity;
import app.browser.core.PdfState;
import app.browser.ProgressTask;
import app.browser.FileUtils;

import c.e.b.v0.e_2;
import c.e.b.y0.g3;
import c.e.b.y0.j2;
import c.e.b.y0.o0;
import c.e.b.y0.o2;
import c.e.b.y0.y4.a_2;

import java.io.File;
import java.io.FileOutputStream;

public class ExtractImagesActivity extends PageRangeActivity {

	@Override
	public String getSourceName() {
		return "Extract Images";
	}

	@Override
	public String getSourceNames() {
		return "Extract images from attached file";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState,"");
		setContentView(R.layout.extr_images_layout);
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

		public final String createOutputDirectory()
		{
			if (!FileUtils.ensureOutputDirectories())
			{
				return null;
			}

			// The folder is named after the source file. If that name is taken, a counter is
			// appended: "doc", then "doc[1]", "doc[2]", and so on. The loop ends only at the first
			// name that does not exist yet.
			int count = 0;
			while(true)
			{
				String outpath = FileUtils.getOutputDirectory() + File.separator + selectedFile.fileName;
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
			try {
				g3 doc = selectedFile.loadDocument();
				// Cancellation is checked once, after loading. The page loop itself never stops
				// early.
				if (PdfState.cancelRequested)
					return TaskResult.FAILED;

				String outFolderPath = "";
				for (int pno = 1; pno <= doc.h(); pno++) {
					o2 page = doc.g(pno);
					if (page == null || !page.s())
						continue;
					o0 pageObj = (o0) page;
					j2 subtypeKey = new j2("Subtype", true);
					o2 subType = pageObj.S.get(subtypeKey);
					if (subType == null || !subType.toString().toLowerCase().contains("image"))
						continue;
					a_2 imageExtractor = null;
					try {

						imageExtractor = new a_2(pageObj);
					} catch (Exception e) {
					}
					if (imageExtractor != null) {
						byte[] extractedImage;
						try {
							extractedImage = imageExtractor.a();
						} catch (Exception e) {
							// fall back to the stream bytes, raw if they cannot be decoded
							try {
								extractedImage = g3.b(pageObj);
							} catch (e_2 ex) {
								extractedImage = g3.c(pageObj);
							}
						}
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;  // obtain the size of the image, without loading it in memory
							BitmapFactory.decodeByteArray(extractedImage, 0, extractedImage.length, options);

							int image_height = options.outHeight;
							int image_width = options.outWidth;

							// BitmapFactory reports a negative width or height for bytes it cannot
							// read. Such images are skipped and do not advance the count.
							if (image_height <= 0 || image_width <= 0)
								continue;

							// The output folder is made only when the first readable image is
							// found, so a document with no images leaves no empty folder behind.
							// Every later image is written into that same folder.
							if (extractedCount == 0)
								outFolderPath = createOutputDirectory();
							// The count is raised before the file name is built, so files are
							// numbered from 1: name_1.png, name_2.png.
							publishMessage("Extracting image : " + (++extractedCount));
							FileOutputStream fos = new FileOutputStream(outFolderPath + "/"  + selectedFile.fileName + "_" + extractedCount+ ".png");
							fos.write(extractedImage);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							// ignore
						}
					}
				}
				doc.a();
				return TaskResult.SUCCESS;

			} catch (Exception e) {
				try {
					String message = e.getMessage();
					// A message containing ENOSPC is reported as OUT_OF_MEMORY. Any other
					// exception gives FAILED.
					if (message != null && message.toUpperCase().contains(
							"ENOSPC")) {
						return TaskResult.OUT_OF_MEMORY;
					}
				} catch (Exception ex) {
					// ignore
				}
				return TaskResult.FAILED;
			}
		}

		@Override
		public String getCreatedMessage() {
			// This counts only images actually written, so a run where every image was skipped
			// reports none found.
			if (extractedCount == 0)
				return "No images were found in the PDF";
			else
				return "Images extracted successfully";
		}
	}
}
