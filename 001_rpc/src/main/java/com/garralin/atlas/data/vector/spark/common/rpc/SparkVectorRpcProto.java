package com.garralin.atlas.data.vector.spark.common.rpc;

import com.google.protobuf.Descriptors;
import com.google.protobuf.EmptyProto;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class SparkVectorRpcProto {
   static final Descriptors.Descriptor internal_static_rpc_AtlasRpcDataName_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_AtlasRpcDataName_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_AtlasRpcDataTag_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_AtlasRpcDataTag_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_AtlasRpcDataTag_DataLabelEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_AtlasRpcDataTag_DataLabelEntry_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcShowDataRespond_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcShowDataRespond_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcDescDataParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcDescDataParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcExistDataParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcExistDataParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcExistDataRespond_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcExistDataRespond_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcDescDataRespond_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcDescDataRespond_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcDescDataRespond_DataDescEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcDescDataRespond_DataDescEntry_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcFieldInfo_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcFieldInfo_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcRenameDataParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcRenameDataParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcRenameDataRespond_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcRenameDataRespond_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcDeleteDataParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcDeleteDataParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcPersistDataParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcPersistDataParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcUnPersistDataParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcUnPersistDataParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcDeleteRespond_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcDeleteRespond_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcPersistRespond_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcPersistRespond_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcUnPersistRespond_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcUnPersistRespond_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcLoadDataParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcLoadDataParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcLoadDataParams_LoadParamsEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcLoadDataParams_LoadParamsEntry_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcSaveDataParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcSaveDataParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcSaveDataParams_SaveParamsEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcSaveDataParams_SaveParamsEntry_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcRespondMessage_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcRespondMessage_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcTaskId_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcTaskId_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcTaskRespond_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcTaskRespond_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcNilProcessParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcNilProcessParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcNilProcessParams_ProcessParamsEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcNilProcessParams_ProcessParamsEntry_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcUnitaryProcessParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcUnitaryProcessParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcUnitaryProcessParams_ProcessParamsEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcUnitaryProcessParams_ProcessParamsEntry_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcBinaryProcessParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcBinaryProcessParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcBinaryProcessParams_ProcessParamsEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcBinaryProcessParams_ProcessParamsEntry_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcListProcessParams_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcListProcessParams_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcListProcessParams_ProcessParamsEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcListProcessParams_ProcessParamsEntry_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_AtlasJobInfo_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_AtlasJobInfo_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_EnvInfo_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_EnvInfo_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_EnvInfo_EnvParamsEntry_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_EnvInfo_EnvParamsEntry_fieldAccessorTable;
   static final Descriptors.Descriptor internal_static_rpc_RpcAtlasBaseOpRespons_descriptor;
   static final GeneratedMessageV3.FieldAccessorTable internal_static_rpc_RpcAtlasBaseOpRespons_fieldAccessorTable;
   private static Descriptors.FileDescriptor descriptor;

   private SparkVectorRpcProto() {
   }

   public static void registerAllExtensions(ExtensionRegistryLite registry) {
   }

   public static void registerAllExtensions(ExtensionRegistry registry) {
      registerAllExtensions((ExtensionRegistryLite)registry);
   }

   public static Descriptors.FileDescriptor getDescriptor() {
      return descriptor;
   }

   static {
      String[] descriptorData = new String[]{"\n\u0017VectorSparkRpcApi.proto\u0012\u0003rpc\u001a\u001bgoogle/protobuf/empty.proto\":\n\u0010AtlasRpcDataName\u0012\u0012\n\nname_space\u0018\u0001 \u0001(\t\u0012\u0012\n\nlocal_name\u0018\u0002 \u0001(\t\"\u00a6\u0001\n\u000fAtlasRpcDataTag\u0012(\n\tdata_name\u0018\u0001 \u0001(\u000b2\u0015.rpc.AtlasRpcDataName\u00127\n\ndata_label\u0018\u0002 \u0003(\u000b2#.rpc.AtlasRpcDataTag.DataLabelEntry\u001a0\n\u000eDataLabelEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"=\n\u0012RpcShowDataRespond\u0012'\n\tdata_tags\u0018\u0001 \u0003(\u000b2\u0014.rpc.AtlasRpcDataTag\"\\\n\u0011RpcDescDataParams\u0012&\n\bdata_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0003 \u0001(\t\"]\n\u0012RpcExistDataParams\u0012&\n\bdata_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0003 \u0001(\t\"$\n\u0013RpcExistDataRespond\u0012\r\n\u0005exist\u0018\u0001 \u0001(\b\"\u007f\n\u0012RpcDescDataRespond\u00128\n\tdata_desc\u0018\u0001 \u0003(\u000b2%.rpc.RpcDescDataRespond.DataDescEntry\u001a/\n\rDataDescEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"6\n\fRpcFieldInfo\u0012\u0012\n\nfield_name\u0018\u0001 \u0001(\t\u0012\u0012\n\nfield_type\u0018\u0002 \u0001(\t\"\u008e\u0001\n\u0013RpcRenameDataParams\u0012*\n\fraw_data_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012*\n\fnew_data_tag\u0018\u0002 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0003 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0004 \u0001(\t\"'\n\u0014RpcRenameDataRespond\u0012\u000f\n\u0007message\u0018\u0001 \u0001(\t\"e\n\u0013RpcDeleteDataParams\u0012-\n\u000fdelete_data_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0003 \u0001(\t\"g\n\u0014RpcPersistDataParams\u0012.\n\u0010persist_data_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0003 \u0001(\t\"k\n\u0016RpcUnPersistDataParams\u00120\n\u0012unpersist_data_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0003 \u0001(\t\"#\n\u0010RpcDeleteRespond\u0012\u000f\n\u0007message\u0018\u0001 \u0001(\t\"$\n\u0011RpcPersistRespond\u0012\u000f\n\u0007message\u0018\u0001 \u0001(\t\"&\n\u0013RpcUnPersistRespond\u0012\u000f\n\u0007message\u0018\u0001 \u0001(\t\"\u00e7\u0001\n\u0011RpcLoadDataParams\u0012&\n\bdata_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u0019\n\u0011data_store_format\u0018\u0002 \u0001(\t\u0012;\n\u000bload_params\u0018\u0003 \u0003(\u000b2&.rpc.RpcLoadDataParams.LoadParamsEntry\u0012\u000e\n\u0006job_id\u0018\u0004 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0005 \u0001(\t\u001a1\n\u000fLoadParamsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"\u00e7\u0001\n\u0011RpcSaveDataParams\u0012&\n\bdata_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u0019\n\u0011data_store_format\u0018\u0002 \u0001(\t\u0012;\n\u000bsave_params\u0018\u0003 \u0003(\u000b2&.rpc.RpcSaveDataParams.SaveParamsEntry\u0012\u000e\n\u0006job_id\u0018\u0004 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0005 \u0001(\t\u001a1\n\u000fSaveParamsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"%\n\u0011RpcRespondMessage\u0012\u0010\n\bresponse\u0018\u0001 \u0001(\t\"\u001c\n\tRpcTaskId\u0012\u000f\n\u0007task_id\u0018\u0001 \u0001(\t\"!\n\u000eRpcTaskRespond\u0012\u000f\n\u0007respond\u0018\u0001 \u0001(\t\"\u00f1\u0001\n\u0013RpcNilProcessParams\u0012\u000f\n\u0007process\u0018\u0001 \u0001(\t\u0012C\n\u000eprocess_params\u0018\u0002 \u0003(\u000b2+.rpc.RpcNilProcessParams.ProcessParamsEntry\u0012-\n\u000fresult_data_tag\u0018\u0003 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0004 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0005 \u0001(\t\u001a4\n\u0012ProcessParamsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"\u00a1\u0002\n\u0017RpcUnitaryProcessParams\u0012&\n\bdata_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000f\n\u0007process\u0018\u0002 \u0001(\t\u0012G\n\u000eprocess_params\u0018\u0003 \u0003(\u000b2/.rpc.RpcUnitaryProcessParams.ProcessParamsEntry\u0012-\n\u000fresult_data_tag\u0018\u0004 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0005 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0006 \u0001(\t\u001a4\n\u0012ProcessParamsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"\u00d2\u0002\n\u0016RpcBinaryProcessParams\u0012+\n\rbase_data_tag\u0018\u0001 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012,\n\u000eother_data_tag\u0018\u0002 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000f\n\u0007process\u0018\u0003 \u0001(\t\u0012F\n\u000eprocess_params\u0018\u0004 \u0003(\u000b2..rpc.RpcBinaryProcessParams.ProcessParamsEntry\u0012-\n\u000fresult_data_tag\u0018\u0005 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0006 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0007 \u0001(\t\u001a4\n\u0012ProcessParamsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"\u009c\u0002\n\u0014RpcListProcessParams\u0012'\n\tdata_tags\u0018\u0001 \u0003(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000f\n\u0007process\u0018\u0002 \u0001(\t\u0012D\n\u000eprocess_params\u0018\u0003 \u0003(\u000b2,.rpc.RpcListProcessParams.ProcessParamsEntry\u0012-\n\u000fresult_data_tag\u0018\u0004 \u0001(\u000b2\u0014.rpc.AtlasRpcDataTag\u0012\u000e\n\u0006job_id\u0018\u0005 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0006 \u0001(\t\u001a4\n\u0012ProcessParamsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\"@\n\fAtlasJobInfo\u0012\u000e\n\u0006job_id\u0018\u0001 \u0001(\t\u0012\u000f\n\u0007task_id\u0018\u0002 \u0001(\t\u0012\u000f\n\u0007message\u0018\u0003 \u0001(\t\"l\n\u0007EnvInfo\u0012/\n\nenv_params\u0018\u0001 \u0003(\u000b2\u001b.rpc.EnvInfo.EnvParamsEntry\u001a0\n\u000eEnvParamsEntry\u0012\u000b\n\u0003key\u0018\u0001 \u0001(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t:\u00028\u0001\")\n\u0015RpcAtlasBaseOpRespons\u0012\u0010\n\bresponse\u0018\u0001 \u0001(\t2\u00f4\u0005\n\u0010SparkDataManager\u0012B\n\u000eLoadVectorData\u0012\u0016.rpc.RpcLoadDataParams\u001a\u0016.rpc.RpcRespondMessage\"\u0000\u0012B\n\u000eSaveVectorData\u0012\u0016.rpc.RpcSaveDataParams\u001a\u0016.rpc.RpcRespondMessage\"\u0000\u0012A\n\rLoadGraphData\u0012\u0016.rpc.RpcLoadDataParams\u001a\u0016.rpc.RpcRespondMessage\"\u0000\u0012A\n\rSaveGraphData\u0012\u0016.rpc.RpcSaveDataParams\u001a\u0016.rpc.RpcRespondMessage\"\u0000\u0012=\n\bShowData\u0012\u0016.google.protobuf.Empty\u001a\u0017.rpc.RpcShowDataRespond\"\u0000\u0012=\n\bDescData\u0012\u0016.rpc.RpcDescDataParams\u001a\u0017.rpc.RpcDescDataRespond\"\u0000\u0012@\n\tExistData\u0012\u0017.rpc.RpcExistDataParams\u001a\u0018.rpc.RpcExistDataRespond\"\u0000\u0012C\n\nRenameData\u0012\u0018.rpc.RpcRenameDataParams\u001a\u0019.rpc.RpcRenameDataRespond\"\u0000\u0012?\n\nDeleteData\u0012\u0018.rpc.RpcDeleteDataParams\u001a\u0015.rpc.RpcDeleteRespond\"\u0000\u0012B\n\u000bPersistData\u0012\u0019.rpc.RpcPersistDataParams\u001a\u0016.rpc.RpcPersistRespond\"\u0000\u0012H\n\rUnPersistData\u0012\u001b.rpc.RpcUnPersistDataParams\u001a\u0018.rpc.RpcUnPersistRespond\"\u00002\u00e1\u0002\n\u0012SparkVectorProcess\u0012@\n\nNilProcess\u0012\u0018.rpc.RpcNilProcessParams\u001a\u0016.rpc.RpcRespondMessage\"\u0000\u0012H\n\u000eUnitaryProcess\u0012\u001c.rpc.RpcUnitaryProcessParams\u001a\u0016.rpc.RpcRespondMessage\"\u0000\u0012F\n\rBinaryProcess\u0012\u001b.rpc.RpcBinaryProcessParams\u001a\u0016.rpc.RpcRespondMessage\"\u0000\u0012B\n\u000bListProcess\u0012\u0019.rpc.RpcListProcessParams\u001a\u0016.rpc.RpcRespondMessage\"\u0000\u00123\n\nCancelTask\u0012\u000e.rpc.RpcTaskId\u001a\u0013.rpc.RpcTaskRespond\"\u00002\u0088\u0002\n\u000bAtlasBaseOp\u0012>\n\u0010startMonitorTask\u0012\f.rpc.EnvInfo\u001a\u001a.rpc.RpcAtlasBaseOpRespons\"\u0000\u0012;\n\bstartJob\u0012\u0011.rpc.AtlasJobInfo\u001a\u001a.rpc.RpcAtlasBaseOpRespons\"\u0000\u0012<\n\tfinishJob\u0012\u0011.rpc.AtlasJobInfo\u001a\u001a.rpc.RpcAtlasBaseOpRespons\"\u0000\u0012>\n\u000bgetResponse\u0012\u0011.rpc.AtlasJobInfo\u001a\u001a.rpc.RpcAtlasBaseOpRespons\"\u0000BL\n-com.geoway.atlas.data.vector.spark.common.rpcB\u0013SparkVectorRpcProtoP\u0001\u00a2\u0002\u0003SDMb\u0006proto3"};
      descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{EmptyProto.getDescriptor()});
      internal_static_rpc_AtlasRpcDataName_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(0);
      internal_static_rpc_AtlasRpcDataName_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_AtlasRpcDataName_descriptor, new String[]{"NameSpace", "LocalName"});
      internal_static_rpc_AtlasRpcDataTag_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(1);
      internal_static_rpc_AtlasRpcDataTag_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_AtlasRpcDataTag_descriptor, new String[]{"DataName", "DataLabel"});
      internal_static_rpc_AtlasRpcDataTag_DataLabelEntry_descriptor = (Descriptors.Descriptor)internal_static_rpc_AtlasRpcDataTag_descriptor.getNestedTypes().get(0);
      internal_static_rpc_AtlasRpcDataTag_DataLabelEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_AtlasRpcDataTag_DataLabelEntry_descriptor, new String[]{"Key", "Value"});
      internal_static_rpc_RpcShowDataRespond_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(2);
      internal_static_rpc_RpcShowDataRespond_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcShowDataRespond_descriptor, new String[]{"DataTags"});
      internal_static_rpc_RpcDescDataParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(3);
      internal_static_rpc_RpcDescDataParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcDescDataParams_descriptor, new String[]{"DataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcExistDataParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(4);
      internal_static_rpc_RpcExistDataParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcExistDataParams_descriptor, new String[]{"DataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcExistDataRespond_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(5);
      internal_static_rpc_RpcExistDataRespond_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcExistDataRespond_descriptor, new String[]{"Exist"});
      internal_static_rpc_RpcDescDataRespond_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(6);
      internal_static_rpc_RpcDescDataRespond_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcDescDataRespond_descriptor, new String[]{"DataDesc"});
      internal_static_rpc_RpcDescDataRespond_DataDescEntry_descriptor = (Descriptors.Descriptor)internal_static_rpc_RpcDescDataRespond_descriptor.getNestedTypes().get(0);
      internal_static_rpc_RpcDescDataRespond_DataDescEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcDescDataRespond_DataDescEntry_descriptor, new String[]{"Key", "Value"});
      internal_static_rpc_RpcFieldInfo_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(7);
      internal_static_rpc_RpcFieldInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcFieldInfo_descriptor, new String[]{"FieldName", "FieldType"});
      internal_static_rpc_RpcRenameDataParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(8);
      internal_static_rpc_RpcRenameDataParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcRenameDataParams_descriptor, new String[]{"RawDataTag", "NewDataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcRenameDataRespond_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(9);
      internal_static_rpc_RpcRenameDataRespond_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcRenameDataRespond_descriptor, new String[]{"Message"});
      internal_static_rpc_RpcDeleteDataParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(10);
      internal_static_rpc_RpcDeleteDataParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcDeleteDataParams_descriptor, new String[]{"DeleteDataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcPersistDataParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(11);
      internal_static_rpc_RpcPersistDataParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcPersistDataParams_descriptor, new String[]{"PersistDataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcUnPersistDataParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(12);
      internal_static_rpc_RpcUnPersistDataParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcUnPersistDataParams_descriptor, new String[]{"UnpersistDataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcDeleteRespond_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(13);
      internal_static_rpc_RpcDeleteRespond_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcDeleteRespond_descriptor, new String[]{"Message"});
      internal_static_rpc_RpcPersistRespond_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(14);
      internal_static_rpc_RpcPersistRespond_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcPersistRespond_descriptor, new String[]{"Message"});
      internal_static_rpc_RpcUnPersistRespond_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(15);
      internal_static_rpc_RpcUnPersistRespond_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcUnPersistRespond_descriptor, new String[]{"Message"});
      internal_static_rpc_RpcLoadDataParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(16);
      internal_static_rpc_RpcLoadDataParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcLoadDataParams_descriptor, new String[]{"DataTag", "DataStoreFormat", "LoadParams", "JobId", "TaskId"});
      internal_static_rpc_RpcLoadDataParams_LoadParamsEntry_descriptor = (Descriptors.Descriptor)internal_static_rpc_RpcLoadDataParams_descriptor.getNestedTypes().get(0);
      internal_static_rpc_RpcLoadDataParams_LoadParamsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcLoadDataParams_LoadParamsEntry_descriptor, new String[]{"Key", "Value"});
      internal_static_rpc_RpcSaveDataParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(17);
      internal_static_rpc_RpcSaveDataParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcSaveDataParams_descriptor, new String[]{"DataTag", "DataStoreFormat", "SaveParams", "JobId", "TaskId"});
      internal_static_rpc_RpcSaveDataParams_SaveParamsEntry_descriptor = (Descriptors.Descriptor)internal_static_rpc_RpcSaveDataParams_descriptor.getNestedTypes().get(0);
      internal_static_rpc_RpcSaveDataParams_SaveParamsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcSaveDataParams_SaveParamsEntry_descriptor, new String[]{"Key", "Value"});
      internal_static_rpc_RpcRespondMessage_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(18);
      internal_static_rpc_RpcRespondMessage_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcRespondMessage_descriptor, new String[]{"Response"});
      internal_static_rpc_RpcTaskId_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(19);
      internal_static_rpc_RpcTaskId_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcTaskId_descriptor, new String[]{"TaskId"});
      internal_static_rpc_RpcTaskRespond_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(20);
      internal_static_rpc_RpcTaskRespond_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcTaskRespond_descriptor, new String[]{"Respond"});
      internal_static_rpc_RpcNilProcessParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(21);
      internal_static_rpc_RpcNilProcessParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcNilProcessParams_descriptor, new String[]{"Process", "ProcessParams", "ResultDataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcNilProcessParams_ProcessParamsEntry_descriptor = (Descriptors.Descriptor)internal_static_rpc_RpcNilProcessParams_descriptor.getNestedTypes().get(0);
      internal_static_rpc_RpcNilProcessParams_ProcessParamsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcNilProcessParams_ProcessParamsEntry_descriptor, new String[]{"Key", "Value"});
      internal_static_rpc_RpcUnitaryProcessParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(22);
      internal_static_rpc_RpcUnitaryProcessParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcUnitaryProcessParams_descriptor, new String[]{"DataTag", "Process", "ProcessParams", "ResultDataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcUnitaryProcessParams_ProcessParamsEntry_descriptor = (Descriptors.Descriptor)internal_static_rpc_RpcUnitaryProcessParams_descriptor.getNestedTypes().get(0);
      internal_static_rpc_RpcUnitaryProcessParams_ProcessParamsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcUnitaryProcessParams_ProcessParamsEntry_descriptor, new String[]{"Key", "Value"});
      internal_static_rpc_RpcBinaryProcessParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(23);
      internal_static_rpc_RpcBinaryProcessParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcBinaryProcessParams_descriptor, new String[]{"BaseDataTag", "OtherDataTag", "Process", "ProcessParams", "ResultDataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcBinaryProcessParams_ProcessParamsEntry_descriptor = (Descriptors.Descriptor)internal_static_rpc_RpcBinaryProcessParams_descriptor.getNestedTypes().get(0);
      internal_static_rpc_RpcBinaryProcessParams_ProcessParamsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcBinaryProcessParams_ProcessParamsEntry_descriptor, new String[]{"Key", "Value"});
      internal_static_rpc_RpcListProcessParams_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(24);
      internal_static_rpc_RpcListProcessParams_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcListProcessParams_descriptor, new String[]{"DataTags", "Process", "ProcessParams", "ResultDataTag", "JobId", "TaskId"});
      internal_static_rpc_RpcListProcessParams_ProcessParamsEntry_descriptor = (Descriptors.Descriptor)internal_static_rpc_RpcListProcessParams_descriptor.getNestedTypes().get(0);
      internal_static_rpc_RpcListProcessParams_ProcessParamsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcListProcessParams_ProcessParamsEntry_descriptor, new String[]{"Key", "Value"});
      internal_static_rpc_AtlasJobInfo_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(25);
      internal_static_rpc_AtlasJobInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_AtlasJobInfo_descriptor, new String[]{"JobId", "TaskId", "Message"});
      internal_static_rpc_EnvInfo_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(26);
      internal_static_rpc_EnvInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_EnvInfo_descriptor, new String[]{"EnvParams"});
      internal_static_rpc_EnvInfo_EnvParamsEntry_descriptor = (Descriptors.Descriptor)internal_static_rpc_EnvInfo_descriptor.getNestedTypes().get(0);
      internal_static_rpc_EnvInfo_EnvParamsEntry_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_EnvInfo_EnvParamsEntry_descriptor, new String[]{"Key", "Value"});
      internal_static_rpc_RpcAtlasBaseOpRespons_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(27);
      internal_static_rpc_RpcAtlasBaseOpRespons_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_rpc_RpcAtlasBaseOpRespons_descriptor, new String[]{"Response"});
      EmptyProto.getDescriptor();
   }
}
