package com.garralin.atlas.map.rescenter.custom.bean;

/**
 * Publishing one of the user's data services as a vector map service, cut from level start to end.
 */
public class PublishServiceBean {

    private String id;

    private String serviceName;

    private Integer start;

    private Integer end;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }

}
