/*
 * Declares the spatial analysis operations the web API can run on layers, each returning a
 * Map<String, Object> result. Every operation takes a base layer identity and ends with the same
 * parameters: a result identity, a persistDisk flag, a result URL, and task and job ids. The
 * two-layer operations also take a second layer identity and a filter for each side.
 */
package com.garralin.atlas.web.api.v2.service.pkg;

import java.util.Map;

public interface SpatialAnalysisServer {

   /**
    * Intersection, erase, update and clip share one parameter list. recomputeBaseFields applies to
    * the base side, and the operation's options are passed as string pairs in intersectionParams.
    */
   Map<String, Object> intersectionProcess(String baseIdentity, String baseFilter, String recomputeBaseFields, String otherIdentity, String otherFilter, Map<String, String> intersectionParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId);

   Map<String, Object> eraseProcess(String baseIdentity, String baseFilter, String recomputeBaseFields, String otherIdentity, String otherFilter, Map<String, String> intersectionParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId);

   Map<String, Object> updateProcess(String baseIdentity, String baseFilter, String recomputeBaseFields, String otherIdentity, String otherFilter, Map<String, String> intersectionParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId);

   Map<String, Object> clipProcess(String baseIdentity, String baseFilter, String recomputeBaseFields, String otherIdentity, String otherFilter, Map<String, String> intersectionParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId);

   /**
    * Union and identity also take recomputeOtherFields, so fields can be named for recompute on
    * both input layers, not only on the base.
    */
   Map<String, Object> unionProcess(String baseIdentity, String baseFilter, String recomputeBaseFields, String unionIdentity, String otherFilter, String recomputeOtherFields, Map<String, String> params, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId);

   Map<String, Object> identityProcess(String baseIdentity, String baseFilter, String recomputeBaseFields, String otherIdentity, String otherFilter, String recomputeOtherFields, Map<String, String> identityParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId);

   /**
    * Dissolve, distinct, connectivity, buffer and grid split work on the base layer alone, with no
    * second identity or filter.
    */
   Map<String, Object> dissolveProcess(String baseIdentity, Map<String, String> dissolveParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId);

   Map<String, Object> distinctProcess(String baseIdentity, String recomputeFields, String resultIdentity,
        boolean persistDisk, String resultUrl, String taskId, String jobId);

   Map<String, Object> connectivityProcess(String baseIdentity, Map<String, String> connectivityParams, String resultIdentity,boolean persistDisk, String resultUrl, String taskId, String jobId);

   Map<String, Object> bufferProcess(String baseIdentity, Map<String, String> bufferParams, String dissolve_type, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId);

   Map<String, Object> gridSplit(String baseIdentity, Map<String, String> splitParams, String resultIdentity, boolean persistDisk, String resultUrl, String taskId, String jobId);

   /**
    * Assign is the only operation here with a null handling flag and a default value, alongside
    * assignFields and an assignType.
    */
   Map<String, Object> assignProcess(String baseIdentity, String baseFilter, String otherIdentity,
       String otherFilter, String assignFields, String assignType,
       boolean isConsiderNull, String defaultValue, String resultIdentity,
       boolean persistDisk, String resultUrl, String taskId, String jobId);
}
