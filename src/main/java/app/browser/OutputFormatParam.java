/*
 * Fixed form parameter outputFormat with the value .pdf; the ConvertTask argument is not kept.
 */
package app.browser;

import org.apache.http.NameValuePair;

public class OutputFormatParam implements NameValuePair {
    public OutputFormatParam(ConvertTask convertTask) {
    }

    @Override
    public String getName() {
        return "outputFormat";
    }

    @Override
    public String getValue() {
        return ".pdf";
    }
}
