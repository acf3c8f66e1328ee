/*
 * A request parameter pair with the fixed name packageApp and value com.example.converter,
 * whatever ApiRequest is given.
 */
package app.browser;

import org.apache.http.NameValuePair;

public class PackageAppPair implements NameValuePair {
    public PackageAppPair(ApiRequest request) {}

    @Override
    public String getName() {
        return "packageApp";
    }

    @Override
    public String getValue() {
        return "com.example.converter";
    }
}
