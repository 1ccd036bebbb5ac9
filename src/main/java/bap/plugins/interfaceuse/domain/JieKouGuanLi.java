/*
 * Holds one managed interface definition, including its linked platform object, and serializes it
 * to a JSON string for callers that treat it as a JSONString. Each field is copied under its own
 * name as the key, and only shiFHC and jieKLX are normalized before being stored.
 */
package bap.plugins.interfaceuse.domain;

import com.mbap.core.logger.LoggerBox;
import com.mbap.util.lang.StringUtil;

import lombok.Data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

@Data
public class JieKouGuanLi implements JSONString {
    //id
    private String id;
    //接口名称
    private String jieKMCh;
    //接口描述
    private String jieKMSh;
    //协议
    private String xieY;
    //请求方式
    private String qingQFSh;
    //接口地址
    private String jieKDZh;
    //请求头参数
    private String qingQTCSh;
    //接口地址参数
    private String jieKDZhCSh;
    //接口参数
    private String jieKCSh;
    //是否缓存
    private String shiFHC;
    //接口类型
    private String jieKLX;
    //备注
    private String beiZh;
    //接口平台
    private JieKouPingTaiGuanLi jieKPT;
    //可被传递参数
    private String keBCSh;
    //创建人
    private String chuangJR;
    //创建时间
    private String chuangJShJ;
    //修改人
    private String xiuGR;
    //修改时间
    private String xiuGShJ;

    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Because org.json removes a key whose value is null, null fields other than shiFHC
            // and jieKLX are missing from the resulting JSON.
            jsonObject.put("id", this.id);
            jsonObject.put("jieKMCh", this.jieKMCh);
            jsonObject.put("jieKMSh", this.jieKMSh);
            jsonObject.put("xieY", this.xieY);
            jsonObject.put("qingQFSh", this.qingQFSh);
            jsonObject.put("jieKDZh", this.jieKDZh);
            jsonObject.put("qingQTCSh", this.qingQTCSh);
            jsonObject.put("jieKDZhCSh", this.jieKDZhCSh);
            jsonObject.put("jieKCSh", this.jieKCSh);
            // When StringUtil.isBlank reports the value as blank, an empty string is stored
            // instead, so this key and jieKLX stay in the output rather than being dropped as a
            // null would be.
            jsonObject.put("shiFHC", StringUtil.isBlank(this.shiFHC) ? "":this.shiFHC);
            jsonObject.put("jieKLX", StringUtil.isBlank(this.jieKLX) ? "":this.jieKLX);
            jsonObject.put("beiZh", this.beiZh);
            jsonObject.put("jieKPT", this.jieKPT);
            jsonObject.put("keBCSh", this.keBCSh);
            jsonObject.put("chuangJR", this.chuangJR);
            jsonObject.put("chuangJShJ", this.chuangJShJ);
            jsonObject.put("xiuGR", this.xiuGR);
            jsonObject.put("xiuGShJ", this.xiuGShJ);
        } catch (JSONException e) {
            // Keys put before the failure remain in the returned string, so the JSON may be
            // partial.
            LoggerBox.EXCEPTION_LOGGER.record("接口管理转JSON发生异常。", e);
        }
        return jsonObject.toString();
    }
}
