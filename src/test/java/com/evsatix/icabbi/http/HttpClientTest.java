/*
 * Posts a multipart upload of an empty temp file with an unrecognised extension to the
 * TaxiApiServer's upload path, and asserts only that some response comes back.
 */
package com.evsatix.icabbi.http;

import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.TaxiApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void uploadsFileOfUnknownType() throws Exception {
        File file = File.createTempFile("upload", ".unknown");
        file.deleteOnExit();
        HttpResponse response = HttpProcessor.initialize(TaxiApiServer.start() + "/api/upload").addFileParam("file", file).post();
        assertNotNull(response);
    }
}
