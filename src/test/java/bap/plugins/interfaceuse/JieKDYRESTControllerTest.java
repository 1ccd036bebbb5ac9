/*
 * Integration tests for rest/jieKDY/{id}, which loads an interface config from a Redis hash, fills
 * its "##" slots from the keBCSh arrays, calls the configured URL and logs the call. A JDK
 * HttpServer on a free local port receives those calls. It records each request URI in received
 * and echoes the method, query, Authorization header and body as JSON. config builds a config
 * aimed at that server, store writes it to Redis, and call unwraps the reply. The server runs
 * across all tests, so received accumulates and checks filter it by path.
 */
package bap.plugins.interfaceuse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import bap.plugins.config.DataInterfaceRedisConfig;
import bap.plugins.interfaceuse.domain.JieKouGuanLi;
import bap.plugins.interfaceuse.domain.JieKouPingTaiGuanLi;
import bap.plugins.logs.InterfaceLogLines;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mbap.Application;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = Application.class)
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class JieKDYRESTControllerTest {

    /** The third-party interface: echoes what it received as JSON, or answers plain text under /text. */
    private static HttpServer server;
    /**
     * The server handles requests on its own thread while the tests stream this list, so the list
     * must be thread-safe.
     */
    private static final List<String> received = new CopyOnWriteArrayList<>();

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private DataInterfaceRedisConfig redisConfig;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which config reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The URI is recorded before answering, so a request counts even when the service
            // rejects the reply.
            received.add(exchange.getRequestURI().toString());
            JSONObject echo = new JSONObject();
            echo.put("method", exchange.getRequestMethod());
            echo.put("query", exchange.getRequestURI().getQuery());
            echo.put("auth", exchange.getRequestHeaders().getFirst("Authorization"));
            echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Paths under /text get a non-JSON answer, which the failure test expects to produce
            // code 3.
            byte[] answer = (exchange.getRequestURI().getPath().startsWith("/text") ? "plain text" : echo.toJSONString())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            // Closing the body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void callFillsTheSlotsSendsTheRequestAndLogsIt(CapturedOutput output) throws Exception {
        // Each "##" takes the next value of the matching array: Authorization gets "a$1", q gets
        // "x1", and p stays "fixed". The "$" in the value checks that it is inserted literally.
        store("t_get", config("t_get", "GET", "/echo", "{\"Authorization\":\"##\"}", "{\"q\":\"##\",\"p\":\"fixed\"}", null, "1"));
        JSONObject result = call("t_get", "{\"header\":[\"a$1\"],\"query\":[\"x1\"]}");
        assertEquals(200, result.getIntValue("code"));
        JSONObject echo = result.getJSONObject("data");
        assertEquals("GET", echo.getString("method"));
        assertEquals("a$1", echo.getString("auth"));
        assertTrue(echo.getString("query").contains("q=x1"));
        assertTrue(echo.getString("query").contains("p=fixed"));

        // A normal uncached call logs the config name, the keBCSh text, the same result that call
        // returned and an elapsed time, with no beizhu.
        org.json.JSONObject log = InterfaceLogLines.last(output, "\"leiZhJ\":\"t_get\"");
        assertEquals("t_get", log.getString("jieKMCh"));
        assertTrue(log.getString("qingQCSh").contains("a$1"));
        assertEquals(result, JSON.parseObject(log.getString("qingQJG")));
        assertTrue(log.getString("qingQHSh").matches("\\d+\\.\\d\\d"));
        assertFalse(log.has("beizhu"));

        // The body template {"name":"##"}, filled from ["b1"], must reach the server as exactly
        // {"name":"b1"}.
        store("t_post", config("t_post", "POST", "/echo", null, null, "{\"name\":\"##\"}", "1"));
        echo = call("t_post", "{\"body\":[\"b1\"]}").getJSONObject("data");
        assertEquals("POST", echo.getString("method"));
        assertEquals("{\"name\":\"b1\"}", echo.getString("body"));

        // With an empty path, no templates and no keBCSh parameter, the request still succeeds.
        store("t_root", config("t_root", "GET", "", null, null, null, "1"));
        assertEquals(200, call("t_root", null).getIntValue("code"));
    }

    @Test
    void cachedConfigAnswersASecondIdenticalCallFromTheCache(CapturedOutput output) throws Exception {
        // shiFHC "0" turns on caching. The second identical call returns the same result, the
        // server sees one /cached request, and the log carries the cache note.
        store("t_cache", config("t_cache", "GET", "/cached", "{\"Authorization\":\"##\"}", null, null, "0"));
        String keBCSh = "{\"header\":[\"c$1\"]}";
        JSONObject first = call("t_cache", keBCSh);
        JSONObject second = call("t_cache", keBCSh);
        assertEquals(first, second);
        assertEquals("c$1", second.getJSONObject("data").getString("auth"));
        assertEquals(1, received.stream().filter(uri -> uri.startsWith("/cached")).count());
        org.json.JSONObject log = InterfaceLogLines.last(output, "\"leiZhJ\":\"t_cache\"");
        assertEquals("当前为从缓存中获取第三方接口请求的接口数据", log.getString("beizhu"));
        assertTrue(log.getString("qingQCSh").contains("c$1"));
    }

    @Test
    void callReportsEachFailureWithItsCode(CapturedOutput output) throws Exception {
        // The failure codes checked are 1 for fewer values than "##" slots, 2 for a protocol other
        // than http, 3 for a non-JSON answer and 4 for an unsupported method. An id with no config
        // gives an empty result.
        store("t_few", config("t_few", "GET", "/few", "{\"a\":\"##\",\"b\":\"##\"}", null, null, "1"));
        assertEquals("1", call("t_few", "{\"header\":[\"only one\"]}").getString("code"));

        JieKouGuanLi ftp = config("t_ftp", "GET", "/ftp", null, null, null, "1");
        ftp.setXieY("ftp");
        store("t_ftp", ftp);
        assertEquals("2", call("t_ftp", null).getString("code"));

        store("t_text", config("t_text", "GET", "/text", null, null, null, "1"));
        assertEquals("3", call("t_text", null).getString("code"));
        assertTrue(InterfaceLogLines.last(output, "\"leiZhJ\":\"t_text\"").getString("qingQJG").contains("\"code\":\"3\""));

        store("t_patch", config("t_patch", "PATCH", "/patch", null, null, null, "1"));
        assertEquals("4", call("t_patch", null).getString("code"));

        assertEquals(new JSONObject(), call("t_not_configured", null));
        // Codes 1, 2 and 4 are raised before sending, so those paths never reach the server; /text
        // does reach it.
        assertTrue(received.stream().noneMatch(uri -> uri.startsWith("/few") || uri.startsWith("/ftp") || uri.startsWith("/patch")));
    }

    @Test
    void configWrittenAsJsonIsReadBackAndCalledAsAnOnlineTest(CapturedOutput output) throws Exception {
        JieKouGuanLi guanLi = config("t_json", "GET", "/json", null, null, null, null);
        // A null id and shiFHC plus a nested platform show how the domain class writes JSON: the
        // null strings shiFHC and jieKLX become "", while id and beiZh are left out.
        guanLi.setId(null);
        JieKouPingTaiGuanLi pingTai = new JieKouPingTaiGuanLi();
        pingTai.setPingTMCh("测试平台");
        guanLi.setJieKPT(pingTai);
        String json = guanLi.toJSONString();
        org.json.JSONObject written = new org.json.JSONObject(json);
        assertEquals("", written.getString("shiFHC"));
        assertEquals("", written.getString("jieKLX"));
        assertFalse(written.has("id") || written.has("beiZh"));
        assertEquals("测试平台", written.getJSONObject("jieKPT").getString("pingTMCh"));

        // The JSON is written without store, and the call is logged with the online-test note. Its
        // log line is found by jieKMCh.
        redis.opsForHash().put(redisConfig.getJieKouGuanLi_PeiZhi_Hash(), "t_json", json);
        assertEquals(200, call("t_json", null).getIntValue("code"));
        org.json.JSONObject log = InterfaceLogLines.last(output, "\"jieKMCh\":\"t_json\"");
        assertEquals("当前为在线测试第三方接口", log.getString("beizhu"));
    }

    /**
     * Uses name as both id and interface name, sets the protocol to http and points the URL at the
     * local server. A null template argument leaves that part unfilled, and per the tests shiFHC
     * "0" caches while "1" does not.
     */
    private JieKouGuanLi config(String name, String method, String path, String header, String query, String body, String shiFHC) {
        JieKouGuanLi guanLi = new JieKouGuanLi();
        guanLi.setId(name);
        guanLi.setJieKMCh(name);
        guanLi.setXieY("http");
        guanLi.setQingQFSh(method);
        guanLi.setJieKDZh("http://localhost:" + server.getAddress().getPort() + path);
        guanLi.setQingQTCSh(header);
        guanLi.setJieKDZhCSh(query);
        guanLi.setJieKCSh(body);
        guanLi.setShiFHC(shiFHC);
        return guanLi;
    }

    /**
     * Writes the config's JSON text to the JieKouGuanLi hash under id, which is the path id that
     * call requests.
     */
    private void store(String id, JieKouGuanLi guanLi) {
        redis.opsForHash().put(redisConfig.getJieKouGuanLi_PeiZhi_Hash(), id, guanLi.toJSONString());
    }

    /**
     * Calls rest/jieKDY/{id} and returns the service's result, which the reply carries as JSON text.
     */
    private JSONObject call(String id, String keBCSh) throws Exception {
        // A null keBCSh sends no parameter at all. The outer code must be 200 even when the
        // service's own code reports a failure.
        String reply = mockMvc.perform(keBCSh == null ? get("/rest/jieKDY/" + id) : get("/rest/jieKDY/" + id).param("keBCSh", keBCSh))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JSONObject r = JSON.parseObject(reply);
        assertEquals(200, r.getIntValue("code"), reply);
        return JSON.parseObject(r.getString("data"));
    }
}
