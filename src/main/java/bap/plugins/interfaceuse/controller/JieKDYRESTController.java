/*
 * Exposes a GET endpoint that runs the interface identified by the path id through JieKDYService.
 * It wraps the result in an R success response or, on any exception, logs it and returns R.ERROR.
 */
package bap.plugins.interfaceuse.controller;

import bap.plugins.interfaceuse.service.JieKDYService;

import com.mbap.core.logger.LoggerBox;
import com.mbap.util.view.R;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 说明：接口调用RESTFUL风格API
 **/
@RestController
@RequestMapping(value = "rest/jieKDY")
public class JieKDYRESTController {
    @Autowired
    private JieKDYService jieKDYService;

    /**
     * @Description 说明：通用接口调用控制器
     * @param id 接口管理id
     * @param keBCSh 可被传递参数
     * @return com.mbap.util.view.R
     */
    @GetMapping(value = "{id}")
    public R tongyjkdy(@PathVariable("id") String id, @RequestParam(value = "keBCSh",required = false) String keBCSh, HttpServletResponse response){
        try{
            // Set before the service call, so cross-origin callers receive the header on both
            // success and error responses.
            response.setHeader("Access-Control-Allow-Origin","*");
            // keBCSh is optional and is passed to the service as null when the query parameter is
            // absent.
            return R.SUCCESS(jieKDYService.tongyjkdy(id, keBCSh));
        }catch (Exception ex){
            LoggerBox.EXCEPTION_LOGGER.record("发起对指定接口的调用出错", ex);
        }
        return R.ERROR();
    }
}
