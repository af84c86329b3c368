/*
 * Spring MVC controller under /node for catalog tree nodes: saving, child lookup, a paged list,
 * several tree views, deletion, ordering, visibility, per-node metadata, and moving a resource
 * from one node to another. Every handler accepts GET or POST, delegates to the injected
 * ICatalogNodeService and wraps the result in a BaseResponse variant: a success response for
 * writes, a BaseObjectResponse for data, a BasePagerResponse with results and total count for the
 * paged list, and a failure response on any exception. Metadata is stored as a JSON string; the
 * metadata endpoints parse it into NodeMetaData objects, and the XML endpoint converts those
 * further with org.json. The move endpoints check their required parameters before touching the
 * service.
 */
package com.garralin.atlas.map.rescenter.rescatalog.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.base.response.BaseObjectResponse;
import com.garralin.atlas.map.base.response.BasePagerResponse;
import com.garralin.atlas.map.base.response.BaseResponse;
import com.garralin.atlas.map.rescenter.rescatalog.bean.CatalogNodeQueryBean;
import com.garralin.atlas.map.rescenter.rescatalog.bean.NodeMetaData;
import com.garralin.atlas.map.rescenter.rescatalog.dto.TbresCatalogNode;
import com.garralin.atlas.map.rescenter.rescatalog.dto.VTbresResourcesNode;
import com.garralin.atlas.map.rescenter.rescatalog.service.ICatalogNodeService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.json.XML;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description 目录树节点管理controller
 **/
@Controller
@RequestMapping("/node")
public class CatalogNodeAction {

    /**
     * Sole collaborator, field-injected by Spring; no handler keeps any other state.
     */
    @Autowired
    private ICatalogNodeService nodeService;

    @RequestMapping(value = "/save.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveCatalogNode(HttpServletRequest request, String json) {
        try {
            // The raw JSON string and the request go to the service unparsed, with null for the
            // final argument.
            nodeService.save(request, json, null);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/children.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getNodesByPid(HttpServletRequest request, String pid) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // pid is forwarded unchecked, so a null or empty parent id is left for the service to
            // handle.
            List<TbresCatalogNode> nodeList = nodeService.getNodesByPid(pid);
            response.setData(nodeList);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 带分页的目录树节点列表
     */
    @CrossOrigin(origins = "*", maxAge = 3600)
    @RequestMapping(value = "/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getNodeList(HttpServletRequest request, CatalogNodeQueryBean queryBean) {
        try {
            // The caller's user id comes from the request through AuthUtils and is sent with the
            // query bean, letting the service narrow the list per user.
            Long userid = AuthUtils.getUserId(request);
            // The raw cast needs the service to return a Spring Data Page; any other type throws
            // ClassCastException here, which the catch turns into a failure response.
            Page<VTbresResourcesNode> pages = (Page) nodeService.getNodeList(queryBean, userid);
            BasePagerResponse response = new BasePagerResponse();
            // results hold only the current page's rows while totalCount counts all matches, so a
            // client can size its pager: 45 matches at 20 per page means 3 pages.
            response.setResults(pages.getContent());
            response.setTotalCount(pages.getTotalElements());
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @CrossOrigin(origins = "*", maxAge = 3600)
    @RequestMapping(value = "/tree.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getNodeTree(HttpServletRequest request, String menuId, Integer levels, Boolean onlyUsing) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // menuId, levels and onlyUsing are passed through unchanged; as boxed types they may
            // arrive as null when the parameters are omitted.
            JSONArray nodeList = nodeService.getNodeTree(menuId, levels, onlyUsing);
            response.setData(nodeList);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/tree/using.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse geUsingNodeTree(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // This tree view comes back as a list of maps rather than a fastjson JSONArray, but
            // both serialise into the same data field.
            List<Map<String, Object>> nodeList = nodeService.geUsingNodeTree();
            response.setData(nodeList);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/tree/all.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getAllNodeTree(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            JSONArray nodeList = nodeService.getAllNodeTree();
            response.setData(nodeList);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteNode(HttpServletRequest request, String ids) {
        try {
            // ids is handed over as a single string, unsplit, together with the request.
            nodeService.deleteNode(request, ids, null);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    /**
     * 目录排序
     *
     * @param type 排序方式
     */
    @RequestMapping(value = "/sort.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request, Integer type, String id) {
        try {
            // type selects the ordering applied to the node given by id; both may be null if the
            // parameters are missing.
            nodeService.sort(request, type, id, null);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }

    }

    /**
     * 设置可见
     */
    @RequestMapping(value = "/status.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse setStatus(HttpServletRequest request, String id, Integer status) {
        try {
            // Visibility is changed through the service with the request passed along and null as
            // the final argument.
            nodeService.setStatus(request, id, status, null);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/meta/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getMeta(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String meta = nodeService.getMeta(id);
            // fastjson maps each element of the stored JSON array onto a NodeMetaData, so the
            // client receives typed fields; malformed JSON throws and ends in the failure
            // response.
            List<NodeMetaData> json = JSON.parseArray(meta, NodeMetaData.class);
            response.setData(json);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/meta/xml.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getMetaXML(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String meta = nodeService.getMeta(id);
            List<NodeMetaData> json = JSON.parseArray(meta, NodeMetaData.class);
            // org.json wraps each NodeMetaData bean into a JSONObject through its getters,
            // bridging the fastjson result into the org.json model that XML needs.
            org.json.JSONArray array = new org.json.JSONArray(json);
            // Each array element is written as its own meta element, so two entries give two
            // sibling meta elements with no enclosing root; the XML text is then sent as a string
            // inside the JSON envelope.
            String xml = XML.toString(array, "meta");
            response.setData(xml);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/meta/save.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveMeta(HttpServletRequest request, String id, String meta) {
        try {
            // The metadata text is stored as received, without being parsed here.
            nodeService.saveMeta(request, id, meta, null);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/move/list.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse getMoveList(HttpServletRequest request, String nodeId) {
        try {

            BaseObjectResponse response = new BaseObjectResponse();
            // StringUtils.isEmpty catches both null and "", returning an incomplete-parameters
            // message before the service is called; a whitespace-only id still passes.
            if (StringUtils.isEmpty(nodeId)) {
                return BaseResponse.buildFailuaResponse("请求参数不完整");
            }

            List<Map<String, Object>> list = nodeService.getMoveList(nodeId);
            response.setData(list);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/resources/move.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse moveRes(HttpServletRequest request, String nodeId, String resId, String newNodeId) {
        try {
            // All three ids are required; if any is null or empty the request is rejected with the
            // same incomplete-parameters message, while whitespace-only values are not caught by
            // this check.
            if (StringUtils.isEmpty(nodeId) || StringUtils.isEmpty(resId) || StringUtils.isEmpty(newNodeId)) {
                return BaseResponse.buildFailuaResponse("请求参数不完整");
            }
            // The service is reached only after every check passes, and success is reported
            // whenever it returns without throwing.
            nodeService.bindResNode(nodeId, resId, newNodeId, true);
            return BaseResponse.buildSuccessResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }


}
