package app.browser;

import android.content.Context;

import java.io.File;

// Word to PDF: uploads the Word file to a conversion server and writes the returned PDF to outPath.
public class ConvertTask extends ProgressTask {
    public String inPath;

    public ConvertTask(Context ctx, String inPath, String outPath) {
        super(ctx, outPath);
        this.inPath = inPath;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return new ApiRequest(this, "wordtopdf").send(inPath, filePath,
                new FileNameParam(this, new File(filePath).getName()), new FileNameOrigParam(this, new File(inPath).getName()), new OutputFormatParam(this));
    }
}
