/*
 * Serves the /lshs endpoints for historical-backtracking plans. These cover listing and name
 * search, saving, deleting, reordering, and running an analysis through a service named in the
 * path. Each handler delegates to the injected TbLSHSService and wraps its result for
 * @ResponseBody. Where the service returns a boolean, true becomes success and false becomes an
 * error with a fixed message.
 */
package com.garralin.onemap4.api.controller.lshs;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.lshs.dto.LSHSResultDetail;
import com.garralin.onemap4.biz.lshs.entity.TbLSHS;
import com.garralin.onemap4.biz.lshs.service.TbLSHSService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "历史回溯方案管理")
@Controller
@RequestMapping("/lshs")
public class TbLSHSController {

    private static final Logger log = LoggerFactory.getLogger(TbLSHSController.class);


    /**
     * All handlers share this single field-injected service.
     */
    @Autowired
    private TbLSHSService tbLSHSService;


    /**
     * This passes null as the keyword, so it reaches the same service call as /search with no
     * name.
     */
    @RequestMapping(value = "/selectAll", method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "1-查询所有")
    public DataResponse<List<TbLSHS>> selectAll(){
        return DataResponse.success(tbLSHSService.search(null));
    }

    @RequestMapping(value = "/search", method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "2-按名称模糊查询，name为空则为查询所有")
    @ApiImplicitParams(
            value = {
                    @ApiImplicitParam(name = "name",value = "查询关键字",dataTypeClass = String.class)}
    )
    public DataResponse<List<TbLSHS>> search(@RequestParam(value = "name",required = false)@Nullable String name){
        return DataResponse.success(tbLSHSService.search(name));
    }

    /**
     * Spring binds the plan from request parameters, not a JSON body. The service's return value
     * becomes the data of a success response, and this handler has no error branch.
     */
    @RequestMapping(value = "/save", method = RequestMethod.POST   )
    @ResponseBody
    @ApiOperation(value = "3-保存（新增和修改都用该接口）")
    public BaseResponse add(TbLSHS tbLSHS){
        return DataResponse.success(tbLSHSService.addOrUpdate(tbLSHS));
    }


    @RequestMapping(value = "/delete", method = RequestMethod.GET    )
    @ResponseBody
    @ApiOperation(value = "4-通过ID删除")
    public BaseResponse delete(@RequestParam(value = "id") Long id){
        boolean res = tbLSHSService.deleteById(id);
        return res?BaseResponse.success():BaseResponse.error("删除失败");
    }


    /**
     * ids is one comma-separated string, such as "3,7,12". It is forwarded unsplit, so the service
     * decides how to parse it and how to handle bad entries.
     */
    @RequestMapping(value = "/deleteMulti", method = RequestMethod.GET    )
    @ResponseBody
    @ApiOperation(value = "5-批量删除")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "ids",value = "id列表，多个id用英文逗号隔开",required = true,dataTypeClass = String.class)
    })
    public BaseResponse deleteMulti(@RequestParam(value = "ids") String ids){
        boolean res = tbLSHSService.deleteMulti(ids);
        return res?BaseResponse.success():BaseResponse.error("删除失败");
    }


    /**
     * All four single-step moves take only the id; the service chooses the new position, and false
     * becomes 操作失败.
     */
    @RequestMapping(value = "/updateToFirst"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "6-置顶")
    public BaseResponse updateToFirst ( @RequestParam("id") Long id) {
        boolean res = tbLSHSService.updateToFirst(id);
        return res?BaseResponse.success():BaseResponse.error("操作失败");
    }

    @RequestMapping(value = "/updateToLast"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "7-置底")
    public BaseResponse updateToLast ( @RequestParam("id") Long id) {
        boolean res = tbLSHSService.updateToLast(id);
        return res?BaseResponse.success():BaseResponse.error("操作失败");

    }

    @RequestMapping(value = "/updateToPre"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "8-上移")
    public BaseResponse updateToPre ( @RequestParam("id") Long id) {
        boolean res = tbLSHSService.updateToPre(id);
        return res?BaseResponse.success():BaseResponse.error("操作失败");

    }

    @RequestMapping(value = "/updateToSuffix"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "9-下移")
    public BaseResponse updateToSuffix ( @RequestParam("id") Long id) {
        boolean res = tbLSHSService.updateToSuffix(id);
        return res?BaseResponse.success():BaseResponse.error("操作失败");

    }

    /**
     * 拖拽排序：将方案移动到目标序号的位置
     */
    @RequestMapping(value = "/moveSort"  ,  method = RequestMethod.GET )
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "id",value = "更新元素的id",required = true,dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "targetOrder",value = "目标位置元素的序号",required = true,dataTypeClass = Integer.class)
    })
    public BaseResponse moveSort ( @RequestParam("id") Long id,
                                   @RequestParam("targetOrder") Integer targetOrder) {
        // targetOrder is the order number of the element now at the target position. For example,
        // id 9 with targetOrder 1 asks the service to move plan 9 to the place of the element
        // numbered 1.
        boolean res = tbLSHSService.sort(id, targetOrder);
        return res?BaseResponse.success():BaseResponse.error("操作失败");
    }



    /**
     * /save is also a POST mapping and is more specific than this pattern. Spring therefore routes
     * POST /lshs/save to add, so this handler can never receive serviceName "save".
     */
    @RequestMapping(value = "/{serviceName}", method = RequestMethod.POST   )
    @ResponseBody
    @ApiOperation(value = "11-历史回溯分析")
    public BaseResponse lshs(@RequestBody Map<String, Object> param, @PathVariable String serviceName) {
        // The whole JSON body arrives as a map of untyped values and goes to the service together
        // with the path segment. The returned list of result details becomes the response data.
        List<LSHSResultDetail> res = tbLSHSService.analysis(param, serviceName);
        return DataResponse.success(res);
    }

}
