// Stand-in for the app's conversion servers and their server list (none can be had): one HTTP server on 127.0.0.1 doing each conversion with OpenPDF, jsoup and Apache POI.
package host;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.jsoup.Jsoup;

/**
 * Serves the server list at /servers.json, naming two servers (/s1/ and /s2/ on this one), each with
 * webtopdf (GET url, appversion), pdftoword and wordtopdf (multipart, file part "file"). Files put in
 * {@link #files} (and the PDFs webtopdf makes) are served at their path. Run by hand: main(port).
 */
public class ConversionServer {
    public static final String FONT = "src/main/assets/fonts/Helvetica.ttf";
    static {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }
    public final HttpServer http;
    public final String base;
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> asked = new CopyOnWriteArrayList<>();
    /** The next this many conversion requests are refused: webtopdf answers status "busy", uploads HTTP 503. */
    public final AtomicInteger busy = new AtomicInteger();

    public ConversionServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "conversion-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Server list: " + new ConversionServer(Integer.parseInt(args[0])).listUrl());
    }

    public String listUrl() {
        return base + "servers.json";
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String job = path.matches("/s[12]/\\w+") ? path.substring(4) : "";
        asked.add(path);
        try {
            if (path.equals("/servers.json")) {
                send(ex, 200, "application/json", null, ("{\"servers\":[\"" + base + "s1/\",\"" + base + "s2/\"]}").getBytes());
            } else if (files.containsKey(path)) {
                send(ex, 200, path.endsWith(".pdf") ? "application/pdf" : "text/html; charset=utf-8", null, files.get(path));
            } else if (!job.isEmpty() && busy.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                if (job.equals("webtopdf")) send(ex, 200, "application/json", null, "{\"status\":\"busy\"}".getBytes());
                else send(ex, 503, "text/plain", null, "busy".getBytes());
            } else if (job.equals("webtopdf")) {
                webToPdf(ex);
            } else if (job.equals("pdftoword")) {
                Map<String, byte[]> parts = parts(ex);
                PdfReader reader = new PdfReader(parts.get("file"));
                XWPFDocument docx = new XWPFDocument();
                for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                    for (String line : new PdfTextExtractor(reader).getTextFromPage(i).split("\n")) {
                        docx.createParagraph().createRun().setText(line);
                    }
                    if (i < reader.getNumberOfPages()) docx.createParagraph().setPageBreak(true);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                docx.write(out);
                send(ex, 200, "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        name(parts, "document.pdf").replaceAll("(?i)\\.pdf$", "") + ".docx", out.toByteArray());
            } else if (job.equals("wordtopdf")) {
                Map<String, byte[]> parts = parts(ex);
                String text = ExtractorFactory.createExtractor(new ByteArrayInputStream(parts.get("file"))).getText();
                String name = parts.containsKey("fileName") ? new String(parts.get("fileName"), StandardCharsets.UTF_8) : "document.pdf";
                send(ex, 200, "application/pdf", name, pdf(text));
            } else {
                send(ex, 404, "text/plain", null, "not found".getBytes());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", null, String.valueOf(e).getBytes());
        }
    }

    void webToPdf(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String answer;
        try {
            org.jsoup.nodes.Document page = Jsoup.connect(query.get("url")).get();
            byte[] pdf = pdf(page.title() + "\n" + String.join("\n", page.body().select("h1,h2,h3,h4,p,li,pre,td").eachText()));
            String path = "/files/" + files.size() + ".pdf";
            files.put(path, pdf);
            answer = "{\"status\":\"success\",\"url\":\"" + base + path.substring(1) + "\",\"size\":" + pdf.length + "}";
        } catch (Exception e) {
            answer = "{\"status\":\"error\"}";
        }
        send(ex, 200, "application/json", null, answer.getBytes());
    }

    /** The text, one paragraph a line, in a PDF that embeds the app's bundled font (as converters embed the page's fonts). */
    static byte[] pdf(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        Font font = new Font(BaseFont.createFont(FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED), 11);
        for (String line : text.split("\r?\n")) document.add(new Paragraph(line, font));
        document.close();
        return out.toByteArray();
    }

    /** multipart/form-data parts by field name (the file part under its field name, its file name under "name:" + field). */
    static Map<String, byte[]> parts(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("\r\n" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            int file = part.indexOf("filename=\"");
            if (file >= 0 && file < head) parts.put("name:" + field, part.substring(file + 10, part.indexOf('"', file + 10)).getBytes(StandardCharsets.ISO_8859_1));
            parts.put(field, part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    static String name(Map<String, byte[]> parts, String fallback) {
        return parts.containsKey("name:file") ? new String(parts.get("name:file"), StandardCharsets.UTF_8) : fallback;
    }

    static void send(HttpExchange ex, int code, String type, String fileName, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (fileName != null) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
