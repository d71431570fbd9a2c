package com.evsatix.icabbi.http;

/**
 * Status, reason phrase and body text of a finished request.
 */
public class HttpResponse {

    private int code;

    /**
     * The reason phrase from the status line, e.g. "Not Found" for 404; not the error body.
     */
    private String message;

    private String body;

    public HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    /**
     * True for any 2xx status.
     */
    public boolean isSuccessful() {
        // For example, 204 counts as success and 304 does not.
        return code >= 200 && code < 300;
    }
}
