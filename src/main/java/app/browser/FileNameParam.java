/*
 * Form parameter named fileName that holds the constructor's value; the ConvertTask argument is
 * not kept.
 */
package app.browser;

import org.apache.http.NameValuePair;

public class FileNameParam implements NameValuePair {
    public final String value;

    public FileNameParam(ConvertTask convertTask, String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return "fileName";
    }

    @Override
    public String getValue() {
        return value;
    }
}
