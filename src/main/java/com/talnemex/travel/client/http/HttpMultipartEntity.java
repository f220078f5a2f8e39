/*
 * Builds a multipart/form-data body from the inherited text pairs plus a list of local files,
 * streaming it straight to an OutputStream. All text parts are written first and the files after
 * them. Each part opens with the boundary line, and the closing boundary ends the body.
 */
package com.talnemex.travel.client.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data 请求体：文本字段（UTF-8）和本地文件
 */
public class HttpMultipartEntity extends HttpNameValuePairParams {

    /**
     * AsyncHttpTask puts this value in the Content-Type header, so it must match the delimiters
     * written here.
     */
    static final String BOUNDARY = "----TravelClientBoundary7d91a3";

    private final List<String[]> files = new ArrayList<String[]>();

    public void addFile(String part, String localPath) {
        files.add(new String[]{part, localPath});
    }

    void writeTo(OutputStream out) throws IOException {
        for (String[] p : pairs) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (p[1] == null ? "" : p[1]) + "\r\n");
        }
        for (String[] f : files) {
            File file = new File(f[1]);
            // An unknown extension falls back to application/octet-stream below.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            // A missing file throws here, and the exception propagates out of writeTo to the
            // caller.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }
}
