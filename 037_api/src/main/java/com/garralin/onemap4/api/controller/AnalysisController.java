/*
 * Exposes analysis endpoints under /analysis: uploading analysis-extent files, exporting results
 * to Excel, exporting geometries as WKT, and fetching cover statistics by task id. The upload and
 * both exports delegate entirely to AnalysisService. The two exports pass it the
 * HttpServletResponse and return nothing, so whatever body the client receives comes from the
 * service. getCoverInfo instead calls IYZFXService and unwraps the JSON envelope it returns,
 * turning any status other than 200 into an exception.
 */
package com.garralin.onemap4.api.controller;

import com.alibaba.fastjson.JSONObject;
import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.service.AnalysisService;
import com.garralin.onemap4.geoserver3.dto.WktExportDTO;
import com.garralin.onemap4.geoserver3.service.IYZFXService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "实时分析相关接口")
@Controller
@RequestMapping("/analysis")
public class AnalysisController {

    /**
     * Used only to record the message of a failed cover query.
     */
    private static final Logger log = LoggerFactory.getLogger(AnalysisController.class);

    @Autowired
    private AnalysisService analysisService;

    /**
     * Source of cover statistics. Its replies are read here as an envelope with StatusCode,
     * Results and Message fields.
     */
    @Autowired
    private IYZFXService yzfxService;

    /**
     * 1-上传分析范围
     *
     * @param request
     * @param files
     * @return
     */
    @ApiOperation(value = "1-上传分析范围")
    @RequestMapping(value = "/upload", method = RequestMethod.POST)
    @ResponseBody
    public JSONObject upload(HttpServletRequest request, @RequestPart("fileData") MultipartFile[] files) throws Exception{
        // The request object is not used. Every file sent in the multipart part named fileData
        // goes to the service as one array, and the service's JSON reply becomes the response
        // body.
        return analysisService.upload(files);
    }

    /**
     * 2-分析结果导出Excel
     *
     * @param request
     * @param response
     * @param jsonParam
     */
    @ApiOperation(value = "2-分析结果导出Excel")
    @RequestMapping(value = "/excelExport", method = RequestMethod.POST)
    @ResponseBody
    public void excelExport(HttpServletRequest request,
                            HttpServletResponse response,
                            @RequestBody Map jsonParam) throws Exception{
        // The body is bound to a raw Map, so no field checks happen here. The service gets the map
        // as bound, together with the response it writes the file to.
        analysisService.excelExport(response, jsonParam);
    }

    /**
     * 3-图形wkt数据导出
     *
     * @param request
     * @param response
     * @param wktExportDTO
     */
    @ApiOperation(value = "3-图形wkt数据导出")
    @RequestMapping(value = "/wktExport", method = RequestMethod.POST)
    @ResponseBody
    public void wktExport(HttpServletRequest request,
                            HttpServletResponse response,
                            @RequestBody WktExportDTO wktExportDTO) throws Exception{

        // Unlike excelExport, the body is bound to a typed DTO. The service is again given the
        // response to write the export to.
        analysisService.wktExport(response, wktExportDTO);
    }

    /**
     * 4-获取压覆信息（通过任务id统计）
     * @param uniqueTaskId
     * @return
     */
    @ApiOperation(value = "4-获取压覆信息（通过任务id统计）")
    @RequestMapping(value = "/getCoverInfo", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse getCoverInfo(@RequestParam String uniqueTaskId){
        // result stays null unless the status check below passes.
        JSONObject result = null;
        JSONObject responseObj = yzfxService.getCoverInfo(uniqueTaskId);
        // Only a StatusCode of exactly 200 counts as success; for example, 500 goes to the else
        // branch. equals is called on the returned Integer, so a reply without StatusCode raises a
        // NullPointerException instead of reaching the else branch.
        if(responseObj.getInteger("StatusCode").equals(200)){
            result = responseObj.getJSONObject("Results");
            return DataResponse.success(result);
        }else{
            // The service's Message is both logged and used as the exception text. The client
            // therefore gets whatever handling applies to a RuntimeException rather than an error
            // BaseResponse.
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }


}
