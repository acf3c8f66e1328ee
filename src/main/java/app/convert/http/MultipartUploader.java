package app.convert.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Builds one multipart/form-data POST over a single HttpURLConnection. Add parts first, then call
 * finish() or getResponse(). Both of those close the writer, so an instance sends only one
 * request.
 */
public class MultipartUploader {

    public String charset;
    public String boundary;

    // for HTTP POST request
    public HttpURLConnection connection;
    public OutputStream output;
    public PrintWriter writer;

    /**
     * This constructor initializes a new HTTP POST request with content type
     * is set to multipart/form-data
     *
     * @param requestURL the URL to post to
     * @param charset    the charset of the text parts
     * @param headers    extra request headers, may be null
     * @param boundary   the multipart boundary, or null for a time-based one
     * @throws IOException if the connection can't be opened
     */
    public MultipartUploader(String requestURL, String charset, HashMap<String, String> headers, String boundary)
            throws IOException {
        this.charset = charset;

        // creates a unique boundary based on time stamp
        if(boundary==null){
            // A time-based boundary looks like "===12345===". It is fixed here and reused in the
            // header and in every part delimiter.
            this.boundary = "===" + System.currentTimeMillis() + "===";
        }
        else {
            this.boundary =boundary;
        }

        URL url = new URL(requestURL);
        connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true); // indicates POST method
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + this.boundary);
        connection.setRequestProperty("User-Agent", "CodeJava Agent");

        if(headers!=null){

            Iterator<String> kit = headers.keySet().iterator();

            while (kit.hasNext()){

                String key = kit.next();

                connection.setRequestProperty(key, headers.get(key));
            }
        }

        // Opening the output stream commits the request headers, so every setRequestProperty call
        // has to come before this line.
        output = connection.getOutputStream();
        // Text parts go through this writer and file bytes go straight to output. Both end in the
        // same stream, so the writer must be flushed before raw bytes are written.
        writer = new PrintWriter(new OutputStreamWriter(output, charset),
                true);
    }

    /**
     * Adds a form field to the request
     *
     * @param name  field name
     * @param value field value
     */
    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
                .append("\r\n");
        // The declared charset is the same one the writer encodes with.
        writer.append("Content-Type: text/plain; charset=" + charset).append(
                "\r\n");
        writer.append("\r\n");
        writer.append(value).append("\r\n");
        writer.flush();
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return the __VIEWSTATE and __VIEWSTATEGENERATOR values of the response
     * page, or null if the server did not return status OK or the page could
     * not be read
     * @throws IOException
     */
    public String[] finish() throws IOException {
        String[] resources = null;
        writer.append("\r\n").flush();

        // The closing delimiter is the boundary with a trailing "--". Closing the writer also
        // closes output, so no part can follow.
        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();

        // checks server's status code first
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        else {

            try {
                StringBuilder response = new StringBuilder();

                // The body is decoded with the platform default charset, and the lines are joined
                // without line breaks.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                connection.disconnect();

                Element document = Jsoup.parse(response.toString());

                // If either element is absent, getElementById yields null and the exception is
                // swallowed below, so the method returns null.
                resources = new String[]{document.getElementById("__VIEWSTATE").attr("value"), document.getElementById("__VIEWSTATEGENERATOR").attr("value")};

            }
            catch (Exception e){
                // an unreadable page leaves the result null, and its connection is released
                connection.disconnect();
            }

            return resources;
        }
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName  name attribute in <input type="file" name="..." />
     * @param uploadFile a File to be uploaded
     * @throws IOException
     */
    public void addFilePart(String fieldName, File uploadFile)
            throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--" + boundary).append("\r\n");
        writer.append(
                "Content-Disposition: form-data; name=\"" + fieldName
                        + "\"; filename=\"" + fileName + "\"")
                .append("\r\n");

        String fileType = "";

        try {
            // The extension table in the catch block runs when this call throws or finds no match.
            fileType = URLConnection.guessContentTypeFromName(fileName);
            if (fileType == null) throw new IllegalArgumentException("No known type for " + fileName);
        }
        catch (Exception e){

            int index = fileName.lastIndexOf('.');
            String extension = "";

            if (index != -1) {
                extension = fileName.substring(index);
            }

             // Extensions are matched by suffix: ".docx" does not end with "doc", so it reaches
             // the next branch.
             if(extension.endsWith("doc")){

                 fileType = "application/msword";
            }
            else if(extension.endsWith("docx")){
                 fileType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }

            else if(extension.endsWith("pdf")){
                fileType = "application/pdf";
            }

         else {
                fileType = "";
            }
        }

        writer.append("Content-Type: " + fileType).append("\r\n");
        writer.append("Content-Transfer-Encoding: binary").append("\r\n");
        writer.append("\r\n");
        writer.flush();

        // File bytes bypass the writer. The header block was flushed just above, so they land
        // after the blank line that ends the part header.
        try (FileInputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
            inputStream.close();
        }

        // This CRLF separates the file content from the next delimiter.
        writer.append("\r\n");
        writer.flush();
    }

    /**
     * This is PDF mode: it returns the body only when Content-Disposition mentions pdf.
     */
    public InputStream getResponseStream() throws IOException {

        return getResponse(true, false);

    }

    /**
     * Like finish(), this ends the body and closes the writer, so call only one of the two. When
     * the status is 200, isPdf has priority. isInternal issues a separate GET to the connection's
     * URL with its own client and returns that entity. A 301 or 302 is handled only when
     * isInternal is set. Every other case returns null.
     */
    public InputStream getResponse(boolean isPdf, boolean isInternal) throws IOException {
        writer.append("\r\n").flush();

        writer.append("--" + boundary + "--").append("\r\n");
        writer.close();

        // checks server's status code first
        int status = connection.getResponseCode();

        if (status== HttpURLConnection.HTTP_OK){

            if (isPdf) {
                String disposition = connection.getHeaderField("Content-Disposition");

                if (disposition == null) {

                    connection.disconnect();
                    return null;

                }

                else {

                    // The match is a case-insensitive substring, so `attachment;
                    // filename="out.PDF"` passes.
                    if (disposition.toLowerCase().indexOf("pdf") != -1) {

                        return connection.getInputStream();

                    } else {

                        return null;

                    }
                }

            } else {
                if(!isInternal) {

                    return connection.getInputStream();
                }

                else {

                    try {

                        org.apache.http.client.HttpClient client = new DefaultHttpClient();

                        HttpGet httpGet = new HttpGet(connection.getURL().toString());
                        HttpResponse response = client.execute(httpGet);
                        if (response.getEntity() != null) {

                            return response.getEntity().getContent();
                        }

                        else {

                            return null;

                        }
                    }

                    catch (Exception e) {

                        return null;

                    }
                }
            }

        }
        else if(status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM){

          if(isInternal) {

              try {

                  org.apache.http.client.HttpClient client = new DefaultHttpClient();

                  HttpGet httpGet = new HttpGet(connection.getURL().toString());
                  HttpResponse response = client.execute(httpGet);
                  if (response.getEntity() != null) {

                      return response.getEntity().getContent();
                  }

              }

              catch (Exception e){

                  return null;

              }

          }

        }

        else {

            return null;
        }

        // A 301 or 302 without isInternal, or one whose GET has no entity, ends here.
        return null;
    }

}
