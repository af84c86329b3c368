/*
 * Supplies fixed strings and small integer codes for a spatial data processing pipeline, behind
 * the Constants interface so callers can depend on the interface rather than on literals. Most
 * methods return either a short process name such as "clip" or "feature-buffer", or a dotted
 * configuration key under "atlas.process", "atlas.schema" or "atlas.data". A few return plain
 * option values or int codes instead. The class has no fields and every method returns a literal,
 * so results never change between calls. The last two methods are not on the interface and tie
 * input format names to the I/O process that reads them.
 */
package com.garralin.atlas.web.api.v2.constant;

import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so it can be injected wherever a Constants implementation is
 * required; with no state, one shared instance serves every caller.
 */
@Component
public class ClientConstants implements Constants {

    /**
     * Dotted return values like this one are key names, not the settings themselves, and must not
     * be mixed up with the short process names returned elsewhere.
     */
    @Override
    public String schemaFilterCql() {
        return "atlas.schema.vector.filter.cql";
    }

    @Override
    public String schemaSelectColumns() {
        return "atlas.schema.vector.select.columns";
    }

    @Override
    public String jobManagerYes() {
        // Returns a plain word rather than a dotted key, so it is a value to compare against, not
        // a name to look up.
        return "yes";
    }

    @Override
    public String fieldCalculatorMode() {
        return "atlas.process.field.calc.mode";
    }

    @Override
    public String fieldCalculatorProcessName() {
        return "field-calculator";
    }

    /**
     * An int code rather than a key, returned as a bare literal; changing it changes the value
     * every caller compares against.
     */
    @Override
    public int fieldCalculatorModeMulti() {
        return 1;
    }

    @Override
    public String fieldCalculatorExpression() {
        return "atlas.process.field.calc.sql.expression";
    }

    @Override
    public String fieldCalculatorFieldName() {
        return "atlas.process.field.calc.name";
    }

    @Override
    public String fieldCalculatorIsNew() {
        return "atlas.process.field.calc.is.new";
    }

    @Override
    public String calculateTarget() {
        return "atlas.process.calculate.target";
    }

    @Override
    public String calculateFieldName() {
        return "atlas.process.calculate.new.name";
    }

    /**
     * These three targets are plain words rather than dotted keys; any value checked against them
     * must match the exact lowercase, underscore-separated spelling.
     */
    @Override
    public String calculateTargetStArea() {
        return "st_area";
    }

    @Override
    public String calculateTargetGeodesicArea() {
        return "geodesic_area";
    }

    @Override
    public String calculateTargetProjectArea() {
        return "project_area";
    }

    @Override
    public String calculateProcessName() {
        return "calculate-geo";
    }

    /**
     * 新增几何算子
     */
    @Override
    public String geometryGeneratorProcessName() {
        return "geometry-generator";
    }

    @Override
    public String geometryGeneratorSqlExpression() {
        return "atlas.process.geometry.generator.sql.expression";
    }

    @Override
    public String geometryGeneratorGeomName() {
        return "atlas.process.geometry.generator.name";
    }

    @Override
    public String geometryGeneratorGeomSrid() {
        return "atlas.process.geometry.generator.srid";
    }

    @Override
    public String geometryGeneratorGeomBoundary() {
        return "atlas.process.geometry.generator.boundary";
    }

    @Override
    public String overlayRelateProcessName() {
        return "overlay-relate";
    }

    @Override
    public String fieldRenameProcessName() {
        return "field-rename";
    }

    /**
     * The returned process name is "project", not a form of the method name, so a lookup that
     * builds the name from the method name will not find it.
     */
    @Override
    public String transformCrsProcessName() {
        return "project";
    }

    @Override
    public String transformTargetCrs() {
        return "atlas.process.crs.trans.params";
    }

    @Override
    public String statisticProcessName() {
        // Unlike most process names here, this one has no hyphen.
        return "groupby";
    }

    @Override
    public String statisticBalanceDiffName() {
        return "balance-diff";
    }

    @Override
    public String statisticByColumnProcessName() {
        return "statistic-bycol";
    }

    @Override
    public String staticByColPropertyField() {
        return "atlas.process.statistic.bycol.col.property.field";
    }

    @Override
    public String staticByColRowProperty() {
        return "atlas.process.statistic.bycol.row.property.field";
    }

    @Override
    public String fieldJoinLeftBaseFields() {
        return "atlas.process.field.left.base.fields";
    }

    @Override
    public String fieldJoinRightBaseFields() {
        return "atlas.process.field.right.base.fields";
    }

    @Override
    public String fieldJoinProcessName() {
        return "field-join";
    }

    @Override
    public String filterProcessName() {
        return "filter";
    }

    @Override
    public String filterExpression() {
        return "atlas.process.filter.sql";
    }

    @Override
    public String filterSelectFields() {
        return "atlas.process.filter.fields";
    }

    /**
     * The four side type codes run 0 to 3 and are all distinct, so each side option maps to
     * exactly one number.
     */
    @Override
    public int bufferSideTypeFull() {
        return 0;
    }

    @Override
    public int bufferSideTypeLeft() {
        return 1;
    }

    @Override
    public int bufferSideTypeRight() {
        return 2;
    }

    @Override
    public int bufferSideTypeOutSideOnly() {
        return 3;
    }

    /**
     * End type codes 1 and 2 equal the left and right side codes, so an int alone cannot say which
     * family it belongs to; it only has meaning next to the bufferEndType or bufferSideType key.
     */
    @Override
    public int bufferEndTypeRound() {
        return 1;
    }

    @Override
    public int bufferEndTypeFlat() {
        return 2;
    }

    @Override
    public String intersectionProcessName() {
        return "intersection";
    }

    @Override
    public String intersectionIsRepair() {
        return "atlas.process.vector.common.intersection.is.repair";
    }

    @Override
    public String intersectionLeftSuffix() {
        return "atlas.process.vector.common.intersection.left.suffix";
    }

    @Override
    public String intersectionRightSuffix() {
        return "atlas.process.vector.common.intersection.right.suffix";
    }

    @Override
    public String fieldRemoveProcessRmFields() {
        return "atlas.process.field.remove.params";
    }

    @Override
    public String fieldRemoveProcessName() {
        return "field-remove";
    }

    @Override
    public String runSqlExpression() {
        return "atlas.process.run.sql.expression";
    }

    @Override
    public String runSqlProcessName() {
        // A bare "sql" name, while its expression key sits under "atlas.process.run.sql".
        return "sql";
    }

    @Override
    public String connectedComponentsProcessName() {
        return "connected-components";
    }

    @Override
    public String connectedComponentsFieldName() {
        return "atlas.process.connected.components.field.name";
    }

    @Override
    public String bufferEndType() {
        return "atlas.process.buffer.end.type";
    }

    @Override
    public String bufferSideType() {
        return "atlas.process.buffer.side.type";
    }

    @Override
    public String bufferProcessName() {
        return "feature-buffer";
    }

    /**
     * Both this key and the next share the "atlas.process.run.sql" prefix with runSqlExpression,
     * grouping them as settings of the same process.
     */
    @Override
    public String sqlStatisticLayerOrder() {
        return "atlas.process.run.sql.save.statistic.layer.order";
    }

    @Override
    public String sqlTableExtentSuffix() {
        return "atlas.process.run.sql.table.extent.suffix";
    }

    @Override
    public String clipProcessName() {
        return "clip";
    }

    @Override
    public String eraseProcessName() {
        return "erase";
    }

    @Override
    public String updateProcessName() {
        return "update";
    }

    @Override
    public String unionProcessName() {
        return "union";
    }

    @Override
    public String identityProcessName() {
        return "identity";
    }


    @Override
    public String dissolveProcessName() {
        return "dissolve";
    }

    @Override
    public String dissolveGroupFields() {
        return "atlas.process.dissolve.group.fields";
    }

    /**
     * Paired with fieldRenameNewField for the field rename process.
     */
    @Override
    public String fieldRenameOldField() {
        return "atlas.process.field.old.params";
    }

    @Override
    public String fieldRenameNewField() {
        return "atlas.process.field.new.params";
    }

    @Override
    public String gridSplitProcessName() {
        return "grid-split";
    }

    @Override
    public String gridSplitRecomputeFields() {
        return "atlas.process.grid.split.recompute.fields";
    }

    @Override
    public String gridSplitMode() {
        return "atlas.process.grid.split.mode";
    }

    /**
     * Returns an int code, whereas gridSplitMode returns only the key under which a mode is
     * stored.
     */
    @Override
    public int gridSplitDistinct() {
        return 0;
    }

    @Override
    public String gridSplitCodeField() {
        return "atlas.process.grid.split.code.field";
    }

    @Override
    public String gridSplitCodeParam() {
        return "atlas.process.grid.split.code.param";
    }

    /**
     * graph
     */
    @Override
    public String dataToGraphProcessName() {
        // Uses an underscore where most other process names use hyphens; string matches must use
        // this exact spelling.
        return "graph_production";
    }

    @Override
    public String dataTypeVector() {
        // "graph" is also a format name in getAllFormats, so the same literal appears both as a
        // data type and as a format.
        return "vector";
    }

    @Override
    public String dataTypeGraph() {
        return "graph";
    }

    @Override
    public String dataTypeRaster() {
        return "raster";
    }

    @Override
    public String mergeDataProcessName() {
        return "merge";
    }

    @Override
    public String dataDescDefaultGeometry() {
        // Keys under "atlas.data" describe a dataset, while "atlas.process" keys configure a
        // single processing step.
        return "atlas.data.default.geometry.field";
    }

    @Override
    public String dataDescBoundary() {
        return "atlas.data.boundary";
    }

    @Override
    public String dataDescCrs() {
        return "atlas.data.crs";
    }

    @Override
    public String dataDescOidFields() {
        return "atlas.data.oid.fields";
    }

    @Override
    public String dataDescFields() {
        return "atlas.data.fields";
    }

    @Override
    public String createOidFieldName() {
        return "atlas.process.create.oid.name";
    }

    @Override
    public String createOidLongField() {
        return "atlas.process.is.long.field";
    }

    @Override
    public String createOidProcessName() {
        return "create-oid";
    }

    /**
     * 图算法
     */
    @Override
    public String bfsProcessName() {
        return "bfs";
    }

    @Override
    public String connectedGraphProcessName() {
        return "connected-graph";
    }

    @Override
    public String labelPropagationProcessName() {
        return "label-propagation";
    }

    @Override
    public String pageRankProcessName() {
        return "page-rank";
    }

    @Override
    public String triangleCountProcessName() {
        return "triangle-count";
    }

    /**
     * Not declared on Constants, so callers need the concrete ClientConstants type to use it.
     * Example: "geojson" gives "vector-io", "graph" gives "graph-io", and "csv" or "GeoJSON" give
     * "" because matching is exact and case-sensitive.
     */
    public String getDataIoName(String format) {
        // A switch on a String throws NullPointerException when format is null, so callers must
        // pass a non-null name.
        switch (format) {
            case "shapefile":
                return "vector-io";
            case "filegdb":
                return "vector-io";
            case "jdbc":
                return "vector-io";
            case "gw-vector":
                return "vector-io";
            case "geojson":
                return "vector-io";
            case "parquet":
                return "vector-io";
            case "orc":
                return "vector-io";
            case "graph":
                return "graph-io";
            // Unknown formats yield an empty string rather than an exception, so a caller must
            // check for "" before using the result as a process name.
            default:
                return "";
        }
    }

    /**
     * A fresh array is built on each call, so a caller may change it without affecting later
     * calls. Each of the eight entries is a case in getDataIoName: the seven vector formats give
     * "vector-io" and "graph" gives "graph-io", so no listed format falls to the empty default.
     */
    public String[] getAllFormats() {
        return new String[]{"shapefile", "filegdb", "jdbc", "gw-vector", "geojson", "parquet", "orc", "graph"};
    }
}
