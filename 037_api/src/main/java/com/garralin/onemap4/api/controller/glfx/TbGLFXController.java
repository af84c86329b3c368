/*
 * REST endpoints under /glfx for managing an ordered list of association-analysis schemes and for
 * running an analysis chosen by service name. selectAll and search share one service call, with a
 * null name used for the unfiltered case. Save wraps whatever the service returns. Deletion and
 * the ordering moves each get a boolean from TbGLFXService and map it to a success or an error
 * response. The catch-all POST /{serviceName} passes the request body and the path segment to the
 * analysis call and wraps the resulting detail list.
 */
package com.garralin.onemap4.api.controller.glfx;

import com.garralin.onemap4.base.dto.BaseResponse;
import com.garralin.onemap4.base.dto.DataResponse;
import com.garralin.onemap4.biz.glfx.dto.GLFXResultDetail;
import com.garralin.onemap4.biz.glfx.entity.TbGLFX;
import com.garralin.onemap4.biz.glfx.service.TbGLFXService;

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

@Api(tags = "关联分析方案管理")
@Controller
@RequestMapping("/glfx")
public class TbGLFXController {

    private static final Logger log = LoggerFactory.getLogger(TbGLFXController.class);

    @Autowired
    private TbGLFXService tbGLFXService;

    @ApiOperation(value = "1-查询所有")
    @RequestMapping(value = "/selectAll", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbGLFX>> selectAll() {
        // Makes the same service call that /search makes when name is omitted.
        return DataResponse.success(tbGLFXService.search(null));
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "name", value = "查询关键字", dataTypeClass = String.class)
    })
    @ApiOperation(value = "2-按名称模糊查询，name为空则为查询所有")
    @RequestMapping(value = "/search", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbGLFX>> search(@Nullable @RequestParam(value = "name", required = false) String name) {
        // With required = false, a request without name binds null here, which gives the same call
        // as selectAll.
        return DataResponse.success(tbGLFXService.search(name));
    }

    @ApiOperation(value = "3-保存（新增和修改都用该接口）")
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse add(TbGLFX tbGLFX) {
        // One endpoint handles both create and update. The entity is bound from request
        // parameters, and whatever addOrUpdate returns becomes the data of the response.
        return DataResponse.success(tbGLFXService.addOrUpdate(tbGLFX));
    }

    @ApiOperation(value = "4-通过ID删除")
    @RequestMapping(value = "/delete", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse delete(@RequestParam("id") Long id) {
        boolean res = tbGLFXService.deleteById(id);
        // A false result becomes an error response with a fixed failure message rather than an
        // exception.
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "ids", value = "id列表，多个id用英文逗号隔开", required = true, dataTypeClass = String.class)
    })
    @ApiOperation(value = "5-批量删除")
    @RequestMapping(value = "/deleteMulti", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse deleteMulti(@RequestParam("ids") String ids) {
        // The parameter description specifies comma-separated ids. The string is handed over
        // unsplit, and a false result maps to the same error reply as single delete.
        boolean res = tbGLFXService.deleteMulti(ids);
        return res ? BaseResponse.success() : BaseResponse.error("删除失败");
    }

    @ApiOperation(value = "6-置顶")
    @RequestMapping(value = "/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse updateToFirst(@RequestParam("id") Long id) {
        // All the ordering moves follow one pattern: the service reports the outcome as a boolean,
        // and false becomes an error response carrying the same fixed message.
        boolean res = tbGLFXService.updateToFirst(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @ApiOperation(value = "7-置底")
    @RequestMapping(value = "/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse updateToLast(@RequestParam("id") Long id) {
        // Same boolean-to-response mapping as updateToFirst.
        boolean res = tbGLFXService.updateToLast(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @ApiOperation(value = "8-上移")
    @RequestMapping(value = "/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse updateToPre(@RequestParam("id") Long id) {
        // Same boolean-to-response mapping as updateToFirst.
        boolean res = tbGLFXService.updateToPre(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @ApiOperation(value = "9-下移")
    @RequestMapping(value = "/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse updateToSuffix(@RequestParam("id") Long id) {
        // Same boolean-to-response mapping as updateToFirst.
        boolean res = tbGLFXService.updateToSuffix(id);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    @ApiImplicitParams({
            @ApiImplicitParam(name = "id", value = "更新元素的id", required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "targetOrder", value = "目标位置元素的序号", required = true, dataTypeClass = Integer.class),
    })
    @ApiOperation(value = "10-拖拽排序")
    @RequestMapping(value = "/moveSort", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse moveSort(@RequestParam("id") Long id, @RequestParam("targetOrder") Integer targetOrder) {
        // targetOrder is the order number of the entry at the destination. For example, id 7 with
        // targetOrder 2 asks the service to put entry 7 where the entry numbered 2 now is; how the
        // other entries shift is up to the service.
        boolean res = tbGLFXService.sort(id, targetOrder);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    /**
     * This pattern matches any single path segment. Spring prefers literal mappings such as POST
     * /save over it, so only POST paths under /glfx with no more specific mapping land here.
     */
    @ApiOperation(value = "11-历史回溯分析")
    @RequestMapping(value = "/{serviceName}", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse lshs(@RequestBody Map<String, Object> param, @PathVariable String serviceName) {
       // The raw body map and the path segment are both passed to the service unchanged, and its
       // list of result details is returned as the data.
       List<GLFXResultDetail>  res = tbGLFXService.analysis(param, serviceName);
        return DataResponse.success(res);
    }


}
