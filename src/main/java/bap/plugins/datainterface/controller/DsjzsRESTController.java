/*
 * Serves GET rest/dsjzs/search_data: passes the interface code and the optional condition string
 * to DsjzsService.selSql and wraps the returned JSON in an R success response; any exception is
 * logged and answered with R.ERROR() instead.
 */
package bap.plugins.datainterface.controller;

import bap.plugins.datainterface.service.DsjzsService;

import com.mbap.core.logger.LoggerBox;
import com.mbap.util.view.R;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("rest/dsjzs")
public class DsjzsRESTController {

    @Autowired
    private DsjzsService  dsjzsService;
    /**
     * 查询接口数据
     * @param code 接口编号
     * @param tiaoj 查询条件
     * @param response 设置跨域用对像
     */
    @GetMapping("search_data")
    public R search_data(@RequestParam(value = "code", required = true) String code,
                         @RequestParam(value = "tiaoj", required = false) String tiaoj,
                         HttpServletResponse response){
        try {
            // Lets browser pages on any origin read the response.
            response.setHeader("Access-Control-Allow-Origin", "*");
            // An empty code passes Spring's required check, so selSql reports it as a failure
            // inside the JSON rather than failing here.
            return R.SUCCESS(dsjzsService.selSql(code,tiaoj));
        }catch (Exception e){
            LoggerBox.EXCEPTION_LOGGER.record("取得数据出错",e);
            return R.ERROR();
        }
    }
}
