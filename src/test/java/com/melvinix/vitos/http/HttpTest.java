/*
 * Tests the Http calls against a JDK HttpServer on a free loopback port, which VitApplication's
 * base URL points at for each test. A test queues status and body pairs, and the handler records
 * every raw query before serving the pairs in order. The last pair is repeated for all later
 * requests. Result callbacks keep what Http delivers, and Idle.until waits for onFinish before the
 * test checks parsed fields, error numbers, request counts and query parameters.
 */
package com.melvinix.vitos.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.json.JsonBase;
import com.melvinix.vitos.json.JsonFirmware;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonSdbAndDeviceName;
import com.melvinix.vitos.tools.ToolSave;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The HTTP layer against a server on loopback: parsing, error codes, retries.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Started before each test and stopped after it, so every test gets a new port.
     */
    private HttpServer server;
    /**
     * Replies as {Integer status, String body}, shared with the server's handler thread.
     */
    private final LinkedList<Object[]> answers = new LinkedList<>();
    /**
     * The raw query of each request, in arrival order; its size counts the attempts, retries
     * included.
     */
    private final List<String> queries = new ArrayList<>();

    /** Keeps what a request delivers; made as new Result<JsonX>() {} so that AppCallback reads its type. */
    abstract static class Result<T extends JsonBase> extends AppCallback<T> {
        /**
         * Set only by onSuccess, so it stays null when only onError ran.
         */
        T data;
        /**
         * -1 means onError was never called.
         */
        int error = -1;
        /**
         * Set by onFinish; the tests wait on this flag before reading data or error.
         */
        boolean finished;

        @Override
        public void onSuccess(T data) {
            this.data = data;
        }

        @Override
        public void onError(int errorNo, String strMsg) {
            error = errorNo;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Object[] answer;
            synchronized (answers) {
                queries.add(exchange.getRequestURI().getRawQuery());
                // Takes the head reply, but when only one is left it is read without removing it.
                // For example, the single 404 in retriesEndInTheHttpError answers all five
                // attempts.
                answer = answers.size() > 1 ? answers.removeFirst() : answers.getFirst();
            }
            byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders((Integer) answer[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Http builds its request URLs on this base, so every call in these tests reaches the
        // loopback server.
        VitApplication.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clears the base URL so that later tests do not send requests to the stopped server.
        VitApplication.setBaseUrl(null);
    }

    private void answer(int httpCode, String body) {
        answers.add(new Object[]{httpCode, body});
    }

    /**
     * Sends one getInfo request with key=value and blocks until onFinish has run.
     */
    private Result<JsonManage> getManage(String key, String value) {
        Result<JsonManage> result = new Result<JsonManage>() {};
        Http.getInfo(key, value, result);
        Idle.until("the answer", () -> result.finished);
        return result;
    }

    @Test
    public void successIsParsedAndTheQueryCarriesTheAppKeys() {
        answer(200, "{\"code\":0,\"status\":3,\"message\":\"done\"}");
        Result<JsonManage> result = getManage("manage", "reboot");
        assertEquals(3, result.data.getStatus());
        assertEquals("done", result.data.getMessage());
        assertEquals(-1, result.error);
        String query = queries.get(0);
        // Besides the caller's manage=reboot, Http added app_v=2 and app_os=android to the query.
        assertTrue(query, query.contains("manage=reboot") && query.contains("app_v=2") && query.contains("app_os=android"));
    }

    @Test
    public void nonZeroCodeReachesOnError() {
        answer(200, "{\"code\":1007,\"status\":0}");
        Result<JsonManage> result = getManage("manage", "reboot");
        assertNull(result.data);
        // A non-zero code inside an HTTP 200 answer goes to onError as the error number, and
        // onSuccess is not called.
        assertEquals(1007, result.error);
    }

    @Test
    public void notFoundAndUnavailableAreRetried() {
        answer(503, "busy");
        answer(404, "missing");
        answer(200, "{\"code\":0,\"status\":1}");
        Result<JsonManage> result = getManage("manage", "reboot");
        assertEquals(1, result.data.getStatus());
        assertEquals(3, queries.size());
    }

    @Test
    public void retriesEndInTheHttpError() {
        answer(404, "missing");
        Result<JsonManage> result = getManage("manage", "reboot");
        assertEquals(404, result.error);
        // The lone 404 answers every attempt: five requests are made, then the HTTP code itself
        // reaches onError.
        assertEquals(5, queries.size());
    }

    @Test
    public void noSavedDeviceGivesError2015() {
        ToolSave.removeInfoDevice();
        Result<JsonManage> result = new Result<JsonManage>() {};
        // With no saved device there is no address, so getInfo returns null at once. It reports
        // 2015 and finishes without sending a request.
        Object call = Http.getInfo("manage", "reboot", result);
        assertNull(call);
        assertEquals(2015, result.error);
        assertTrue(result.finished);
        assertTrue(queries.isEmpty());
    }

    @Test
    public void firmwareAnswerIsReadByHand() {
        answer(200, "{\"code\":0,\"status\":1,\"message\":\"new\",\"versions_local\":\"2.0.1\",\"anomaly_info\":\"disk\","
                + "\"version_info\":{\"thunder_version\":\"2.1.0\",\"size\":\"80 MB\",\"message_en\":\"Fixes\"}}");
        Result<JsonFirmware> result = new Result<JsonFirmware>() {};
        Http.getFirmware(1, result);
        Idle.until("the firmware answer", () -> result.finished);
        assertEquals("2.0.1", result.data.getVersions_local());
        assertEquals("disk", result.data.getAnomaly_info());
        assertEquals("2.1.0", result.data.getVersion_info().getThunder_version());
        assertEquals("Fixes", result.data.getVersion_info().getMessage_en());
        // getFirmware(1) sends its number as versions=1.
        assertTrue(queries.get(0).contains("versions=1"));

        // Clearing drops the repeated first reply so that the next call gets the refusal.
        answers.clear();
        answer(200, "{\"code\":5,\"status\":0,\"message\":\"\"}");
        // This override stores the message passed to onError in data, so the test can check what
        // text came with the error.
        Result<JsonFirmware> refused = new Result<JsonFirmware>() {
            @Override
            public void onError(int errorNo, String strMsg) {
                super.onError(errorNo, strMsg);
                data = new JsonFirmware();
                data.setMessage(strMsg);
            }
        };
        Http.getFirmware(0, refused);
        Idle.until("the refusal", () -> refused.finished);
        // A non-zero firmware code arrives as error 2001, with the code itself, 5, passed as the
        // message text.
        assertEquals(2001, refused.error);
        assertEquals("5", refused.data.getMessage());
    }

    @Test
    public void sdbAnswerIsReadByHand() {
        answer(200, "{\"code\":0,\"device_name\":\"Study\",\"sata\":{\"sdb\":{\"status\":0,\"size\":\"1 TB\",\"model\":\"SSD\",\"all\":\"931\",\"available\":\"500\",\"ratio\":\"46\"}}}");
        // The second reply is for the second getSata call: code 0 with no disk or name in it.
        answer(200, "{\"code\":0}");
        Result<JsonSdbAndDeviceName> result = new Result<JsonSdbAndDeviceName>() {};
        Http.getSata(false, result);
        Idle.until("the sdb answer", () -> result.finished);
        assertEquals("Study", result.data.getDevice_name());
        assertEquals("SSD", result.data.getSdb().getModel());
        assertEquals("46", result.data.getSdb().getRatio());
        // getSata(false) asks for the device name too, and gets it beside the sdb disk.
        assertTrue(queries.get(0).contains("device=device_name"));

        // Resets the flag so the wait below waits for the second call's onFinish.
        result.finished = false;
        Http.getSata(true, result);
        Idle.until("the empty answer", () -> result.finished);
        // Code 0 with no sdb data gives error 88, and getSata(true) leaves device= out of the
        // query.
        assertEquals(88, result.error);
        assertTrue(!queries.get(1).contains("device="));
    }
}
