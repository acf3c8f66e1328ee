/*
 * A request parameter pair with the fixed name versionCode and value 7, whatever ApiRequest is
 * passed in.
 */
package app.browser;

import org.apache.http.NameValuePair;

public class VersionCodePair implements NameValuePair {
    public VersionCodePair(ApiRequest request) {}

    @Override
    public String getName() {
        return "versionCode";
    }

    @Override
    public String getValue() {
        return "7";
    }
}
