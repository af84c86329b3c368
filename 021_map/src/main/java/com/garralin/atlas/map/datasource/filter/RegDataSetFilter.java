/*
 * Zuul post filter that acts on responses to the datasource server's regDataset endpoint. It reads
 * the routed response body, parses it into a list of datasets and converts each one to a custom
 * service owned by the calling user. It registers each service through IDataServiceService and
 * then writes the body back unchanged. If parsing or registration throws, the stack trace is
 * printed and the original body is still restored. A read failure is rethrown instead.
 */
package com.garralin.atlas.map.datasource.filter;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.garralin.atlas.map.auth.utils.AuthUtils;
import com.garralin.atlas.map.base.context.SpringContextHolder;
import com.garralin.atlas.map.data.service.IDataServiceService;
import com.garralin.atlas.map.datasource.bean.response.ResponseBean;
import com.garralin.atlas.map.datasource.bean.response.ResponseDataBean;
import com.garralin.atlas.map.datasource.convert.DataSet2DataService;
import com.garralin.atlas.map.dto.TbCustomService;
import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StreamUtils;

public class RegDataSetFilter extends ZuulFilter {

    private final String messagePrefix = "RegDataSetFilter: ";
    private final String DATA_SERVICE_NAME_PREFIX = "ATLAS_MAP";
    @Override
    public String filterType() {
        // A "post" filter runs after the routed service has answered, so its response stream is
        // already available.
        return "post";
    }

    @Override
    public int filterOrder() {
        return 1;
    }

    @Override
    // 使用哪个请求路由
    public boolean shouldFilter() {
        RequestContext requestContext = RequestContext.getCurrentContext();
        // The gateway's context path is prepended, and startsWith lets longer paths under
        // regDataset match as well.
        String requestUri = requestContext.getRequest().getContextPath()+"/atlas-datasource-server/dsManager/regDataset";
        if (requestContext.getRequest().getRequestURI().startsWith(requestUri)) {
            return true;
        }
        return false;
    }
    @Override
    public Object run() {
        // Declared outside the try so that the catch block can put the body back once it has been
        // read.
        String resp = null;
        try {
            RequestContext requestContext = RequestContext.getCurrentContext();
            Long userId = AuthUtils.getUserId(requestContext.getRequest());
            //获取返回值
            InputStream stream = requestContext.getResponseDataStream();
            // Reading consumes the response stream, which is why setResponseBody must later return
            // the same text or the client would receive an empty body.
            resp = StreamUtils.copyToString(stream, Charset.forName("UTF-8"));
            ResponseBean<ResponseDataBean> responseBean = JSONObject.parseObject(resp, new TypeReference<ResponseBean<ResponseDataBean>>() {});
            // Each failing Assert throws IllegalArgumentException, which the generic catch
            // handles, so a malformed reply is passed through without registering anything.
            Assert.notNull(responseBean,messagePrefix+"responseBean null");
            Assert.notNull(responseBean.getData(),messagePrefix+"responseBean.getData() null");
            Assert.notNull(responseBean.getData().getDatasets(),messagePrefix+"responseBean.getData().getDatasets() null");
            // The service is fetched from the Spring context because this filter is created with
            // new in FilterConfig.
            IDataServiceService dataServiceService = SpringContextHolder.getBean(IDataServiceService.class);
            List<TbCustomService> dataServiceEntities = DataSet2DataService.convert2CustomServiceList(responseBean.getData().getDatasets(),userId);
            for(TbCustomService entity :dataServiceEntities){
                // Services are registered one at a time. If one throws, those already registered
                // stay registered and the rest are skipped.
                dataServiceService.register(entity);
            }
            requestContext.setResponseBody(resp);
        } catch (IOException e) {
            // Only a failure while reading the stream escapes, wrapped as an unchecked exception.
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
