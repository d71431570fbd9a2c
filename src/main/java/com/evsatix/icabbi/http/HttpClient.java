/*
 * Builds and sends HTTP requests through OkHttp. An instance collects a URL, parameters, headers,
 * files and an optional raw JSON or text body, and execute turns them into one blocking call.
 * getRequest picks the body in this order: raw JSON, then raw text, then a multipart body when
 * files were added, otherwise a form body. GET ignores all of these and puts the parameters in the
 * query string through HttpHelper. Every instance sends through one lazily created static
 * OkHttpClient, and added parameters, headers and files persist across calls until
 * resetParamsAndHeader clears them.
 */
package com.evsatix.icabbi.http;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.evsatix.icabbi.util.LogUtil;
import com.evsatix.icabbi.util.StringUtil;
import com.evsatix.icabbi.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    private static final String MEDIA_TYPE_CHARSET_SUFIX = "; charset=utf-8";

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json" + MEDIA_TYPE_CHARSET_SUFIX);

    private static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain" + MEDIA_TYPE_CHARSET_SUFIX);

    /**
     * Shared by all instances; getOkHttpClient creates it on first use and keeps it for the life
     * of the process.
     */
    private static OkHttpClient okHttpClient;

    private String url;

    /**
     * Kept in insertion order but read from last to first when the request is built, so two
     * separate addParam calls, a then b, are sent as b then a.
     */
    private List<Pair<String, String>> params;

    private List<Pair<String, String>> headers;

    /**
     * Keyed by form field name, so a second file under the same key replaces the first; the part
     * order follows HashMap iteration, not insertion.
     */
    private HashMap<String, File> fileParams;

    private int connectionTimeout = 30000;

    private int writeTimeout = 30000;

    private int readTimeout = 30000;

    private String rawDataJson;

    private String rawDataText;

    public HttpClient() {
    }

    public HttpClient(String url) {
        this.url = url;
    }

    /**
     * Builds the client on the first call with 30-second connect, read and write timeouts; every
     * later call returns that same object.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public void setPath(String path) {
        url = path;
    }

    /**
     * Clears only the three collections; the URL and any raw JSON or text body stay set and are
     * sent again on the next execute.
     */
    public void resetParamsAndHeader() {
        if (params != null)
            params.clear();
        if (headers != null)
            headers.clear();
        if (fileParams != null)
            fileParams.clear();
    }

    public void addParam(String key, String value) {
        if (params == null)
            params = new ArrayList<>();
        params.add(new Pair<>(key, value));
    }

    public void addParam(Pair<String, String> keyValuePair) {
        if (params == null)
            params = new ArrayList<>();
        params.add(keyValuePair);
    }

    public void addHeader(Pair<String, String> keyValuePair) {
        if (headers == null)
            headers = new ArrayList<>();
        headers.add(keyValuePair);
    }

    public void addHeader(String key, String value) {
        if (headers == null)
            headers = new ArrayList<>();
        headers.add(new Pair<>(key, value));
    }

    public void addFileParam(String key, File file) {
        if (fileParams == null)
            fileParams = new HashMap<>();
        fileParams.put(key, file);
    }

    /**
     * When non-empty, this body wins over raw text, parameters and files for every method except
     * GET, and is sent as UTF-8 JSON.
     */
    public void setRawDataJson(String dataJson) {
        this.rawDataJson = dataJson;
    }

    /**
     * Used only when no raw JSON is set; it is sent as UTF-8 plain text.
     */
    public void setRawDataText(String dataText) {
        this.rawDataText = dataText;
    }

    /**
     * Blocks the calling thread until the whole response body has been read into a string. Any
     * exception, from building the request to reading the body, is logged and yields null, so
     * callers must check for null. A non-2xx status still returns a response carrying its code and
     * message.
     */
    protected HttpResponse execute(RequestMethod requestMethod) {
        OkHttpClient okHttpClient = getOkHttpClient();
        HttpResponse httpResponse = null;
        try {
            Request request = getRequest(requestMethod);
            LogUtil.i(getClass(), "LINK: " + request.url().toString());
            Response response = okHttpClient.newCall(request).execute();
            httpResponse = new HttpResponse(response.code(), response.message(), response.body().string());
            LogUtil.i(getClass(), "RESPONSE Code: " + httpResponse.getCode() + " - " + httpResponse.getMessage());
            // Carriage returns are stripped only for this log line; the stored body keeps them.
            LogUtil.i(getClass(), "RESPONSE: " + httpResponse.getBody().replace("\r", ""));
        } catch (Exception e) {
            LogUtil.e(getClass(), url, e);
            LogUtil.e(getClass(), e.getMessage(), e);
        }
        return httpResponse;
    }

    private Request getRequest(RequestMethod requestMethod) {
        Request.Builder requestBuilder = new Request.Builder();
        // Every method except GET takes a body and gets its URL here; GET gets its URL below, with
        // the parameters appended.
        if (requestMethod != RequestMethod.GET) {
            requestBuilder = requestBuilder.url(url);
            RequestBody requestBody = null;
            // Example: with both raw JSON and raw text set, only the JSON is sent, and parameters
            // and files are dropped.
            if (!StringUtil.isEmpty(rawDataJson) || !StringUtil.isEmpty(rawDataText)) {
                if (!StringUtil.isEmpty(rawDataJson)) {
                    LogUtil.i(getClass(), "REQUEST JSON: " + rawDataJson);
                    requestBody = RequestBody.create(MEDIA_TYPE_JSON, rawDataJson);
                } else
                    requestBody = RequestBody.create(MEDIA_TYPE_TEXT, rawDataText);

            } else {
                // Files force a multipart body that also carries the parameters; without files,
                // the parameters go as a URL-encoded form, which is built even when there are
                // none.
                if (!Util.isMapEmptyOrNull(fileParams)) {
                    requestBody = createMultipartRequestBody();
                } else
                    requestBody = createFormRequestBody();
            }
            if (requestBody != null) {
                // GET never reaches this switch, so it needs no case.
                switch (requestMethod) {
                    case POST:
                        requestBuilder = requestBuilder.post(requestBody);
                        break;
                    case PUT:
                        requestBuilder = requestBuilder.put(requestBody);
                        break;
                    case DELETE:
                        requestBuilder = requestBuilder.delete(requestBody);
                        break;
                    case PATCH:
                        requestBuilder = requestBuilder.patch(requestBody);
                        break;
                }
            }
        } else {
            // GET sends no body: raw data and files are ignored, and the parameters become the
            // query string.
            requestBuilder = requestBuilder.url(HttpHelper.addParamsToGetURL(url, params));
        }
        if (!Util.isListEmptyOrNull(headers)) {
            // Headers are added from last to first, and null pairs are skipped. OkHttp's addHeader
            // keeps duplicates, so a name added twice is sent twice.
            for (int i = headers.size() - 1; i > -1; i--) {
                Pair<String, String> header = headers.get(i);
                if (header != null)
                    requestBuilder.addHeader(header.first, header.second);
            }
        }
        return requestBuilder.build();
    }

    @NonNull
    private RequestBody createFormRequestBody() {
        FormBody.Builder formBody = new FormBody.Builder();
        if (!Util.isListEmptyOrNull(params)) {
            // The list is read in reverse, and HttpProcessor.addParams also adds in reverse, so a
            // list passed there keeps its order: [a, b] is stored as [b, a] and sent as a, b.
            for (int i = params.size() - 1; i > -1; i--) {
                Pair<String, String> param = params.get(i);
                if (param != null)
                    formBody.add(param.first, param.second);
            }
        }
        return formBody.build();
    }

    @NonNull
    private RequestBody createMultipartRequestBody() {
        // The FORM type makes this multipart/form-data; the text parameters come first, then one
        // part per file named by its key and file name.
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody = multipartBody.setType(MultipartBody.FORM);
        if (!Util.isListEmptyOrNull(params)) {
            for (int i = params.size() - 1; i > -1; i--) {
                Pair<String, String> param = params.get(i);
                if (param != null)
                    multipartBody.addFormDataPart(param.first, param.second);
            }
        }
        for (String key : fileParams.keySet()) {
            File file = fileParams.get(key);
            // getMimeType returns null for an unknown extension, and the part is then sent with no
            // media type.
            String mimeType = HttpHelper.getMimeType(file.getAbsolutePath());
            MediaType mediaType = mimeType == null ? null : MediaType.parse(mimeType);
            // OkHttp reads the file only when the call writes the body, so the file must still
            // exist at send time.
            multipartBody.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
        }
        return multipartBody.build();
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

}
