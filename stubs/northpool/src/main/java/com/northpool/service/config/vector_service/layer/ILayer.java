/*
 * Stand-in for the map engine client library (com.northpool.*), which no registry serves. Written from the
 * calls the map program makes; the engine is kept in this process (see Client).
 */
package com.northpool.service.config.vector_service.layer;

import com.northpool.service.config.Constants;

/**
 * A layer of a vector service: the data service it draws, its extent and its label settings.
 */
public class ILayer {

    private final String name;
    private final String dataServiceId;
    private final double[] extent;
    private final Label label;

    public ILayer(String name, String dataServiceId, double[] extent, Label label) {
        this.name = name;
        this.dataServiceId = dataServiceId;
        this.extent = extent;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getDataServiceId() {
        return dataServiceId;
    }

    /**
     * xmin, ymin, xmax, ymax, or null when unknown.
     */
    public double[] getExtent() {
        return extent;
    }

    public Label getLabel() {
        return label;
    }

    public static class Label {
        private final Constants.LABEL_TYPE type;

        public Label(Constants.LABEL_TYPE type) {
            this.type = type;
        }

        public Constants.LABEL_TYPE getType() {
            return type;
        }
    }
}
