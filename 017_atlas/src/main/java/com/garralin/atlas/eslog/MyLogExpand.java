/*
 * Holds nine optional audit fields (url, user, client IP, event type, operation object,
 * description, result, label, customize) as a plain mutable bean. The public no-argument
 * constructor and matching get/set pairs let a property-based binder such as Jackson create and
 * fill it by name, so JSON keys must match these property names. Any field not given stays null.
 */
package com.garralin.atlas.eslog;

/**
 * 审计日志扩展字段，由Marker名称中的JSON（见MarkerUtil）解析而来
 */
public class MyLogExpand {
    private String url;
    private String userName;
    private String clientIp;
    private String eventType;
    private String operationObject;
    private String description;
    private String result;
    private String label;
    private String customize;

    /**
     * A binder needs this constructor to create the object before calling the setters.
     */
    public MyLogExpand() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getOperationObject() {
        return operationObject;
    }

    public void setOperationObject(String operationObject) {
        this.operationObject = operationObject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCustomize() {
        return customize;
    }

    public void setCustomize(String customize) {
        this.customize = customize;
    }
}
