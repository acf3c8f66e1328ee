/*
 * Converts a web page to a PDF file. The OK handler normalises the typed address into websiteUrl,
 * takes its host to name outputPath, checks the network and starts WebFetchTask. The task tries
 * three routes in order: a direct download when the address ends in .pdf, the Wikipedia REST PDF
 * endpoint for /wiki/ article links, and then up to two requests to a conversion server from
 * AppState, downloading the file a successful reply points to. resizeDialog keeps the dialog
 * square and runs again on each configuration change.
 */
package com.dalronex.pdfeditorpdfconverter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.browser.AppUtils;
import app.browser.FileFilters;
import app.browser.InterstitialAdManager;
import app.browser.AppState;
import app.browser.PermissionActivity;
import app.browser.ProgressTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WebToPdfActty_pdf extends PermissionActivity {

	public EditText urlEditText;
	public String websiteUrl;
	public String siteHost;
	public String outputPath;
	public View okButton;
	public Context appContext;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resizeDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_to_pdf_lt);

		appContext = this;
		
		urlEditText = (EditText) findViewById(R.id.website_name);
		okButton = findViewById(R.id.dialog_okButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				websiteUrl = urlEditText.getText().toString();
				websiteUrl = websiteUrl.trim();
				
				String lower = websiteUrl.toLowerCase();
				
				boolean missingScheme = !lower.startsWith("http");
				missingScheme = missingScheme && !lower.startsWith("https");
				missingScheme = missingScheme && !lower.startsWith("ftp");
				
				if(missingScheme) {
					websiteUrl = "http://"+websiteUrl;
				}

				// extract the host part of the url
				String host;
				if(websiteUrl != null && websiteUrl.length() != 0) {
					int hostStart = websiteUrl.indexOf("//");
					if(hostStart == -1) {
						hostStart = 0;
					}
					else {
						hostStart += 2;
					}
					int pathStart = websiteUrl.indexOf('/', hostStart);
					if(pathStart < 0) {
						pathStart = websiteUrl.length();
					}
					int portStart = websiteUrl.indexOf(':', hostStart);
					host = websiteUrl.substring(hostStart, portStart > 0 && portStart < pathStart ? portStart : pathStart);
				}
				else {
					host = "";
				}
				siteHost = host;
				
				// The output file is named from the host; a null result stops here without
				// starting the task.
				outputPath = FileFilters.resolveOutputFile(siteHost, true, false);
				if(outputPath == null)return;
				
				if(!AppUtils.isNetworkAvailable(appContext)) {
					AppState.instance.showToast("No internet access found."+"\n\n"+"Make sure your internet connection is active and try again.");
					return;
				}
				
				new WebFetchTask().execute();
			}
		});

		InterstitialAdManager.showInterstitial(WebToPdfActty_pdf.this, false,
				true);
		
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// Logs three frames of the current call stack.
		for(int i = 2;i<5; i++) {
			InterstitialAdManager.log(">>..thread.."+i+" : "+elements[i].toString());
		}
		
		resizeDialog();
	}
	
	public String getToolDescription() {
		StringBuilder builder = new StringBuilder();
		builder.append("Convert the website : \n");
		
		builder.append(websiteUrl+" \nto PDF.");
		return builder.toString();
	}
	
	public final void resizeDialog() {
		View view = findViewById(R.id.mainDialog);
		
		Display d = getWindowManager().getDefaultDisplay();
		int displayWidth = d.getWidth();
		int displayHeight = d.getHeight();
		
		// The dialog is a square sized from the shorter display side: 0.5 of it on ten-inch
		// screens, 0.6 on seven-inch ones and 0.8 otherwise, so a 1080 by 1920 phone gets 864
		// pixels.
		int minDims = displayWidth;
		if(displayWidth < displayHeight) {
			minDims = displayWidth;
		}
		else {
			minDims = displayHeight;
		}
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		if(AppState.isTenInch) {
			params.width = params.height = (int) (0.5*minDims);
		}
		else if(AppState.isSevenInch){
			params.width = params.height = (int) (0.6*minDims);
		}
		else {
			params.width = params.height = (int) (0.8*minDims);
		}
		
		view.setLayoutParams(params);
	}

	public String getToolName() {
		return "Website to PDF";
	}

	@SuppressWarnings("unchecked")
	public class WebFetchTask extends ProgressTask {
		public WebFetchTask() {
			super(appContext,outputPath);
		}

		@Override
		@SuppressWarnings("deprecation")
		public TaskResult doInBackground(Void... params) {
			try {
				publishMessage("Fetching data from website .. "
						+ "\n\n\n" + "Do not press back Button");
				
				boolean completedDownload=false;
				
				String lower = websiteUrl.toLowerCase();
				// Addresses ending in .pdf are downloaded as they are; if that download fails, the
				// other routes are still tried.
				if(lower.endsWith(".pdf")) {
					completedDownload = AppUtils.downloadFile(this, websiteUrl, -1, outputPath);
					if(completedDownload) {
						return TaskResult.SUCCESS;
					}
				}
				try {
					int marker = lower.indexOf("wikipedia.org/wiki/");
					if(marker != -1) {
						int startIndex = marker+"wikipedia.org/wiki/".length();
						String wikiPdfUrl = websiteUrl.substring(0, startIndex);
						wikiPdfUrl = wikiPdfUrl.replace("/wiki/", "/api/rest_v1/page/pdf/");
						// The title ends before any section or query, and a title pasted already
						// encoded is decoded first, so that it is encoded once.
						String articleTitle = android.net.Uri.decode(websiteUrl.substring(startIndex).split("[#?]")[0]);

						String outputSubPath = null;
						try {
							outputSubPath = URLEncoder.encode(articleTitle, "UTF-8");
						} catch (UnsupportedEncodingException e1) {

						}
						wikiPdfUrl += outputSubPath;
						try {
							// Renames the output to the encoded title in the same folder, and
							// setFilePath hands the new path to the task.
							int index = outputPath.lastIndexOf('/');
							if(index != -1) {
								outputPath = outputPath.substring(0, index)+
										"/"+outputSubPath+ ".pdf";
								setFilePath(outputPath);
							}
						}
						catch (Exception e) {}

						completedDownload = AppUtils.downloadFile(this, wikiPdfUrl, -1, outputPath);
						if(completedDownload) {
							return TaskResult.SUCCESS;
						}
					}
				}
				catch (Exception e) {
				}

				String[] servers = AppState.instance.getServers();

				// An empty server list triggers one fetch; if the list is still empty after it,
				// the task fails.
				if(servers == null || servers.length == 0) {
					AppState.instance.fetchServers();

					servers = AppState.instance.getServers();
					if(servers == null|| servers.length == 0) {
						return TaskResult.FAILED;
					}
				}
				
				String versionName = null;
				try {
					versionName = AppState.instance.getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
				}
				catch (Exception e) {
				}
				
				
				int serverCount = servers.length;
				int maxAttemptCount = 2;
				int serverStartOffset = -1;
				for (int a = 0; a < maxAttemptCount; a++) {
					// The first attempt starts at the current epoch second modulo the server
					// count, which spreads requests across servers; the second attempt moves to
					// the next index and wraps to 0. With 3 servers and a time of 1000 seconds,
					// 1000 % 3 = 1, then 2.
					if(serverStartOffset == -1) {
						try {
							serverStartOffset = (int) (System.currentTimeMillis()/1000);
							serverStartOffset = serverStartOffset%serverCount;
						}
						catch (Exception e) {
						}
					}
					else {
						if(++serverStartOffset == serverCount) {
							serverStartOffset = 0;
						}
					}
					String request = servers[serverStartOffset];

					String response = AppUtils.fetchUrlTextOrNull(request + "webtopdf?appversion="+versionName+"&url="+URLEncoder.encode(websiteUrl, "UTF-8"));
					// A missing response uses up one attempt and moves on to the next server.
					if(response == null) {
						continue;
					}

					JSONObject responseObject = new JSONObject(response);

					String status = responseObject.getString("status");
					// On success, the reply's url and size go to the download. Any other status, a
					// failed download or any exception ends in FAILED once the attempts run out.
					if(status.equals("success")) {
						String link = responseObject.getString("url");
						int size = responseObject.getInt("size");
						boolean downloaded = AppUtils.downloadFile(this, link, size, outputPath);
						if(downloaded) {
							return TaskResult.SUCCESS;
						}
					}
				}
			} catch (Exception e) {
			}
			return TaskResult.FAILED;
		}
		
		@Override
		public String getComplexFileMessage() {
			return "Unable to convert the given website to PDF."
			+"\nPlease consider emailing us the website name and we will try and provide you the converted file.";
		}
	}
}
