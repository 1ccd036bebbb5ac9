/*
 * Answers a data-interface query from Redis. The code must exist in the configuration hash, whose
 * JSON entry supplies the interface name for the log. The cached rows for that code are then read
 * from the value hash and filtered by the comma-separated conditions. Outcome and message go into
 * a JSON object whose code starts as success and is changed to failure for an empty or unknown
 * code. Every call, whatever its branch, ends by writing a log entry with the caller IP, request
 * text, result and elapsed seconds.
 */
package bap.plugins.datainterface.service;

import bap.plugins.config.DataInterfaceRedisConfig;
import bap.plugins.datainterface.domain.SqlPZh;
import bap.plugins.interfacelog.domain.JieKouRiZhi;
import bap.plugins.logs.DataInterfaceLogger;
import bap.plugins.util.ToolsUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mbap.core.util.CurrentInfo;
import com.mbap.mybatis.ty.service.BaseService;
import com.mbap.util.lang.StringUtil;
import com.mbap.util.view.RCode;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class DsjzsService extends BaseService {

    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private DataInterfaceRedisConfig dataInterfaceRedisConfig;

    /**
     * 查询方法
     * @param code 接口编号
     * @param tiaoj 查询条件
     */
    @Transactional
    public JSONObject selSql(String code,String tiaoj){
        JSONObject json = new JSONObject();
        json.put("code", RCode.SUCCESS.code());
        json.put("msg",RCode.SUCCESS.message());
        //请求IP
        HttpServletRequest req = CurrentInfo.getRequest();
        String ip = ToolsUtil.getIPAddress(req);
        //创建接口日志对象
        JieKouRiZhi log = new JieKouRiZhi();
        log.setFaQFip(ip);
        log.setJieKSShLMCh("bap.plugins.datainterface.domain.SqlVer");
        log.setLeiZhJ(code);
        log.setBeizhu("");
        // When tiaoj is null, string concatenation records it as the text null.
        log.setQingQLJ("rest/dsjzs/search_data?code="+code+"&tiaoj="+tiaoj);
        long startTime= new Date().getTime();
        log.setQingQCSh(tiaoj);

        // An empty code skips Redis entirely but still falls through to the logging below.
        if (StringUtil.isNotEmpty(code)){
            JSONArray list = null;
            //查询配置表里面是否有该接口
            if(redisTemplate.opsForHash().hasKey(dataInterfaceRedisConfig.getJieKDY_PeiZhi_Hash(),code)){
                //存在redis里
                SqlPZh pZh = JSONObject.toJavaObject(JSON.parseObject(redisTemplate.opsForHash().get(dataInterfaceRedisConfig.getJieKDY_PeiZhi_Hash(),code).toString()), SqlPZh.class);
                log.setJieKMCh(pZh.getSqlname());
                log.setQingQCSh(tiaoj);
                String [] oarr = {};
                if (!StringUtil.isBlank(tiaoj)) {
                    // For example "name_abc,age_3" yields two conditions; a blank tiaoj leaves the
                    // array empty, so no filtering happens.
                    oarr = tiaoj.split(",");
                }
                //查询值表里面是否有该接口
                if (redisTemplate.opsForHash().hasKey(dataInterfaceRedisConfig.getJieKDY_Value_Hash(), code)) {
                    List<Map<String,Object>> result = (List<Map<String, Object>>) redisTemplate.opsForHash().get(dataInterfaceRedisConfig.getJieKDY_Value_Hash(), code);
                    if(!CollectionUtils.isEmpty(result)){
                        String [] finalOarr = oarr;
                        //保留满足任一 字段_值 条件的数据
                        result = result.stream().filter(eveObj->{
                            boolean flag = true;
                            if(finalOarr.length == 0){
                                return true;
                            }
                            // A row is kept as soon as any condition matches; conditions without
                            // an underscore are skipped, so a tiaoj made only of such parts drops
                            // every row.
                            for(String eveTj : finalOarr){
                                // String.valueOf turns a missing field into "null", so "age_null"
                                // matches rows that lack age.
                                if(eveTj.contains("_")) {
                                    // "name_abc" keeps rows whose "name", as text, equals "abc".
                                    // Only the first two underscore parts count; "name_" keeps rows whose "name" is "".
                                    if (eveTj.split("_", -1)[1].equals(String.valueOf(eveObj.get(eveTj.split("_", -1)[0])))) {
                                        flag = false;
                                        break;
                                    }
                                }
                            }
                            return !flag;
                        }).collect(Collectors.toList());
                    }
                    json.put("data", result);
                }
            }else{
                json.put("code", RCode.FAIL.code());
                json.put("msg","接口参数code无效，无法找到接口信息");
            }
        }else{
            json.put("code", RCode.FAIL.code());
            json.put("msg","接口参数code不能为空");
        }
        log.setQingQJG(json.toString());
        long endTime = new Date().getTime();
        // Milliseconds become seconds with two decimals: 1234 ms gives "1.23".
        String time = String.format("%.2f", (endTime-startTime)/1000.0);
        log.setQingQHSh(time);
        // The log gets the full reply text, including any data rows.
        DataInterfaceLogger.record(log.toJSONString());
        return json;
    }
}
