/*
 * Builds a multipart/form-data POST body for Volley and delivers the reply as a String. Volley
 * asks getBodyContentType and getBody when sending. getBody reads getParams for text parts and
 * getByteData, which subclasses override, for file parts, and frames each part with the
 * per-instance boundary that the content type also announces. parseNetworkResponse decodes the
 * reply bytes with the charset from its headers, and deliverResponse passes the text to the
 * listener.
 */
package com.priviza.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST request whose body is multipart/form-data: one text part per entry of getParams and one
 * file part per entry of getByteData. The response is delivered as a String.
 */
public class VolleyMultipartRequest extends Request<String> {

    /**
     * Multipart framing needs CRLF line ends between boundary lines, part headers and content,
     * whatever the platform's line separator.
     */
    private static final String CRLF = "\r\n";

    /**
     * Fixed when the request is made, so getBodyContentType and getBody, which are called
     * separately, announce and use the same string.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Map<String, String> headers;
    private final Response.Listener<String> listener;

    public VolleyMultipartRequest(String url, Map<String, String> headers,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Request's own headers.
        return (headers != null) ? headers : super.getHeaders();
    }

    /**
     * File parts keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null result makes getBody skip the file section, so the body holds only text parts and
        // the closing line.
        return null;
    }

    @Override
    public String getBodyContentType() {
        // Names the same boundary that getBody writes; the server splits the body on it.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // getParams is Volley's hook and returns null by default, which skips the text
            // section.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Null values are dropped rather than sent as empty parts; an empty string
                    // still gets a part with empty content.
                    if (entry.getValue() == null) continue;
                    // Part header: boundary line, the disposition naming the field, and a text
                    // type stating the charset that write encodes with, then a blank line (two
                    // CRLFs) before the value.
                    write(out, "--" + boundary + CRLF
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF
                            + "Content-Type: text/plain; charset=" + getParamsEncoding() + CRLF + CRLF);
                    write(out, entry.getValue());
                    // Ends the content so that the next boundary starts on its own line.
                    write(out, CRLF);
                }
            }

            // Read after the text parts, so every file part follows all text parts in the body.
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    // A missing part, or one without bytes, is skipped; a null file name is
                    // written as the text null.
                    if (part == null || part.getContent() == null) continue;
                    write(out, "--" + boundary + CRLF
                            + "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + CRLF
                            + "Content-Type: application/octet-stream" + CRLF + CRLF);
                    // File bytes go in as they are; only the framing text passes through write.
                    out.write(part.getContent());
                    write(out, CRLF);
                }
            }

            // Closing delimiter, the boundary with two trailing hyphens. It is written even when
            // no part was added, so an empty form is just this line.
            write(out, "--" + boundary + "--" + CRLF);
        } catch (IOException e) {
            // getBytes with a charset name the JVM does not know throws
            // UnsupportedEncodingException, an IOException. It is rethrown as AuthFailureError
            // because that is the only checked exception getBody may throw.
            throw new AuthFailureError("Could not build the multipart body", e);
        }
        return out.toByteArray();
    }

    private void write(ByteArrayOutputStream out, String text) throws IOException {
        // Every framing string and text value is encoded with getParamsEncoding, the charset the
        // text parts' headers announce.
        out.write(text.getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset takes the charset from the Content-Type header, or a default when none
            // is given.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default rather than failing the
            // request.
            parsed = new String(response.data);
        }
        // Cache metadata comes from the response headers, so Volley's cache treats this reply like
        // any other.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed, and the text is then dropped; failures go to the
        // errorListener given to the superclass.
        if (listener != null) listener.onResponse(response);
    }

    /**
     * One file part: its file name and bytes, sent as application/octet-stream.
     */
    public static class DataPart {

        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            // Keeps the caller's array, not a copy, so changes made to it before getBody runs show
            // up in the body.
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
