/*
 * A request parameter pair with the fixed name versionApp and value 1.1, whatever ApiRequest is
 * given.
 */
package app.browser;

import org.apache.http.NameValuePair;

public class VersionAppPair implements NameValuePair {
    public VersionAppPair(ApiRequest request) {}

    @Override
    public String getName() {
        return "versionApp";
    }

    @Override
    public String getValue() {
        return "1.1";
    }
}
