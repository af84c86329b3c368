/*
 * Zuul post filter for the datasource server's uploadDataImport endpoint. After the import
 * response is routed back, it reads and parses the body and checks that a dataset list is present.
 * It passes that list, together with the calling user's id, to DataSetCheckJob.addCheckListNode.
 * It then restores the body so the client still receives it. If parsing or the hand-off throws,
 * the stack trace is printed and the body is restored. A stream read failure is rethrown.
 */
package com.garralin.atlas.map.datasource.filter;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.datasource.bean.response.DataSetBean;
import com.garralin.atlas.map.datasource.bean.response.ResponseBean;
import com.garralin.atlas.map.datasource.bean.response.ResponseDataBean;
import com.garralin.atlas.map.datasource.job.DataSetCheckJob;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;
import com.netflix.zuul.exception.ZuulException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StreamUtils;

/**
 * 上传数据入库过滤器
 */
public class UploadDataImportFilter extends ZuulFilter {

    /**
     * 打印消息前缀
     */
    private final String messagePrefix = "UploadDataImportFilter: ";

    @Override
    public String filterType() {
        return "post";
    }

    @Override
    public int filterOrder() {
        // It shares order 1 with RegDataSetFilter, and their path checks select different
        // endpoints.
        return 1;
    }

    @Override
    // 使用哪个请求路由
    public boolean shouldFilter() {
        RequestContext requestContext = RequestContext.getCurrentContext();
        // Matches by prefix, after the gateway context path, so subpaths of uploadDataImport are
        // filtered too.
        String requestUri = requestContext.getRequest().getContextPath()+"/atlas-datasource-server/dsImport/uploadDataImport";
        if (requestContext.getRequest().getRequestURI().startsWith(requestUri)) {
            return true;
        }
        return false;
    }

    @Override
    public Object run() throws ZuulException {
        String resp = null;
        try {
            RequestContext requestContext = RequestContext.getCurrentContext();
            Long userId = AuthUtils.getUserId(requestContext.getRequest());
            //获取返回值
            InputStream stream = requestContext.getResponseDataStream();
            // The stream can be read only once, so the text kept here is what setResponseBody
            // hands back to the client.
            resp = StreamUtils.copyToString(stream, Charset.forName("UTF-8"));
            ResponseBean<ResponseDataBean> responseBean = JSONObject.parseObject(resp, new TypeReference<ResponseBean<ResponseDataBean>>() {});
            // A failed Assert ends processing before any check is queued, and the catch below
            // still returns the original body.
            Assert.notNull(responseBean,messagePrefix+"responseBean null");
            Assert.notNull(responseBean.getData(),messagePrefix+"responseBean.getData() null");
            Assert.notNull(responseBean.getData().getDatasets(),messagePrefix+"responseBean.getData().getDatasets() null");
            List<DataSetBean> dataSetBeanList = responseBean.getData().getDatasets();
            //提交上传数据入库检测任务
            DataSetCheckJob.addCheckListNode(dataSetBeanList, userId);
            requestContext.setResponseBody(resp);
        } catch (IOException e) {
            // Read errors are rethrown unchecked rather than swallowed, so the response is left as
            // it was.
            ReflectionUtils.rethrowRuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
            if (resp != null) {
                RequestContext.getCurrentContext().setResponseBody(resp);
            }
        }
        return null;
    }
}
