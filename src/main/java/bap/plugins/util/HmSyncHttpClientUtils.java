/*
 * Sends synchronous GET, POST, PUT and DELETE requests through one HttpClient that every caller
 * shares. Each public method builds the URI with buildUri. POST and PUT then attach the body
 * through withBody, and execute sets the headers and sends the request. The returned response
 * keeps its pooled connection until the caller reads or closes its entity.
 */
package bap.plugins.util;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 同步HTTP请求：请求地址为 host + path，querys 编码为查询串，headers 逐个设为请求头。
 * 返回的响应实体未被读取，由调用方读取（读完即释放连接）。
 */
public class HmSyncHttpClientUtils {

    /**
     * Created once and never closed. The default pool allows two connections per host, so leaving
     * response entities unread makes later calls to the same host wait for a free connection.
     */
    private static final CloseableHttpClient HTTP_CLIENT = HttpClients.createDefault();

    public static HttpResponse doGet(String host, String path, String method,
                                     Map<String, String> headers, Map<String, String> querys) throws Exception {
        return execute(new HttpGet(buildUri(host, path, querys)), headers);
    }

    public static HttpResponse doPost(String host, String path, String method,
                                      Map<String, String> headers, Map<String, String> querys, String body) throws Exception {
        return execute(withBody(new HttpPost(buildUri(host, path, querys)), body), headers);
    }

    public static HttpResponse doPut(String host, String path, String method,
                                     Map<String, String> headers, Map<String, String> querys, String body) throws Exception {
        return execute(withBody(new HttpPut(buildUri(host, path, querys)), body), headers);
    }

    public static HttpResponse doDelete(String host, String path, String method,
                                        Map<String, String> headers, Map<String, String> querys) throws Exception {
        return execute(new HttpDelete(buildUri(host, path, querys)), headers);
    }

    private static URI buildUri(String host, String path, Map<String, String> querys) throws Exception {
        URIBuilder builder = new URIBuilder(host + path);
        // querys must not be null, and an empty map leaves the URI as given. addParameter appends,
        // so a key that is already in path is sent twice.
        for (Map.Entry<String, String> query : querys.entrySet()) {
            builder.addParameter(query.getKey(), query.getValue());
        }
        return builder.build();
    }

    private static HttpRequestBase withBody(HttpEntityEnclosingRequestBase request, String body) {
        // The entity declares text/plain in UTF-8. A Content-Type entry in headers takes its
        // place, because the client adds the entity's type only when the request has none.
        request.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
        return request;
    }

    private static HttpResponse execute(HttpRequestBase request, Map<String, String> headers) throws Exception {
        // headers must not be null. setHeader replaces an earlier header whose name matches
        // ignoring case, so such keys overwrite one another.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        return HTTP_CLIENT.execute(request);
    }
}
