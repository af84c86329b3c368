/*
 * Implements the Constants interface as a Spring bean that hands out names and codes defined on
 * other types: process names, parameter keys, data-type labels, buffer side and end codes,
 * data-description keys, and the IO process for each store format. Every getter delegates to one
 * accessor elsewhere, either a static method or the MODULE$ singleton of an object, and this class
 * stores nothing itself. With no shared state, the methods can be called in any order and from any
 * thread. Because the bean is marked @Primary, Spring picks it when several Constants beans could
 * be injected by type. getDataIoName and getAllFormats are the only methods with logic of their
 * own: one maps a format string to an IO name, and the other lists the formats that mapping
 * recognises.
 */
package com.garralin.atlas.web.api.v2.constant;

import com.garralin.atlas.algorithm.vector.overlay.geom.AtlasOverlayOp;
import com.garralin.atlas.data.common.data.AtlasDataStore;
import com.garralin.atlas.data.vector.spark.common.rpc.common.Constants;
import com.garralin.atlas.data.vector.spark.common.rpc.task.JobManager$;
import com.garralin.atlas.dataset.common.manager.DataManager;
import com.garralin.atlas.dataset.vector.common.AtlasVectorSchema;
import com.garralin.atlas.dataset.vector.manager.VectorDataManager;
import com.garralin.atlas.process.graph.common.bfs.BFSProcess$;
import com.garralin.atlas.process.graph.common.components.ConnectedGraphProcess$;
import com.garralin.atlas.process.graph.common.lpa.LabelPropagationProcess$;
import com.garralin.atlas.process.graph.common.pageRank.PageRankProcess$;
import com.garralin.atlas.process.graph.common.triangleCount.TriangleCountProcess$;
import com.garralin.atlas.process.vector.common.area.AtlasProcessCalculateParams;
import com.garralin.atlas.process.vector.common.area.AtlasProcessCalculateParams$;
import com.garralin.atlas.process.vector.common.area.CalculateProcess$;
import com.garralin.atlas.process.vector.common.buffer.AtlasProcessBufferParams;
import com.garralin.atlas.process.vector.common.buffer.BufferProcess$;
import com.garralin.atlas.process.vector.common.crs.AtlasProcessTransformCrsParams;
import com.garralin.atlas.process.vector.common.crs.TransformCrsProcess$;
import com.garralin.atlas.process.vector.common.data.MergeDataProcess$;
import com.garralin.atlas.process.vector.common.field.AtlasProcessCreateOidParams;
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldCalculatorParams;
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldCalculatorParams$;
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldJoinParams;
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldRemoveParams$;
import com.garralin.atlas.process.vector.common.field.AtlasProcessFieldRenameParams;
import com.garralin.atlas.process.vector.common.field.AtlasProcessGeometryGeneratorParams;
import com.garralin.atlas.process.vector.common.field.CreateOidProcess$;
import com.garralin.atlas.process.vector.common.field.FieldCalculatorProcess$;
import com.garralin.atlas.process.vector.common.field.FieldJoinProcess$;
import com.garralin.atlas.process.vector.common.field.FieldRemoveProcess$;
import com.garralin.atlas.process.vector.common.field.FieldRenameProcess$;
import com.garralin.atlas.process.vector.common.field.GeometryGeneratorProcess$;
import com.garralin.atlas.process.vector.common.graphx.AtlasProcessConnectedComponentsParams;
import com.garralin.atlas.process.vector.common.graphx.VectorDataSetConnectedComponentsProcess;
import com.garralin.atlas.process.vector.common.graphx.VectorDataToGraphProcess$;
import com.garralin.atlas.process.vector.common.overlay.AtlasOverlayUtils;
import com.garralin.atlas.process.vector.common.overlay.clip.ClipProcess$;
import com.garralin.atlas.process.vector.common.overlay.dissolve.AtlasProcessDissolveParams;
import com.garralin.atlas.process.vector.common.overlay.dissolve.DissolveProcess$;
import com.garralin.atlas.process.vector.common.overlay.erase.EraseProcess$;
import com.garralin.atlas.process.vector.common.overlay.identity.IdentityProcess$;
import com.garralin.atlas.process.vector.common.overlay.intersection.IntersectionProcess$;
import com.garralin.atlas.process.vector.common.overlay.union.UnionProcess$;
import com.garralin.atlas.process.vector.common.partition.VectorDataSetGridSplitProcess;
import com.garralin.atlas.process.vector.common.partition.VectorDataSetGridSplitProcess$;
import com.garralin.atlas.process.vector.common.relate.VectorDataSetOverlayRelateProcess$;
import com.garralin.atlas.process.vector.common.sql.AtlasProcessAttributeFilterParams;
import com.garralin.atlas.process.vector.common.sql.AtlasProcessRunSqlParams$;
import com.garralin.atlas.process.vector.common.sql.AttributeFilterProcess$;
import com.garralin.atlas.process.vector.common.sql.RunSqlProcess$;
import com.garralin.atlas.process.vector.common.statistic.AtlasProcessStatisticByColumnParams;
import com.garralin.atlas.process.vector.common.statistic.BalanceDiffProcess$;
import com.garralin.atlas.process.vector.common.statistic.AtlasProcessStatisticByColumnParams$;
import com.garralin.atlas.process.vector.common.statistic.StatisticByColumnProcess$;
import com.garralin.atlas.process.vector.common.statistic.StatisticProcess$;
import com.garralin.atlas.process.vector.spark.common.api.simple.overlay.update.UpdateSimpleApiFactory$;
import com.garralin.atlas.process.vector.spark.common.api.simple.sql.SqlSimpleApiFactory$;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * 常量和方法
 */
@Component
@Primary
public class ServerConstants implements Constants {
    /**
     * Reads YES through the JobManager object's MODULE$ instance. Like every getter here, it
     * fetches the value on each call and caches nothing in this class.
     */
    @Override
    public String jobManagerYes() {
        return JobManager$.MODULE$.YES();
    }

    /**
     * Reads the filter key through a static accessor on AtlasVectorSchema rather than through a
     * MODULE$ instance. The column-selection key on the next getter is read the same way.
     */
    @Override
    public String schemaFilterCql() {
        return AtlasVectorSchema.SCHEMA_FILTER_CQL();
    }

    @Override
    public String schemaSelectColumns() {
        return AtlasVectorSchema.SCHEMA_SELECT_COLUMNS();
    }

    /**
     * The field-calculator getters draw on three sources: the params object's MODULE$, its nested
     * Calculator object, and static accessors on the params class. To change one of these keys,
     * edit the matching accessor there, not this class.
     */
    @Override
    public String fieldCalculatorMode() {
        return AtlasProcessFieldCalculatorParams$.MODULE$.CALCULATOR_MODE();
    }

    @Override
    public String fieldCalculatorProcessName() {
        return FieldCalculatorProcess$.MODULE$.NAME();
    }

    /**
     * Returns an int, not a String. It is one of eight int-valued getters here; the others are the
     * four buffer side types, the two buffer end types and gridSplitDistinct.
     */
    @Override
    public int fieldCalculatorModeMulti() {
        return AtlasProcessFieldCalculatorParams.Calculator$.MODULE$.MULTI();
    }

    @Override
    public String fieldCalculatorExpression() {
        return AtlasProcessFieldCalculatorParams.SQL_EXPRESSION();
    }

    @Override
    public String fieldCalculatorFieldName() {
        return AtlasProcessFieldCalculatorParams.FIELD_NAME();
    }

    @Override
    public String fieldCalculatorIsNew() {
        return AtlasProcessFieldCalculatorParams.IS_NEW();
    }

    /**
     * The area getters split into one key, calculateTarget, and three candidate values read from
     * the nested CalculateTarget object: ST_AREA, GEODESIC_AREA and PROJECT_AREA.
     */
    @Override
    public String calculateTarget() {
        return AtlasProcessCalculateParams$.MODULE$.CALCULATE_TARGET();
    }

    @Override
    public String calculateTargetStArea() {
        return AtlasProcessCalculateParams.CalculateTarget$.MODULE$.ST_AREA();
    }

    @Override
    public String calculateTargetGeodesicArea() {
        return AtlasProcessCalculateParams.CalculateTarget$.MODULE$.GEODESIC_AREA();
    }

    @Override
    public String calculateTargetProjectArea() {
        return AtlasProcessCalculateParams.CalculateTarget$.MODULE$.PROJECT_AREA();
    }

    @Override
    public String calculateProcessName() {
        return CalculateProcess$.MODULE$.NAME();
    }

    /**
     * Reads FIELD_NAME from AtlasProcessCalculateParams. This is a different accessor from the
     * FIELD_NAME behind fieldCalculatorFieldName and connectedComponentsFieldName, so the getters
     * stay separate even though the member names match.
     */
    @Override
    public String calculateFieldName() {
        return AtlasProcessCalculateParams.FIELD_NAME();
    }

    @Override
    public String geometryGeneratorProcessName() {
        return GeometryGeneratorProcess$.MODULE$.NAME();
    }

    /**
     * The four geometry-generator keys (SQL expression, geometry name, SRID and boundary) all come
     * from static accessors on AtlasProcessGeometryGeneratorParams.
     */
    @Override
    public String geometryGeneratorSqlExpression() {
        return AtlasProcessGeometryGeneratorParams.SQL_EXPRESSION();
    }

    @Override
    public String geometryGeneratorGeomName() {
        return AtlasProcessGeometryGeneratorParams.GEOMETRY_NAME();
    }

    @Override
    public String geometryGeneratorGeomSrid() {
        return AtlasProcessGeometryGeneratorParams.GEOMETRY_SRID();
    }

    @Override
    public String geometryGeneratorGeomBoundary() {
        return AtlasProcessGeometryGeneratorParams.GEOMETRY_BOUNDARY();
    }

    @Override
    public String overlayRelateProcessName() {
        return VectorDataSetOverlayRelateProcess$.MODULE$.NAME();
    }

    @Override
    public String fieldRenameProcessName() {
        return FieldRenameProcess$.MODULE$.NAME();
    }

    /**
     * The attribute-filter group pairs the process name, read through MODULE$, with two keys read
     * statically: the SQL expression and the selected fields.
     */
    @Override
    public String filterProcessName() {
        return AttributeFilterProcess$.MODULE$.NAME();
    }

    @Override
    public String filterExpression() {
        return AtlasProcessAttributeFilterParams.SQL_EXPRESSION();
    }

    @Override
    public String filterSelectFields() {
        return AtlasProcessAttributeFilterParams.SELECT_FIELDS();
    }

    @Override
    public String fieldJoinProcessName() {
        return FieldJoinProcess$.MODULE$.NAME();
    }

    @Override
    public String transformCrsProcessName() {
        return TransformCrsProcess$.MODULE$.NAME();
    }

    /**
     * Reads the target-CRS key for the transform process. The CRS of a dataset's own description
     * is a separate key, returned by dataDescCrs.
     */
    @Override
    public String transformTargetCrs() {
        return AtlasProcessTransformCrsParams.TARGET_CRS();
    }

    @Override
    public String statisticProcessName() {
        return StatisticProcess$.MODULE$.NAME();
    }

    @Override
    public String statisticByColumnProcessName() {
        return StatisticByColumnProcess$.MODULE$.NAME();
    }

    /**
     * COL_PROPERTY is read through the params object's MODULE$, while ROW_PROPERTY on the next
     * getter uses a static accessor on the same params type.
     */
    @Override
    public String staticByColPropertyField() {
        return AtlasProcessStatisticByColumnParams$.MODULE$.COL_PROPERTY();
    }

    @Override
    public String staticByColRowProperty() {
        return AtlasProcessStatisticByColumnParams.ROW_PROPERTY();
    }

    /**
     * The left and right base-field keys of a field join come from AtlasProcessFieldJoinParams.
     * The join's process name comes from FieldJoinProcess, above.
     */
    @Override
    public String fieldJoinLeftBaseFields() {
        return AtlasProcessFieldJoinParams.LEFT_BASE_FIELDS();
    }

    @Override
    public String fieldJoinRightBaseFields() {
        return AtlasProcessFieldJoinParams.RIGHT_BASE_FIELDS();
    }

    @Override
    public String dataToGraphProcessName() {
        return VectorDataToGraphProcess$.MODULE$.NAME();
    }

    /**
     * The three data-type labels (vector, graph and raster) all come from the nested DataType
     * object of DataManager.
     */
    @Override
    public String dataTypeVector() {
        return DataManager.DataType$.MODULE$.VECTOR();
    }

    @Override
    public String dataTypeGraph() {
        return DataManager.DataType$.MODULE$.GRAPH();
    }

    @Override
    public String dataTypeRaster() {
        return DataManager.DataType$.MODULE$.RASTER();
    }

    @Override
    public String mergeDataProcessName() {
        return MergeDataProcess$.MODULE$.NAME();
    }

    /**
     * The side-type codes are ints from AtlasOverlayOp.SideType. The String key they go with,
     * bufferSideType, is read further down from AtlasProcessBufferParams, so the key and its codes
     * live on different types.
     */
    @Override
    public int bufferSideTypeFull() {
        return AtlasOverlayOp.SideType$.MODULE$.FULL();
    }

    @Override
    public int bufferSideTypeLeft() {
        return AtlasOverlayOp.SideType$.MODULE$.LEFT();
    }

    @Override
    public int bufferSideTypeRight() {
        return AtlasOverlayOp.SideType$.MODULE$.RIGHT();
    }

    @Override
    public int bufferSideTypeOutSideOnly() {
        return AtlasOverlayOp.SideType$.MODULE$.OUTSIDE_ONLY();
    }

    /**
     * The end-type codes ROUND and FLAT come from AtlasOverlayOp.EndType. Their key is returned by
     * bufferEndType.
     */
    @Override
    public int bufferEndTypeRound() {
        return AtlasOverlayOp.EndType$.MODULE$.ROUND();
    }

    @Override
    public int bufferEndTypeFlat() {
        return AtlasOverlayOp.EndType$.MODULE$.FLAT();
    }

    @Override
    public String intersectionProcessName() {
        return IntersectionProcess$.MODULE$.NAME();
    }

    /**
     * The repair flag and both suffix keys are read from AtlasOverlayUtils, not from a params type
     * specific to intersection. A change there therefore alters what all three of these getters
     * return.
     */
    @Override
    public String intersectionIsRepair() {
        return AtlasOverlayUtils.IS_REPAIR();
    }

    @Override
    public String intersectionLeftSuffix() {
        return AtlasOverlayUtils.LEFT_SUFFIX();
    }

    @Override
    public String intersectionRightSuffix() {
        return AtlasOverlayUtils.RIGHT_SUFFIX();
    }

    /**
     * Reads REMOVE_FIELDS through the params object's MODULE$ instance, not through a static
     * accessor.
     */
    @Override
    public String fieldRemoveProcessRmFields() {
        return AtlasProcessFieldRemoveParams$.MODULE$.REMOVE_FIELDS();
    }

    @Override
    public String fieldRemoveProcessName() {
        return FieldRemoveProcess$.MODULE$.NAME();
    }

    /**
     * Reads the run-SQL expression key through MODULE$. It is a different accessor from the
     * SQL_EXPRESSION keys used by the filter, field-calculator and geometry-generator getters.
     */
    @Override
    public String runSqlExpression() {
        return AtlasProcessRunSqlParams$.MODULE$.SQL_EXPRESSION();
    }

    @Override
    public String runSqlProcessName() {
        return RunSqlProcess$.MODULE$.NAME();
    }

    /**
     * The two buffer keys are read statically from AtlasProcessBufferParams, while the int codes
     * above come from AtlasOverlayOp.
     */
    @Override
    public String bufferEndType() {
        return AtlasProcessBufferParams.END_TYPE();
    }

    @Override
    public String bufferSideType() {
        return AtlasProcessBufferParams.SIDE_TYPE();
    }

    @Override
    public String bufferProcessName() {
        return BufferProcess$.MODULE$.NAME();
    }

    /**
     * Reads NAME through a static accessor on VectorDataSetConnectedComponentsProcess. Of all the
     * process-name getters here, this is the only one that does not go through a MODULE$ instance.
     */
    @Override
    public String connectedComponentsProcessName() {
        return VectorDataSetConnectedComponentsProcess.NAME();
    }

    @Override
    public String connectedComponentsFieldName() {
        return AtlasProcessConnectedComponentsParams.FIELD_NAME();
    }

    /**
     * Both SQL values come from SqlSimpleApiFactory rather than from a process or params type. The
     * first is the statistic-layer order and the second is the table-extent suffix.
     */
    @Override
    public String sqlStatisticLayerOrder() {
        return SqlSimpleApiFactory$.MODULE$.SAVE_STATISTIC_LAYER_ORDER();
    }

    @Override
    public String sqlTableExtentSuffix() {
        return SqlSimpleApiFactory$.MODULE$.TABLE_EXTENT_SUFFIX();
    }

    /**
     * The clip, erase, union, identity and dissolve names each come from their own process object,
     * while the intersection name is read above.
     */
    @Override
    public String clipProcessName() {
        return ClipProcess$.MODULE$.NAME();
    }

    @Override
    public String eraseProcessName() {
        return EraseProcess$.MODULE$.NAME();
    }

    @Override
    public String unionProcessName() {
        return UnionProcess$.MODULE$.NAME();
    }

    @Override
    public String identityProcessName() {
        return IdentityProcess$.MODULE$.NAME();
    }

    @Override
    public String dissolveProcessName() {
        return DissolveProcess$.MODULE$.NAME();
    }

    /**
     * Reads the group-fields key that goes with the dissolve process named just above.
     */
    @Override
    public String dissolveGroupFields() {
        return AtlasProcessDissolveParams.GROUP_FIELDS();
    }

    @Override
    public String fieldRenameOldField() {
        // The OLD_FIELDS key pairs by position with the NEW_FIELDS key below.
        return AtlasProcessFieldRenameParams.OLD_FIELDS();
    }

    @Override
    public String fieldRenameNewField() {
        return AtlasProcessFieldRenameParams.NEW_FIELDS();
    }

    /**
     * The grid-split getters read the name and four keys through the process object's MODULE$, and
     * read the int DISTINCT_GRID code from its nested SplitMode object.
     */
    @Override
    public String gridSplitProcessName() {
        return VectorDataSetGridSplitProcess$.MODULE$.NAME();
    }

    @Override
    public String gridSplitRecomputeFields() {
        return VectorDataSetGridSplitProcess$.MODULE$.ATLAS_RECOMPUTE_FIELDS();
    }

    @Override
    public String gridSplitMode() {
        return VectorDataSetGridSplitProcess$.MODULE$.ATLAS_GRID_SPLIT_MODE();
    }

    @Override
    public int gridSplitDistinct() {
        return VectorDataSetGridSplitProcess.SplitMode$.MODULE$.DISTINCT_GRID();
    }

    @Override
    public String gridSplitCodeField() {
        return VectorDataSetGridSplitProcess$.MODULE$.ATLAS_CODE_FIELD();
    }

    @Override
    public String gridSplitCodeParam() {
        return VectorDataSetGridSplitProcess$.MODULE$.ATLAS_CODE_PARAM();
    }

    /**
     * DEFAULT_GEOMETRY, OID_FIELDS, BOUNDARY, FIELDS and the CRS key further down all come from
     * the nested DataDesc object of VectorDataManager.
     */
    @Override
    public String dataDescDefaultGeometry() {
        return VectorDataManager.DataDesc$.MODULE$.DEFAULT_GEOMETRY();
    }

    @Override
    public String dataDescOidFields() {
        return VectorDataManager.DataDesc$.MODULE$.OID_FIELDS();
    }

    @Override
    public String dataDescBoundary() {
        return VectorDataManager.DataDesc$.MODULE$.BOUNDARY();
    }

    @Override
    public String dataDescFields() {
        return VectorDataManager.DataDesc$.MODULE$.FIELDS();
    }

    /**
     * The two OID keys are read statically from AtlasProcessCreateOidParams, and the process name
     * below is read through CreateOidProcess's MODULE$.
     */
    @Override
    public String createOidFieldName() {
        return AtlasProcessCreateOidParams.FIELD_NAME();
    }

    @Override
    public String createOidLongField() {
        return AtlasProcessCreateOidParams.LONG_FIELD();
    }

    @Override
    public String createOidProcessName() {
        return CreateOidProcess$.MODULE$.NAME();
    }

    @Override
    public String dataDescCrs() {
        return VectorDataManager.DataDesc$.MODULE$.CRS();
    }

    /**
     * This is the first of five graph-algorithm process names: BFS, connected graph, label
     * propagation, PageRank and triangle count, each read from its own process object.
     */
    @Override
    public String bfsProcessName() {
        return BFSProcess$.MODULE$.NAME();
    }

    @Override
    public String connectedGraphProcessName() {
        return ConnectedGraphProcess$.MODULE$.NAME();
    }

    @Override
    public String labelPropagationProcessName() {
        return LabelPropagationProcess$.MODULE$.NAME();
    }

    @Override
    public String pageRankProcessName() {
        return PageRankProcess$.MODULE$.NAME();
    }

    @Override
    public String triangleCountProcessName() {
        return TriangleCountProcess$.MODULE$.NAME();
    }

    /**
     * The only process name here taken from a simple-API factory, UpdateSimpleApiFactory, rather
     * than from a process object.
     */
    @Override
    public String updateProcessName() {
        return UpdateSimpleApiFactory$.MODULE$.NAME();
    }

    @Override
    public String statisticBalanceDiffName() {
        return BalanceDiffProcess$.MODULE$.NAME();
    }

    /**
     * The IO process of a store format: the vector formats read and write through vector-io,
     * "graph" through graph-io; any other format gives "".
     */
    @Override
    public String getDataIoName(String format) {
        // Matching is exact and case-sensitive, so "GeoJSON" or " geojson" falls to the default
        // and yields "". A null format makes the String switch throw NullPointerException.
        switch (format) {
            // The seven vector formats share one return through fall-through. For "parquet",
            // control enters at that label, passes "orc", which has no statement of its own, and
            // returns VECTOR_IO.
            case "shapefile":
            case "filegdb":
            case "jdbc":
            case "gw-vector":
            case "geojson":
            case "parquet":
            case "orc":
                return AtlasDataStore.DataIoName$.MODULE$.VECTOR_IO();
            case "graph":
                return AtlasDataStore.DataIoName$.MODULE$.GRAPH_IO();
            // An unrecognised format is reported by returning "" rather than by throwing, so a
            // caller that does not check the result gets an empty IO name.
            default:
                return "";
        }
    }

    /**
     * Must stay in step with the cases in getDataIoName.
     */
    @Override
    public String[] getAllFormats() {
        // Builds a new array on each call, so a caller can change its copy without affecting later
        // calls. The entries follow the case labels in order, vector formats first and "graph"
        // last. Each of the eight matches a named case, so none of them reaches the default.
        return new String[]{"shapefile", "filegdb", "jdbc", "gw-vector", "geojson", "parquet", "orc", "graph"};
    }
}
