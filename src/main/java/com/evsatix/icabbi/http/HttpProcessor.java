/*
 * Wraps one HttpClient in a chainable builder. initialize creates it for a URL, the add and set
 * methods fill it and return this, and get, post, put, delete or execute send the request. They
 * return the response, or null when the call failed. State stays in the wrapped client between
 * sends, so a processor used for a second call resends the earlier parameters, headers and body.
 */
package com.evsatix.icabbi.http;

import android.support.v4.util.Pair;

import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;

import java.io.File;
import java.util.List;

public class HttpProcessor {
    private HttpClient httpClient;

    private HttpProcessor(String url) {
        httpClient = new HttpClient(url);
    }

    public static HttpProcessor initialize(String url) {
        return new HttpProcessor(url);
    }

    /**
     * PATCH has no shortcut method, so it has to be sent through this method directly.
     */
    public HttpResponse execute(RequestMethod requestMethod) {
        return this.httpClient.execute(requestMethod);
    }

    public HttpResponse get() {
        return execute(RequestMethod.GET);
    }

    public HttpResponse post() {
        return execute(RequestMethod.POST);
    }

    public HttpResponse delete() {
        return execute(RequestMethod.DELETE);
    }

    public HttpResponse put() {
        return execute(RequestMethod.PUT);
    }

    public HttpProcessor addHeader(String key, String value) {
        this.httpClient.addHeader(key, value);
        return this;
    }

    public HttpProcessor addHeader(Pair<String, String> keyValuePair) {
        this.httpClient.addHeader(keyValuePair);
        return this;
    }

    public HttpProcessor addParam(Pair<String, String> keyValuePair) {
        this.httpClient.addParam(keyValuePair);
        return this;
    }

    /**
     * Adds from last to first, and HttpClient reverses again while building, so the list's own
     * order is what gets sent. Null entries are passed on and skipped when the request is built.
     */
    public HttpProcessor addParams(List<Pair<String, String>> keyValuePairs) {
        if (!Util.isListEmptyOrNull(keyValuePairs)) {
            for (int i = keyValuePairs.size() - 1; i > -1; i--) {
                Pair<String, String> param = keyValuePairs.get(i);
                this.httpClient.addParam(param);
            }
        }
        return this;
    }

    public HttpProcessor addHeaders(List<Pair<String, String>> keyValuePairs) {
        if (!Util.isListEmptyOrNull(keyValuePairs)) {
            for (int i = keyValuePairs.size() - 1; i > -1; i--) {
                Pair<String, String> header = keyValuePairs.get(i);
                this.httpClient.addHeader(header);
            }
        }
        return this;
    }

    public HttpProcessor addParam(String key, String value) {
        this.httpClient.addParam(key, value);
        return this;
    }

    /**
     * A null file or an empty key is dropped silently instead of being rejected.
     */
    public HttpProcessor addFileParam(String key, File file) {
        if (file != null && !StringUtil.isEmpty(key))
            this.httpClient.addFileParam(key, file);
        return this;
    }

    /**
     * Only the strings are checked; a path that does not exist surfaces only when the request is
     * sent, as a null response.
     */
    public HttpProcessor addFileParam(String key, String filePath) {
        if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(filePath))
            this.httpClient.addFileParam(key, new File(filePath));
        return this;
    }

    public HttpProcessor setRawDataJson(String dataJson) {
        this.httpClient.setRawDataJson(dataJson);
        return this;
    }

    public HttpProcessor setRawDataText(String dataText) {
        this.httpClient.setRawDataText(dataText);
        return this;
    }

    public HttpProcessor setConnectionTimeout(int connectionTimeout) {
        this.httpClient.setConnectionTimeout(connectionTimeout);
        return this;
    }

    public HttpProcessor setWriteTimeout(int writeTimeout) {
        this.httpClient.setWriteTimeout(writeTimeout);
        return this;
    }

    public HttpProcessor setReadTimeout(int readTimeout) {
        this.httpClient.setReadTimeout(readTimeout);
        return this;
    }
}
