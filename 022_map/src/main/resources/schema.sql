-- Schema of the map program (run at every start by Spring's datasource initialisation; idempotent).
create extension if not exists postgis;

-- drawn mask polygons (MaskServiceImpl), registered with the engine as the mask layer
create sequence if not exists tbmap_mask_gid_seq;
create table if not exists tbmap_mask (
  gid int4 primary key default nextval('tbmap_mask_gid_seq'),
  geom geometry(MultiPolygon)
);

-- city configuration of the map page (MapConfigServiceImpl)
create table if not exists tbmap_cfg_mapcity (
  f_id varchar(50) primary key,
  f_region varchar(255),
  f_defaultcity varchar(255),
  f_hotcity varchar(255),
  f_type int4,
  f_region_text varchar(255),
  f_defaultcity_text varchar(255),
  f_hotcity_text varchar(255),
  f_show_country int4
);

create table if not exists tbmap_custom_service (
  f_id varchar(255) primary key,
  f_name varchar(255),
  f_service_name varchar(255),
  f_table_name varchar(255),
  f_geometry_field varchar(255),
  f_geometry_type varchar(255),
  f_source_id varchar(255),
  f_url varchar(255),
  f_access text,
  f_meta_data text,
  f_fields text,
  f_center text,
  f_description text,
  f_thumb text,
  f_style_id varchar(255),
  f_task_id varchar(255),
  f_render_info text,
  f_res_id varchar(255),
  f_srid int4,
  f_type int4,
  f_status int4,
  f_zoom int4,
  f_labelmap int4,
  f_is_public int4,
  f_shared_scope int4,
  f_visit_num int4,
  f_download_num int4,
  f_cut_status int4,
  f_source int4,
  f_is_default int4,
  f_is_same_source int4,
  f_userid int8,
  f_xmin float8,
  f_xmax float8,
  f_ymin float8,
  f_ymax float8,
  f_create_time timestamp,
  f_update_time timestamp
);

create table if not exists tbres_resources (
  f_id varchar(255) primary key,
  f_name varchar(255),
  f_source_id varchar(255),
  f_access text,
  f_meta_data text,
  f_thumb text,
  f_region_code varchar(255),
  f_description text,
  f_geometry_type varchar(255),
  f_fields text,
  f_ins_code varchar(255),
  f_type int4,
  f_auth_type int4,
  f_preview_able int4,
  f_status int4,
  f_is_del int4,
  f_source int4,
  f_visit_num int4,
  f_download_num int4,
  f_userid int8,
  f_is_secret bool,
  f_create_time timestamp,
  f_update_time timestamp,
  f_period_time timestamp,
  f_geom geometry,
  f_sgeom geometry
);

create table if not exists tbres_custom_catalog_node (
  f_id varchar(255) primary key,
  f_pid varchar(255),
  f_name varchar(255),
  f_catalog_id varchar(255),
  f_userid int8,
  f_res_num int4,
  f_level int4,
  f_create_time timestamp,
  f_update_time timestamp
);

create table if not exists tbres_custom_service_rel (
  f_service_id varchar(255),
  f_node_id varchar(255),
  f_catalog_id varchar(255),
  f_create_time timestamp
);

create table if not exists tbres_resources_classify (
  f_id varchar(255) primary key,
  f_name varchar(255),
  f_parent_type int4,
  f_type int4,
  f_meta_data text,
  f_description text,
  f_create_time timestamp,
  f_update_time timestamp
);

create table if not exists tbres_resources_push_log (
  f_id varchar(255) primary key,
  f_file_name varchar(255),
  f_operation varchar(255),
  f_operation_time timestamp
);

create table if not exists tbmap_style (
  f_id varchar(255) primary key,
  f_name varchar(255),
  f_service_id varchar(255),
  f_create_time timestamp,
  f_update_time timestamp
);

create table if not exists tbmap_data_service (
  f_id varchar(255) primary key,
  f_name varchar(255),
  f_table_name varchar(255),
  f_geometry_type varchar(255),
  f_geometry_field varchar(255),
  f_data_source_id varchar(255),
  f_thumb text,
  f_info text,
  f_srid int4,
  f_status int4,
  f_fields text,
  f_create_time timestamp,
  f_update_time timestamp
);

create table if not exists tbds_datastore (
  f_id varchar(255) primary key,
  f_key varchar(255),
  f_url varchar(255),
  f_user varchar(255),
  f_password varchar(255),
  f_datasourcetype int4
);
