/*
 * Base for dialog-style tool screens that act on one file and, optionally, on a page range. A
 * subclass calls initialize() during creation; it runs the superclass onCreate and reads the file
 * and page count from ConversionState. setupViews() then sizes the dialog, shows the file name,
 * computes outputPath, and wires the OK button and the all/selected pages radio group. setupViews
 * looks views up by id, so the content view must be set before it runs. Subclasses supply the tool
 * name, the description and the OK action, and updateLayoutSize runs again on each configuration
 * change so the dialog follows rotation.
 */
package app.browser;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalronex.pdfeditorpdfconverter.R;

public abstract class PageRangeActivity extends PermissionActivity
{
		public FileItem selectedFile;
		public String pageMode;

		public int totalPages;
		public String outputPath;
		public EditText pageRangeInput;
		public View okButton;

		public Context context;

		/**
		 * pageModeNew is later appended to the output file name and decides which sizing rule
		 * updateLayoutSize applies.
		 */
		public void initialize(Bundle savedInstanceState, String pageModeNew)
		{
			super.onCreate(savedInstanceState);
			context = this;
			selectedFile = ConversionState.currentJob;
			// The page count is read from ConversionState.selectedIndex; a value of -1 leaves the
			// total-pages label unset in setupViews.
			totalPages = ConversionState.selectedIndex;

			pageMode = pageModeNew;
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) 
		{
			super.onConfigurationChanged(newConfig);
			updateLayoutSize();
		}

		public String getFileUri()
		{
			return "file://" + selectedFile.path;
		}

		public abstract String getToolName();
		public abstract String getToolDescription();
		public abstract void onOkClicked();

		public String getPageRangeHint()
		{
			return "Comma separated list of pages & ranges - ex : 1, 2-5, 9";
		}

		public final void updateLayoutSize()
		{
			View dialogView = findViewById(R.id.mainDialog);
			// Returns without changes when the current layout has no mainDialog view.
			if (dialogView == null) return;

			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogView.getLayoutParams();

			if (!pageMode.equals("watermarked"))
			{
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				// Uses the shorter side so the square dialog fits in both orientations; for
				// example, a 1080x1920 phone display gives 1080 * 0.9 = 972 px per side.
				int size = width < height ? width : height;

				if (AppState.isTenInch)
				{
					params.height = params.width = (int) (size * 0.55);
				}
				else if (AppState.isSevenInch)
				{
					params.height = params.width = (int) (size * 0.65);
				}
				else
				{
					params.height = params.width = (int) (size * 0.9);
				}

				dialogView.setLayoutParams(params);
			}
			else
			{
				// In watermarked mode the size comes from the layout; phones keep their gravity
				// and only tablets are centred.
				if (!AppState.isTenInch && !AppState.isSevenInch)
					return;

				params.gravity = Gravity.CENTER;
				dialogView.setLayoutParams(params);
			}
		}

		public void setupViews()
		{
			// Shows a message and then throws, so the screen stops instead of working on no file.
			if (selectedFile == null)
			{
				Toast.makeText(this, "Something went wrong!\nPlease try again.", Toast.LENGTH_LONG).show();
				throw new NullPointerException();
			}

			updateLayoutSize();

			try // set File Parameters
			{
				TextView fileView = ((TextView) findViewById(R.id.selected_file_name));
				// Shows the name and extension joined as stored; if the view is missing, the catch
				// skips it.
				fileView.setText(selectedFile.name + selectedFile.extension);
			}
			catch (Exception e)
			{
			}

			// OK Button
			try
			{
				okButton = findViewById(R.id.dialog_okButton);
				okButton.setOnClickListener(
						 new View.OnClickListener()
						 {
							@Override
							public void onClick(View v)
							{
								onOkClicked();
							}
						 });
			}
			catch (Exception e)
			{
			}

			// An empty mode uses the plain name; otherwise the mode is appended, so name "scan"
			// with mode "watermarked" passes "scan_watermarked" to getOutputFile.
			if (!pageMode.equals(""))
				outputPath = FileFilters.getOutputFile(context, selectedFile.name + "_" + pageMode); // Setting Output Path
			else
				outputPath = FileFilters.getOutputFile(context, selectedFile.name); // Setting Output Path

			try
			{
				/* ===== Page range input ===== */
				TextView totalPagesTextView = ((TextView) findViewById(R.id.selected_file_totalPages));
				if (totalPages != -1) totalPagesTextView.setText("Total Pages : " + totalPages);

				pageRangeInput = ((EditText) findViewById(R.id.pageRangeEditText));
				RadioGroup radioGroup = ((RadioGroup) findViewById(R.id.pages_radio_group));

				// A single-page file needs no choice: the input is preset to "1", both controls
				// are hidden, and the return skips attaching the radio listener.
				if (totalPages == 1)
				{
					pageRangeInput.setText("1");
					pageRangeInput.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					return;
				}

				pageRangeInput.setHint(getPageRangeHint());

				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int radioButtonID)
					{
						// Switching modes always clears the field; choosing all pages also
						// disables it and shows "All Pages" as the hint.
						if (radioButtonID == R.id.radio_selectedPages)
						{
							pageRangeInput.setHint(getPageRangeHint());
							pageRangeInput.setText("");
							pageRangeInput.setEnabled(true);
						}
						else if (radioButtonID == R.id.radio_allPages)
						{
							pageRangeInput.setHint("All Pages");
							pageRangeInput.setText("");
							pageRangeInput.setEnabled(false);
						}
					}
				});
			}
			catch(Exception e)
			{
			}
		}
}
