/*
 * Feeds HttpResponses to AbstractProcessor.notifyCallback and records the outcome as "success" or
 * as the error code and description.
 */
package com.evsatix.icabbi.http.processors;

import static org.junit.Assert.assertEquals;

import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.HttpProcessor;
import com.evsatix.icabbi.http.HttpResponse;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractProcessorTest {

    private static String outcome(HttpResponse httpResponse) {
        // A one-slot array lets the anonymous callback write to a final local; the result stays
        // null unless notifyCallback calls back before it returns.
        final String[] out = new String[1];
        AbstractProcessor.notifyCallback(httpResponse, new ProcessorCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                out[0] = "success";
            }

            @Override
            public void onError(int errorCode, String description) {
                out[0] = errorCode + " " + description;
            }

            @Override
            public Class<Response> getParameterClass() {
                return Response.class;
            }
        });
        return out[0];
    }

    @Test
    public void twoHundredWithoutSuccessFlagIs400WithFirstError() {
        // A 200 whose body has success false turns into error 400 with the first error's message
        // ("Busy", not "Later"). With no errors list the message falls back to "Error".
        assertEquals("400 Busy", outcome(new HttpResponse(200, "OK", "{\"success\":false,\"errors\":[{\"message\":\"Busy\"},{\"message\":\"Later\"}]}")));
        assertEquals("400 Error", outcome(new HttpResponse(200, "OK", "{\"success\":false}")));
    }

    @Test
    public void transportFailureIs500Error() throws Exception {
        // Binding port 0 gets a free loopback port; closing it leaves nothing listening, so the
        // post cannot connect and the failure is reported as 500 "Error".
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertEquals("500 Error", outcome(HttpProcessor.initialize("http://127.0.0.1:" + closed.getLocalPort() + "/").post()));
    }
}
