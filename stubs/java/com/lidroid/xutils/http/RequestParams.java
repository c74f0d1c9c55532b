// Stand-in for the xUtils HTTP client's request parameters: string and file body fields, sent as a
// url-encoded form, or as multipart/form-data once a file is among them.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Body fields of a request, kept in the order they were added. */
public class RequestParams {
    private final List<String> mNames = new ArrayList<>();
    /** Each value is a String or a File. */
    private final List<Object> mValues = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        mNames.add(name);
        mValues.add(value);
    }

    public void addBodyParameter(String name, File file) {
        mNames.add(name);
        mValues.add(file);
    }

    /** The string fields url-encoded as "a=1&b=2" (a GET sends them as its query). */
    public String getQueryString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mNames.size(); i++) {
            if (mValues.get(i) instanceof String) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(mNames.get(i), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode((String) mValues.get(i), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    /** The body to send; its toString() shows the fields. */
    public BodyEntity getEntity() {
        return new BodyEntity();
    }

    /** A request body built from the fields. */
    public class BodyEntity {
        private final String mBoundary = "----RequestParams" + System.nanoTime();

        private boolean isMultipart() {
            return mValues.stream().anyMatch(v -> v instanceof File);
        }

        public String getContentType() {
            return isMultipart() ? "multipart/form-data; boundary=" + mBoundary
                    : "application/x-www-form-urlencoded; charset=UTF-8";
        }

        public void writeTo(OutputStream out) throws IOException {
            if (!isMultipart()) {
                out.write(getQueryString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (int i = 0; i < mNames.size(); i++) {
                Object value = mValues.get(i);
                String head = "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + mNames.get(i) + "\"";
                if (value instanceof File) {
                    head += "; filename=\"" + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream";
                }
                out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                if (value instanceof File) {
                    try (InputStream in = new FileInputStream((File) value)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                    }
                } else {
                    out.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }

        /** The fields as "name=value" pairs; a file shows as "name=@path". */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mNames.size(); i++) {
                Object value = mValues.get(i);
                sb.append(i == 0 ? "" : "&").append(mNames.get(i)).append('=')
                        .append(value instanceof File ? "@" + ((File) value).getPath() : value);
            }
            return sb.toString();
        }
    }
}
