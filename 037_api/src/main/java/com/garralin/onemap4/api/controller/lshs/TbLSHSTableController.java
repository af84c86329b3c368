/*
 * Serves the /lshsTable endpoints for the analysis items of a historical-backtracking plan. Each
 * handler forwards its input to the injected TbLSHSTableService and wraps the result in a
 * BaseResponse or DataResponse for @ResponseBody. The controller holds no state: item listing,
 * saving, deletion, ordering, display configuration and metadata are all handled by the service.
 * Boolean service results become success, or an error with a fixed message.
 */
package com.garralin.onemap4.api.controller.lshs;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.lshs.dto.LSHSGraphAndFields;
import com.garralin.onemap4.biz.lshs.entity.TbLSHSTable;
import com.garralin.onemap4.biz.lshs.service.TbLSHSTableService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "历史回溯方案-分析项管理")
@Controller
@RequestMapping("/lshsTable")
public class TbLSHSTableController {

    private static final Logger log = LoggerFactory.getLogger(TbLSHSTableController.class);

    /**
     * Spring injects this field, and every handler below uses this one service.
     */
    @Autowired
    private TbLSHSTableService tbLSHSTableService;

    @RequestMapping(value = "/selectByLSHS", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "1-通过历史回溯方案ID查询")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "lshsId",value = "历史回溯方案ID",dataTypeClass = Long.class)
    })
    public DataResponse<List<TbLSHSTable>> selectByLSHS(@RequestParam(value = "lshsId")@Nullable Long lshsId){
        return DataResponse.success(tbLSHSTableService.syncTables(lshsId));
    }

    @RequestMapping(value = "/add", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "2-添加或修改分析项")
    public BaseResponse add(TbLSHSTable tbLSHSTable){
        // This handler always answers success, carrying whatever addOrUpdate returned as data.
        return DataResponse.success(tbLSHSTableService.addOrUpdate(tbLSHSTable));
    }

    @RequestMapping(value = "/addList", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "3-批量添加或者修改分析项")
    public BaseResponse add(@RequestBody List<TbLSHSTable> tables){
        boolean res = tbLSHSTableService.addOrUpdateList(tables);
        // false from the batch save gives 添加失败, and true gives success with no data.
        return res?DataResponse.success():DataResponse.error("添加失败");
    }


    @RequestMapping(value = "/delete", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "4-通过id删除分析项")
    public BaseResponse delete(@RequestParam(value = "id") Long id){
        boolean res = tbLSHSTableService.deleteById(id);
        return res?BaseResponse.success():BaseResponse.error("删除失败");
    }


    /**
     * ids is a single comma-separated string, such as "4,8". It is forwarded unsplit, so the
     * service owns the parsing and the handling of empty or malformed entries.
     */
    @RequestMapping(value = "/deleteMulti", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "5-批量删除分析项")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "ids",value = "id列表，多个id用英文逗号隔开",required = true,dataTypeClass = String.class)
    })
    public BaseResponse deleteMulti(@RequestParam(value = "ids") String ids){
        boolean res = tbLSHSTableService.deleteMulti(ids);
        return res?BaseResponse.success():BaseResponse.error("删除失败");
    }


    /**
     * 定义分析项拖拽操作
     */
    @RequestMapping(value = "/updateToFirst"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "6-置顶")
    public BaseResponse updateToFirst ( @RequestParam("id") Long id) {
        // Top, bottom, up-one and down-one all follow this form: the id identifies the item, the
        // service computes the new position, and false becomes 操作失败.
        boolean res = tbLSHSTableService.updateToFirst(id);
        return res?BaseResponse.success():BaseResponse.error("操作失败");
    }

    /**
     * 定义分析项拖拽操作
     */
    @RequestMapping(value = "/updateToLast"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "7-置底")
    public BaseResponse updateToLast ( @RequestParam("id") Long id) {
        boolean res = tbLSHSTableService.updateToLast(id);
        return res?BaseResponse.success():BaseResponse.error("操作失败");

    }
    /**
     * 定义分析项拖拽操作
     */
    @RequestMapping(value = "/updateToPre"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "8-上移")
    public BaseResponse updateToPre ( @RequestParam("id") Long id) {
        boolean res = tbLSHSTableService.updateToPre(id);
        return res?BaseResponse.success():BaseResponse.error("操作失败");

    }

    /**
     * 定义分析项拖拽操作
     */
    @RequestMapping(value = "/updateToSuffix"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "9-下移")
    public BaseResponse updateToSuffix ( @RequestParam("id") Long id) {
        boolean res = tbLSHSTableService.updateToSuffix(id);
        return res?BaseResponse.success():BaseResponse.error("操作失败");

    }

    /**
     * 定义分析项拖拽操作
     */
    @RequestMapping(value = "/moveSort"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    public BaseResponse moveSort ( @RequestParam("id") Long id,
                                  @RequestParam("targetOrder") Integer targetOrder) {
        // Spring requires both parameters before this call runs. For example, id 6 with
        // targetOrder 3 asks the service to move item 6 to order number 3.
        boolean res = tbLSHSTableService.sort(id, targetOrder);
        return res?BaseResponse.success():BaseResponse.error("操作失败");
    }


    /**
     * 设置分析项的显示配置
     */
    @ApiOperation(value = "11-设置分析项的显示配置")
    @RequestMapping(value = "/displayConfig" , method = RequestMethod.POST )
    @ResponseBody
    public BaseResponse displayConfig(@RequestBody LSHSGraphAndFields graphAndFields){
        // Nothing is returned by the service here, so success is reported unless the call throws.
        tbLSHSTableService.displayConfig(graphAndFields);
        return BaseResponse.success();
    }

    /**
     * 查询分析项的显示配置
     */
    @ApiOperation(value = "12-查询分析项的显示配置")
    @RequestMapping(value = "/queryDisplayConfig" , method = RequestMethod.GET )
    @ResponseBody
    public DataResponse<LSHSGraphAndFields> queryDisplayConfig(Long id){
        // Without @RequestParam, id is bound by name as an optional request parameter. If the
        // request omits it, null reaches the service.
        LSHSGraphAndFields graphAndFields = tbLSHSTableService.queryDisplayConfig(id);
        return DataResponse.success(graphAndFields);
    }

    /**
     * 分析元数据获取
     */
    @RequestMapping(value = "/metadata", method = RequestMethod.GET  )
    @ResponseBody
    @ApiOperation(value = "13-获取压占分析元数据")
    public DataResponse metadata(@RequestParam("id") Long id){
        // The DataResponse is raw, so the metadata's shape is defined only by the service.
        return DataResponse.success(tbLSHSTableService.metadata(id));
    }

}
