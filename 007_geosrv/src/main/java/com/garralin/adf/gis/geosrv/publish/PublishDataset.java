/*
 * Holds database connection settings and a dataset name, with Lombok-generated accessors.
 */
package com.garralin.adf.gis.geosrv.publish;

import lombok.Data;

@Data
public class PublishDataset {
    private String dbUrl;
    private String dbUser;
    private String dbPassword;
    private String dbType;
    private String datasetName;
}
