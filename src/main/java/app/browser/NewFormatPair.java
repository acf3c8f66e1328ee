/*
 * A request parameter pair with the fixed name newFormat and value 3, whatever ApiRequest is
 * given.
 */
package app.browser;

import org.apache.http.NameValuePair;

public class NewFormatPair implements NameValuePair {
    public NewFormatPair(ApiRequest request) {}

    @Override
    public String getName() {
        return "newFormat";
    }

    @Override
    public String getValue() {
        return "3";
    }
}
