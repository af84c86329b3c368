/*
 * Relative paths of the remote operations, each starting with a slash. GtdcyController writes the
 * same literals in its mappings instead of referring to these fields, so a change here alone does
 * not move any endpoint.
 */
package com.garralin.atlas.gtdcy.constant;

public class Url {


    public static final String getToken = "/getToken";

    public static final String getQueryItems = "/getQueryItems";

    public static final String add = "/add";

    public static final String requestAgain = "/requestAgain";

    public static final String getRecordById = "/getRecordById";

    public static final String getRecordByRequestId = "/getRecordByRequestId";

    public static final String getRecordStateByRequestId = "/getRecordStateByRequestId";

    public static final String getRecordStateByRequestIds = "/getRecordStateByRequestIds";

    /**
     * The value keeps the "Byt" spelling, matching the controller's mapping path letter for
     * letter.
     */
    public static final String getRecordStateBytIds = "/getRecordStateBytIds";

    public static final String getDetailRecordById = "/getDetailRecordById";

    public static final String getResultJSON = "/getResultJSON";

    public static final String getShowHtml = "/getShowHtml";

    public static final String addResult = "/addResult";

}
