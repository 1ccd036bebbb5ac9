/*
 * A data holder with eleven string fields, whose accessors come from Lombok, that renders itself
 * as a flat JSON object through the JSONString contract.
 */
package bap.plugins.interfaceuse.domain;

import com.mbap.core.logger.LoggerBox;

import lombok.Data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * 数据实体对象
 *
 */
@Data
public class JieKouPingTaiGuanLi implements JSONString {

    /**id*/
    private String id;

    /**平台名称*/
    private String pingTMCh;

    /**使用系统*/
    private String shiYXY;

    /**平台描述*/
    private String pingTMSh;

    /**是否开用*/
    private String shiFKY;

    /**联系人*/
    private String lianXR;

    /**联系电话*/
    private String lianXDH;

    /**创建人*/
    private String chuangJR;

    /**创建时间*/
    private String chuangJShJ;

    /**修改人*/
    private String xiuGR;

    /**修改时间*/
    private String xiuGShJ;

    /**
     * Each field is written under a key equal to its field name. With org.json, putting a null
     * value removes the key, so unset fields are left out of the output rather than written as
     * null.
     */
    @Override
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("pingTMCh",pingTMCh);
            jsonObject.put("shiYXY",shiYXY);
            jsonObject.put("pingTMSh",pingTMSh);
            jsonObject.put("shiFKY",shiFKY);
            jsonObject.put("lianXR",lianXR);
            jsonObject.put("lianXDH",lianXDH);
            jsonObject.put("chuangJR",chuangJR);
            jsonObject.put("chuangJShJ",chuangJShJ);
            jsonObject.put("xiuGR",xiuGR);
            jsonObject.put("xiuGShJ",xiuGShJ);
        } catch (JSONException e) {
            LoggerBox.EXCEPTION_LOGGER.record("接口平台管理转JSON发生异常。",e);
        }
        return jsonObject.toString();
    }
}
