/*
 * Builds the beans the query module needs at startup. It fetches the authorized query items
 * through GtdcyRest and groups them by tag into a map. It also supplies the RestTemplate that the
 * client uses, and registers the optional image handler as an interceptor for image paths. Because
 * queryItemGroups calls the service while the context is being created, a failed or empty answer
 * stops startup.
 */
package com.garralin.atlas.gtdcy.config;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.garralin.atlas.gtdcy.data.QueryItem;
import com.garralin.atlas.gtdcy.data.QueryItemGroup;
import com.garralin.atlas.gtdcy.data.response.OpRes;
import com.garralin.atlas.gtdcy.handler.CloudQueryImageHandler;
import com.garralin.atlas.gtdcy.rest.GtdcyRest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class AtlasGtdcyConfig implements WebMvcConfigurer {

    private final static Logger log = LoggerFactory.getLogger(AtlasGtdcyConfig.class);
    @Resource
    private GtdcyRest gtdcyRest;

    /**
     * Optional: when no CloudQueryImageHandler bean exists this stays null and no interceptor is
     * added.
     */
    @Autowired(required = false)
    private CloudQueryImageHandler imageHandler;

    @Bean
    public Map<String, QueryItemGroup> queryItemGroups() {
        OpRes<JSONObject> data = gtdcyRest.getQueryItems();
        // The result must be successful and its data non-empty; otherwise the else branch fails
        // the bean.
        if (data.isOpRes() && ObjectUtil.isNotEmpty(data.getData())) {
            List<QueryItem> list = gtdcyRest.resolveResult(data, JSONArray.class).toJavaList(QueryItem.class);
            Map<String, QueryItemGroup> groupMap = new HashMap<>();
            list.forEach(queryItem -> {
                // Items with an empty tag are dropped and appear in no group.
                if (ObjectUtil.isNotEmpty(queryItem.getTag())) {
                    // The first item of a tag starts its group, and later items with that tag are
                    // appended; for example, tags A, B, A give two groups, with A holding two
                    // items.
                    if (ObjectUtil.isEmpty(groupMap.get(queryItem.getTag()))) {
                        groupMap.put(queryItem.getTag(), new QueryItemGroup(queryItem));
                    } else {
                        groupMap.get(queryItem.getTag()).addQueryItem(queryItem);
                    }
                }
            });
            return groupMap;
        } else {
            log.error("未查询到云查询项，请确认改AK/SK已授权云查询项");
            // Throwing here fails this bean's creation, which aborts application startup.
            throw new RuntimeException("cloud query config error");
        }
    }

    /**
     * The client GtdcyRest calls the service with: forms written by Spring's form converter, JSON
     * answers read as fastjson objects. Static, so it does not wait for this configuration.
     */
    @Bean
    public static RestTemplate restTemplate() {
        return new RestTemplate(Arrays.asList(new FormHttpMessageConverter(), new FastJsonHttpMessageConverter()));
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        if (ObjectUtil.isNotNull(imageHandler)) {
            log.info("注册云查询图片处理器");
            // Only requests under /images/ pass through the handler.
            registry.addInterceptor(imageHandler).addPathPatterns("/images/**");
        }
    }


}
