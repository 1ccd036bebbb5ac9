/*
 * Calls a configured third-party HTTP interface by id and returns the outcome as JSON text.
 * tongyjkdy loads the interface config from a Redis hash and fills a blank caller parameter string
 * from the config default. It then either serves a result held in hcDataMap or goes through
 * onlineTest, which fills the ## slots in the header, query and body templates, sends the request
 * and builds a result carrying a code. When the config asks for caching, results with HTTP status
 * 200 are kept in hcDataMap. Each call that finds a config writes one log entry through
 * DataInterfaceLogger, and jsonStr2Map and json2Map turn the filled templates into string maps for
 * the HTTP utility.
 */
package bap.plugins.interfaceuse.service;

import bap.plugins.config.DataInterfaceRedisConfig;
import bap.plugins.interfacelog.domain.JieKouRiZhi;
import bap.plugins.interfaceuse.domain.JieKouGuanLi;
import bap.plugins.logs.DataInterfaceLogger;
import bap.plugins.util.HmSyncHttpClientUtils;
import bap.plugins.util.ToolsUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mbap.core.logger.LoggerBox;
import com.mbap.core.util.CurrentInfo;
import com.mbap.mybatis.ty.service.BaseService;
import com.mbap.util.lang.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JieKDYService extends BaseService {
    /**
     * In-memory result cache shared by every request to this service bean, keyed by the config id
     * followed directly by the effective parameter string. Entries are added only on status 200
     * and nothing here removes them.
     */
    Map<String, JSONObject> hcDataMap = new ConcurrentHashMap<>();
    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private DataInterfaceRedisConfig dataInterfaceRedisConfig;

    /**
     * 调用第三方接口
     */
    @Transactional
    public String tongyjkdy(String id, String keBCSh) {
        // Stays empty, and is returned as {}, when the id has no entry in the config hash; no log
        // entry is written in that case.
        JSONObject result=new JSONObject();
        if (redisTemplate.opsForHash().hasKey(dataInterfaceRedisConfig.getJieKouGuanLi_PeiZhi_Hash(), id)) {
            // The hash holds each config as JSON text under its id, and it is parsed again on
            // every call, so a change in Redis takes effect on the next call.
            JieKouGuanLi jKouGuanLi = JSONObject.toJavaObject(JSON.parseObject(redisTemplate.opsForHash().get(dataInterfaceRedisConfig.getJieKouGuanLi_PeiZhi_Hash(), id).toString()), JieKouGuanLi.class);
            //如果入参可变参数没有，则默认为默认值
            if (StringUtil.isBlank(keBCSh)) {
                // Defaulting happens before the cache key is built, so a blank argument and an
                // argument equal to the configured default share one cache entry.
                keBCSh = jKouGuanLi.getKeBCSh();
            }
            //是否缓存："0"为缓存
            if ("0".equals(jKouGuanLi.getShiFHC())) {
                //是否已有缓存
                if (hcDataMap.containsKey(id + keBCSh)) {
                    // On a cache hit no request is sent; the templates are still filled below only
                    // so the log entry records the parameters this call would have used.
                    HttpServletRequest req = CurrentInfo.getRequest();
                    String ip=ToolsUtil.getIPAddress(req);
                    JieKouRiZhi log=new JieKouRiZhi();
                    log.setFaQFip(ip);
                    log.setJieKMCh(jKouGuanLi.getJieKMCh());
                    log.setJieKSShLMCh("bap.plugins.interfaceuse.domain.JieKouGuanLi");
                    log.setLeiZhJ(jKouGuanLi.getId());
                    log.setBeizhu("当前为从缓存中获取第三方接口请求的接口数据");
                    log.setQingQLJ(jKouGuanLi.getJieKDZh());
                    JSONObject rzjson=new JSONObject();
                    String headerStr= jKouGuanLi.getQingQTCSh();
                    if(StringUtil.isBlank(headerStr)){
                        headerStr="{}";
                    }
                    String queryStr=jKouGuanLi.getJieKDZhCSh();
                    if(StringUtil.isBlank(queryStr)){
                        queryStr="{}";
                    }
                    String bodyStr=jKouGuanLi.getJieKCSh();
                    if(StringUtil.isBlank(bodyStr)){
                        bodyStr="{}";
                    }
                    if(StringUtil.isNotBlank(keBCSh)){
                        JSONObject jsonParam =JSON.parseObject(keBCSh);
                        if(jsonParam.containsKey("header")){
                            JSONArray headers=jsonParam.getJSONArray("header");
                            // Unlike onlineTest, too few values is not an error here: the template
                            // just keeps its ## slots. The slot count is the number of pieces
                            // after splitting on ## minus one, e.g. {"a":"##","b":"##"} splits
                            // into three pieces and needs two values.
                            if(StringUtil.isNotBlank(headerStr)&& headers.size()>=headerStr.split("##").length-1) {
                                for (int i = 0; i < headers.size(); i++) {
                                    // Values go in as given; values beyond the slot count change nothing.
                                    headerStr=headerStr.replaceFirst("##",Matcher.quoteReplacement(headers.get(i).toString()));
                                }
                            }
                        }
                        if(jsonParam.containsKey("query")){
                            JSONArray querys=jsonParam.getJSONArray("query");
                            if(StringUtil.isNotBlank(queryStr) && querys.size()>=queryStr.split("##").length-1) {
                                for (int i = 0; i < querys.size(); i++) {
                                    queryStr=queryStr.replaceFirst("##",Matcher.quoteReplacement(querys.get(i).toString()));
                                }
                            }
                        }
                        if(jsonParam.containsKey("body")){
                            JSONArray bodys=jsonParam.getJSONArray("body");
                            if(StringUtil.isNotBlank(bodyStr) && bodys.size()>=bodyStr.split("##").length-1) {
                                for (int i = 0; i < bodys.size(); i++) {
                                    bodyStr=bodyStr.replaceFirst("##",Matcher.quoteReplacement(bodys.get(i).toString()));
                                }
                            }
                        }
                    }
                    rzjson.put("hearder",headerStr);
                    rzjson.put("query",queryStr);
                    rzjson.put("body",bodyStr);
                    log.setQingQCSh(rzjson.toString());
                    long startTime = System.currentTimeMillis();
                    // The cached JSONObject itself is returned and logged, so the elapsed time
                    // measures only the map lookup.
                    result = hcDataMap.get(id + keBCSh);
                    log.setQingQJG(result.toString());
                    String time=String.format("%.2f",(System.currentTimeMillis() - startTime)/1000.0);
                    log.setQingQHSh(time);
                    DataInterfaceLogger.record(log.toJSONString());
                } else {//无缓存则调用第三方接口请求数据，并存入缓存
                    // Every path in onlineTest sets a code, so this lookup cannot miss. The HTTP
                    // status is stored as an integer whose text is "200" on success, while the
                    // local failure codes 1 to 4 are strings and are never cached.
                    result = onlineTest(jKouGuanLi, keBCSh);
                    //请求成功则存入缓存，否则不缓存
                    if ("200".equals(result.get("code").toString())) {
                        hcDataMap.put(id + keBCSh, result);
                    }
                }
            } else {//非缓存
                // Without caching, every call goes to the remote interface and nothing is stored.
                result = onlineTest(jKouGuanLi, keBCSh);
            }
        }
        return result.toString();
    }
        @Transactional
        public JSONObject onlineTest(JieKouGuanLi jKouGuanLi, String keBCSh) {
            // One log entry is built here and recorded exactly once on whichever path returns,
            // with the elapsed time in seconds to two decimals, e.g. 1234 ms gives "1.23".
            HttpServletRequest req = CurrentInfo.getRequest();
            String ip=ToolsUtil.getIPAddress(req);
            JieKouRiZhi log=new JieKouRiZhi();
            log.setFaQFip(ip);
            log.setJieKMCh(jKouGuanLi.getJieKMCh());
            log.setJieKSShLMCh("bap.plugins.interfaceuse.domain.JieKouGuanLi");
            log.setLeiZhJ(jKouGuanLi.getId());
            // The remark is set only when the config carries no id.
            if(StringUtil.isBlank(jKouGuanLi.getId())){
                log.setBeizhu("当前为在线测试第三方接口");
            }
            log.setQingQLJ(jKouGuanLi.getJieKDZh());
            long startTime = System.currentTimeMillis();
            JSONObject result = new JSONObject();
            String url = jKouGuanLi.getJieKDZh();
            // An address with no path after the host is called at the host itself.
            int pathStart=url.indexOf("/", "https://".length());
            String host=pathStart<0 ? url : url.substring(0,pathStart);
            String path=pathStart<0 ? "" : url.substring(pathStart);
            String headerStr= jKouGuanLi.getQingQTCSh();
                if(StringUtil.isBlank(headerStr)){
                    headerStr="{}";
                }
                String queryStr=jKouGuanLi.getJieKDZhCSh();
                if(StringUtil.isBlank(queryStr)){
                    queryStr="{}";
                }
                String bodyStr=jKouGuanLi.getJieKCSh();
               if(StringUtil.isBlank(bodyStr)){
                   bodyStr="{}";
               }
                //处理可变参数
                if(StringUtil.isNotBlank(keBCSh)){
                    JSONObject jsonParam =JSON.parseObject(keBCSh);
                    //判断请求头是否有可变量
                    if(jsonParam.containsKey("header")){
                        JSONArray headers=jsonParam.getJSONArray("header");
                        // This check always passes, because blank templates were replaced by {}
                        // above.
                        if(StringUtil.isNotBlank(headerStr)) {
                            // A template with no ## has a slot count of zero, so any number of
                            // values passes.
                            if(headers.size()< headerStr.split("##").length-1){
                                result.put("code", "1");
                                result.put("msg", "请求头可变参数没按规定进行填写");
                                log.setQingQJG(result.toString());
                                log.setQingQHSh(String.format("%.2f",(System.currentTimeMillis() - startTime)/1000.0));
                                DataInterfaceLogger.record(log.toJSONString());
                                return result;
                            }
                            for (int i = 0; i < headers.size(); i++) {
                                headerStr=headerStr.replaceFirst("##",Matcher.quoteReplacement(headers.get(i).toString()));
                            }
                        }

                    }
                    //判断接口地址中是否有可变参
                    if(jsonParam.containsKey("query")){
                        JSONArray querys=jsonParam.getJSONArray("query");
                        if(StringUtil.isNotBlank(queryStr)) {
                            if(querys.size()< queryStr.split("##").length-1){
                                result.put("code", "1");
                                result.put("msg", "接口地址可变参数没按规定进行填写");
                                log.setQingQJG(result.toString());
                                log.setQingQHSh(String.format("%.2f",(System.currentTimeMillis() - startTime)/1000.0));
                                DataInterfaceLogger.record(log.toJSONString());
                                return result;
                            }
                            for (int i = 0; i < querys.size(); i++) {
                                queryStr=queryStr.replaceFirst("##",Matcher.quoteReplacement(querys.get(i).toString()));
                            }
                        }
                    }
                    //判断接口参数中是否有可变参
                    if(jsonParam.containsKey("body")){
                        JSONArray bodys=jsonParam.getJSONArray("body");
                        if(StringUtil.isNotBlank(bodyStr)) {
                            if(bodys.size()< bodyStr.split("##").length-1){
                                result.put("code", "1");
                                result.put("msg", "接口可变参数没按规定进行填写");
                                log.setQingQJG(result.toString());
                                log.setQingQHSh(String.format("%.2f",(System.currentTimeMillis() - startTime)/1000.0));
                                DataInterfaceLogger.record(log.toJSONString());
                                return result;
                            }
                            for (int i = 0; i < bodys.size(); i++) {
                                bodyStr=bodyStr.replaceFirst("##",Matcher.quoteReplacement(bodys.get(i).toString()));
                            }
                        }
                    }
                }
            JSONObject rzjson=new JSONObject();
            rzjson.put("hearder",headerStr);
            rzjson.put("query",queryStr);
            rzjson.put("body",bodyStr);
            log.setQingQCSh(rzjson.toString());
            //如果不是http https也直接返回响应
            if ("http".equals(jKouGuanLi.getXieY()) || "https".equals(jKouGuanLi.getXieY())) {
                // All three filled templates must be JSON objects. json2Map turns every value into
                // a string, so nested objects are passed on as their JSON text.
                Map<String, String> headers = jsonStr2Map(headerStr);
                Map<String, String> querys = jsonStr2Map(queryStr);
                Map<String, String> bodys = jsonStr2Map(bodyStr);
                try {
                    HttpResponse response=null;
                if ("GET".equals(jKouGuanLi.getQingQFSh())) {
                    // GET sends body fields as query parameters; when a name occurs in both, the
                    // body value replaces the query value.
                    querys.putAll(bodys);
                    response = HmSyncHttpClientUtils.doGet(host, path, "GET", headers, querys);
                }else if ("POST".equals(jKouGuanLi.getQingQFSh())) {
                    // POST and PUT send the filled body text as it is rather than the parsed map,
                    // with the query fields sent as parameters.
                    response = HmSyncHttpClientUtils.doPost(host, path, "POST", headers, querys, bodyStr);
                }else if ("PUT".equals(jKouGuanLi.getQingQFSh())) {
                    response = HmSyncHttpClientUtils.doPut(host, path, "POST", headers, querys, bodyStr);
                }else if ("DELETE".equals(jKouGuanLi.getQingQFSh())) {
                    // DELETE merges body into query the same way as GET.
                    querys.putAll(bodys);
                    response = HmSyncHttpClientUtils.doDelete(host, path, "DELETE", headers, querys);
                }
                // A method other than the four above leaves response null and yields code 4.
                if (response != null) {
                    result.put("code", response.getStatusLine().getStatusCode());
                    HttpEntity httpEntity = response.getEntity();
                    if (httpEntity != null) {
                        // The response body is read as UTF-8 and parsed as a fastjson object; text
                        // that cannot be parsed lands in the catch below as code 3.
                        result.put("data", JSON.parseObject(EntityUtils.toString(httpEntity, StandardCharsets.UTF_8)));
                    } else {
                        result.put("data", "无返回信息");
                    }
                } else {
                    result.put("code", "4");
                    result.put("msg", "请求响应为空");
                }
            } catch (Exception e) {
                LoggerBox.EXCEPTION_LOGGER.record("请求接口出现异常", e);
                // Any failure in sending, reading or parsing is reported as code 3 with the
                // exception message, logged and returned, so tongyjkdy never caches it.
                result.put("code", "3");
                result.put("msg", "请求配置的接口时发生错误");
                result.put("error", e.getMessage());
                log.setQingQJG(result.toString());
                log.setQingQHSh(String.format("%.2f",(System.currentTimeMillis() - startTime)/1000.0));
                DataInterfaceLogger.record(log.toJSONString());
                return result;
            }
        } else {
            result.put("code", "2");
            result.put("msg", "目前不支持非http、https的接口协议");
            log.setQingQJG(result.toString());
            log.setQingQHSh(String.format("%.2f",(System.currentTimeMillis() - startTime)/1000.0));
            DataInterfaceLogger.record(log.toJSONString());
            return result;
        }
        // Reached after a response or the code 4 case; both are logged here with the total time.
        log.setQingQJG(result.toString());
        log.setQingQHSh(String.format("%.2f",(System.currentTimeMillis() - startTime)/1000.0));
        DataInterfaceLogger.record(log.toJSONString());
        return result;
    }


    /**
     * Copies each top-level entry as its toString text, e.g. {"a":1,"b":{"c":2}} gives a as 1 and
     * b as {"c":2}.
     */
    public Map<String, String> json2Map(JSONObject json) {
        Map<String, String> map = new HashMap();
        for (String key : json.keySet()) {
            map.put(key, json.get(key).toString());
        }
        return map;
    }

    /**
     * Parses the text as a fastjson object and flattens it through json2Map. onlineTest passes
     * only templates already defaulted to {}, so blank text never reaches here from it.
     */
    public Map<String, String> jsonStr2Map(String str) {
        JSONObject json = JSON.parseObject(str);
        return json2Map(json);
    }
}
