package app.browser;

import android.content.Context;

// PDF to Word: uploads the PDF to a conversion server and writes the returned Word document to outPath.
public class PdfConvertTask extends ProgressTask {
    public String inPath;

    public PdfConvertTask(Context ctx, String inPath, String outPath) {
        super(ctx, outPath);
        this.inPath = inPath;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return new ApiRequest(this, "pdftoword").send(inPath, filePath);
    }
}
