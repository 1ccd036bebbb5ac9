/*
 * Integration tests for rest/dsjzs/search_data, run through MockMvc against the full application
 * and its Redis. Each test seeds a query config and stored result rows under the same field of two
 * hashes. It then calls the endpoint and checks both the reply and the JSON line that the
 * interface logger prints to the captured console.
 */
package bap.plugins.datainterface;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import bap.plugins.config.DataInterfaceRedisConfig;
import bap.plugins.datainterface.domain.SqlPZh;
import bap.plugins.logs.InterfaceLogLines;

import com.mbap.Application;

import org.json.JSONObject;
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
class DsjzsRESTControllerTest {

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private DataInterfaceRedisConfig redisConfig;

    @Test
    void searchDataKeepsRowsMatchingAnyTermAndLogsTheCall(CapturedOutput output) throws Exception {
        SqlPZh pZh = new SqlPZh();
        pZh.setSqlname("测试数据");
        pZh.setSqlStr("select id, name from t_test");
        pZh.setChuangJShJ("20200101000000");
        // The config goes into Redis as this JSON text, so this check confirms that chuangJShJ is
        // written under that key with its value unchanged.
        String pZhJson = pZh.toJSONString();
        assertEquals("20200101000000", new JSONObject(pZhJson).getString("chuangJShJ"));
        redis.opsForHash().put(redisConfig.getJieKDY_PeiZhi_Hash(), "test_rows", pZhJson);
        // Both hashes use the field "test_rows", which is the code the request passes. Row 8 has
        // an empty name so the second call can match it.
        redis.opsForHash().put(redisConfig.getJieKDY_Value_Hash(), "test_rows",
                "[{\"id\":5,\"name\":\"a\"},{\"id\":6,\"name\":\"b\"},{\"id\":7,\"name\":\"c\"},{\"id\":8,\"name\":\"\"}]");

        // The outer data is the REST wrapper's payload, and data.code is the service's own status.
        // The terms "id_5" and "name_b" keep row 5 by id and row 6 by name, and drop rows 7 and 8.
        mockMvc.perform(get("/rest/dsjzs/search_data").param("code", "test_rows").param("tiaoj", "id_5,name_b"))
                .andExpect(jsonPath("$.data.code").value(200))
                .andExpect(jsonPath("$.data.data[*].id").value(contains(5, 6)));

        // jieKMCh comes from the config's sqlname and qingQCSh is the raw tiaoj text. qingQHSh is
        // an elapsed time printed with two decimals, such as "12.34".
        JSONObject log = InterfaceLogLines.last(output, "\"leiZhJ\":\"test_rows\"");
        assertEquals("测试数据", log.getString("jieKMCh"));
        assertEquals("id_5,name_b", log.getString("qingQCSh"));
        assertTrue(log.getString("qingQJG").contains("\"name\":\"b\""));
        assertTrue(log.getString("qingQHSh").matches("\\d+\\.\\d\\d"));

        // An empty value after the underscore matches row 8's empty name, so "id_7,name_" returns
        // rows 7 and 8.
        mockMvc.perform(get("/rest/dsjzs/search_data").param("code", "test_rows").param("tiaoj", "id_7,name_"))
                .andExpect(jsonPath("$.data.data[*].id").value(contains(7, 8)));
    }

    @Test
    void searchDataFailsForAnEmptyOrUnknownCode() throws Exception {
        mockMvc.perform(get("/rest/dsjzs/search_data").param("code", ""))
                .andExpect(jsonPath("$.data.code").value(500))
                .andExpect(jsonPath("$.data.msg").value("接口参数code不能为空"));
        mockMvc.perform(get("/rest/dsjzs/search_data").param("code", "test_unknown"))
                .andExpect(jsonPath("$.data.code").value(500))
                .andExpect(jsonPath("$.data.msg").value("接口参数code无效，无法找到接口信息"))
                .andExpect(jsonPath("$.data.data").doesNotExist());
    }
}
