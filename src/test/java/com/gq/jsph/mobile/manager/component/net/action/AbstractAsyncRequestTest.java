/*
 * Sends the staff-list request through AbstractAsyncRequest to a local HttpServer created for each
 * test, and records what reaches the callback. One test checks that the paging values are read
 * from a reply where they sit between the rows array and a second array. The other cancels the
 * request right after sending it and checks that nothing is delivered.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;
import com.gq.jsph.mobile.manager.component.net.action.contact.GetContactListRequest;
import com.gq.jsph.mobile.manager.support.Stub;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The staff list request as the contact sync sends it, answered by this test's own server. */
@RunWith(RobolectricTestRunner.class)
public class AbstractAsyncRequestTest {
    private HttpServer server;
    private final AtomicInteger served = new AtomicInteger();
    private final List<String> got = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address. The server is stopped
        // after each test.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Page and Total come after rows and before the separate Tags array, which is the
            // layout the first test is about.
            byte[] body = ("{\"rows\":[{\"EmpID\":\"e9\",\"EmpName\":\"赵六\"}],\"Page\":1,\"Total\":2,"
                    + "\"Records\":1,\"Tags\":[\"a\"]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The count goes up only after the reply has been sent and closed, so served reaching
            // 1 means the whole response has left the server.
            served.incrementAndGet();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private GetContactListRequest send() {
        GetContactListRequest request = new GetContactListRequest(1) {
            @Override
            protected String getRequestUri() {
                // Overriding the address sends the request to this test's server and not to the
                // stub server.
                return "http://127.0.0.1:" + server.getAddress().getPort() + "/GetEmpList.do";
            }
        };
        AbstractAsyncRequest<Void, Void, EmpContactInfo> handle =
                new AbstractAsyncRequest<Void, Void, EmpContactInfo>(RuntimeEnvironment.getApplication(), request);
        handle.setHttpRequestCallback(new HttpRequestCallbackAdapter<EmpContactInfo>() {
            @Override
            public void notifyObjectList(int page, int rows, int totalPages, List<EmpContactInfo> list) {
                // Each delivery is recorded as page, then total pages, then the first name. Page 1
                // and Total 2 give "1/2 赵六".
                got.add(page + "/" + totalPages + " " + list.get(0).getMEmpName());
            }

            @Override
            public void notifyError(int code, String message) {
                got.add("error");
            }
        });
        // The handle has to be attached before sendRequest is called.
        request.setRequestHandle(handle);
        request.sendRequest();
        return request;
    }

    @Test
    public void pageKeysBetweenTheRowsAndAnotherArrayAreRead() throws Exception {
        send();
        Stub.waitFor(() -> !got.isEmpty());
        assertEquals("1/2 赵六", got.get(0));
    }

    @Test
    public void aRequestCancelledBeforeItIsSentDeliversNothing() throws Exception {
        // The request is cancelled straight after sending, so the server may still answer, and the
        // test waits until it has.
        send().cancel();
        Stub.waitFor(() -> served.get() == 1);
        long end = System.currentTimeMillis() + 1000;
        // The test keeps pumping the main looper for a further second, so any callback already
        // posted would run and show up in got.
        Stub.waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(got.isEmpty());
    }
}
