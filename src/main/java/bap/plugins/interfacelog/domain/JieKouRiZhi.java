/*
 * Holds one interface log record as string fields, with Lombok generating the accessors, and turns
 * it into a JSON string through toJSONString for anything that treats it as a JSONString.
 */
package bap.plugins.interfacelog.domain;

import com.mbap.core.logger.LoggerBox;
import com.mbap.util.date.DateUtil;

import lombok.Data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

@Data
public class JieKouRiZhi implements JSONString {
    private String id;
    private String faQFip;
    private String jieKMCh;
    private String qingQLJ;
    private String qingQCSh;
    private String qingQJG;
    private String jieKSShLMCh;
    private String leiZhJ;
    private String beizhu;
    private String qingQHSh;
    /**
     * Filled once, when each instance is constructed, from DateUtil.format with the yyyyMMddHHmmss
     * pattern; a caller can still overwrite it through the generated setter.
     */
    private String chuangJShJ = setChuangJShJ();

    private String setChuangJShJ(){
        return DateUtil.format("yyyyMMddHHmmss");
    }

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so unset fields are left out of the output
            // rather than written as null.
            jsonObject.put("id", this.id);
            jsonObject.put("faQFip", this.faQFip);
            jsonObject.put("jieKMCh", this.jieKMCh);
            jsonObject.put("qingQLJ", this.qingQLJ);
            jsonObject.put("qingQCSh", this.qingQCSh);
            jsonObject.put("qingQJG", this.qingQJG);
            jsonObject.put("jieKSShLMCh", this.jieKSShLMCh);
            jsonObject.put("leiZhJ", this.leiZhJ);
            jsonObject.put("beizhu", this.beizhu);
            jsonObject.put("qingQHSh", this.qingQHSh);
            jsonObject.put("chuangJShJ", this.chuangJShJ);
        } catch (JSONException e) {
            LoggerBox.EXCEPTION_LOGGER.record("接口日志转JSON发生异常。", e);
        }
        return jsonObject.toString();
    }
}
