package app.browser;

import java.util.ArrayList;

// The static hand-over between the file pickers and the tool screens.
public class ConversionState {
    public static FileItem currentJob;
    public static FileItem selectedFile;
    public static int selectedIndex;
    public static volatile boolean cancelRequested;
    public static ArrayList<FileItem> pendingJobs;
}
