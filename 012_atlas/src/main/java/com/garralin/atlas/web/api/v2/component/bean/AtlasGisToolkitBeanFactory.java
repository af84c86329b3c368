/*
 * Keeps the ApplicationContext that Spring passes to this component in a static field, so code
 * built outside the container can fetch beans through the static getBean methods. It also hands
 * out one ObjectMapper, created when the class loads and shared by every caller.
 */
package com.garralin.atlas.web.api.v2.component.bean;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Static access to the Spring beans for code that Spring does not create.
 */
@Component
public class AtlasGisToolkitBeanFactory implements ApplicationContextAware {
    /**
     * Stays null until Spring has created this component, so calling getBean before that throws a
     * NullPointerException.
     */
    private static ApplicationContext applicationContext;
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }

    public static <T> T getBean(String name, Class<T> clazz) {
        return applicationContext.getBean(name, clazz);
    }

    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }
}
