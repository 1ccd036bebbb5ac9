/*
 * Holds one configured data interface and writes it out as JSON by hand through JSONString, using
 * keys equal to the field names so the service can parse such JSON back into this class with
 * fastjson.
 */
package bap.plugins.datainterface.domain;

import com.mbap.core.logger.LoggerBox;
import com.mbap.util.date.DateUtil;

import lombok.Data;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * SQLBEAN
 */
@Data
public class SqlPZh implements JSONString {

    /**
     * id
     */
    private String id;
    /**
     * 接口名称
     */
    private String sqlname;
    /**
     * SQL语句
     */
    private String sqlStr;
    /**
     * 接口查询参数
     */
    private String tiaoj;
    /**
     * 备注
     */
    private String beizh;
    /**
     * 接口返回模板
     */
    private String template;
    /**
     * 接口调用地址
     */
    private String jiekdzh;
    /**
     * 创建时获取时间
     */
    private String chuangJShJ = setChuangJShJ();

    /**
     * 创建时获时间
     */
    private String setChuangJShJ(){
        // Runs while each instance is being built, so chuangJShJ holds the creation time as
        // yyyyMMddHHmmss text.
        return DateUtil.format("yyyyMMddHHmmss");
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("id", this.id);
            jsonObject.put("sqlname", this.sqlname);
            jsonObject.put("sqlStr", this.sqlStr);
            jsonObject.put("tiaoj", this.tiaoj);
            jsonObject.put("beizh", this.beizh);
            jsonObject.put("template", this.template);
            jsonObject.put("jiekdzh", this.jiekdzh);
            // org.json drops a key whose value is null, so unset fields are absent from the
            // output.
            jsonObject.put("chuangJShJ", this.chuangJShJ);
        }catch (Exception e){
            LoggerBox.EXCEPTION_LOGGER.record("SQL语句配置转JSON发生异常。",e);
        }
        // After a logged failure, the fields put so far are still returned.
        return jsonObject.toString();
    }
}
