/*
 * Form parameter named fileNameOrig that carries the value given at construction; the ConvertTask
 * argument is not stored.
 */
package app.browser;

import org.apache.http.NameValuePair;

public class FileNameOrigParam implements NameValuePair {
    public final String value;

    public FileNameOrigParam(ConvertTask convertTask, String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "fileNameOrig";
    }

    @Override
    public String getValue() {
        return value;
    }
}
