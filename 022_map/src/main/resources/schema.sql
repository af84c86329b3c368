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

-- 025_rescenter
-- catalogues of the resource centre and their node trees (top nodes have the catalogue id as pid)
create table if not exists tbres_catalog (
  f_id varchar(255) primary key,
  f_name varchar(255),
  f_status int4,
  f_sort int4,
  f_create_time timestamp,
  f_update_time timestamp
);

create table if not exists tbres_catalog_node (
  f_id varchar(255) primary key,
  f_pid varchar(255),
  f_name varchar(255),
  f_keyword varchar(255),
  f_level int4,
  f_status int4,
  f_sort int4,
  f_meta_data text,
  f_is_del int4 default 0,
  f_catalog_id varchar(255),
  f_res_num int4 default 0,
  f_create_time timestamp,
  f_update_time timestamp
);

create table if not exists tbres_catalog_resources_rel (
  f_id varchar(255) primary key,
  f_node_id varchar(255),
  f_res_id varchar(255),
  f_create_time timestamp,
  f_catalog_id varchar(255)
);

create table if not exists tbres_favorite (
  f_id varchar(255) primary key,
  f_res_id varchar(255),
  f_userid int8,
  f_status int4,
  f_create_time timestamp
);

create table if not exists tbres_token (
  f_id varchar(255) primary key,
  f_user_id int8,
  f_app_key varchar(255),
  f_secret_key varchar(255),
  f_create_time timestamp
);

create table if not exists tbres_usage_apply (
  f_id varchar(255) primary key,
  f_res_id varchar(255),
  f_userid int8,
  f_status int4,
  f_apply_time timestamp,
  f_approve_time timestamp,
  f_publisher int8,
  f_res_type int4,
  f_reason text,
  f_source int4,
  f_msg text,
  f_is_del int4
);

create table if not exists tbres_tags (
  f_id varchar(255) primary key,
  f_name varchar(255),
  f_resid varchar(255),
  f_create_time timestamp
);

create table if not exists tb_cut_task_group (
  f_id varchar(255) primary key,
  f_service_id varchar(255),
  f_name varchar(255),
  f_service_type int4,
  f_config text,
  f_is_delete int4,
  f_status int4,
  f_sort int4,
  f_log text,
  f_start_time timestamp,
  f_end_time timestamp
);

-- administrative regions (f_level 0 = country, 1 = province, ...; sgeom in EPSG:4326)
create table if not exists tbmap_custom_region (
  f_code varchar(50) primary key,
  f_name varchar(255),
  f_pcode varchar(50),
  f_level int4,
  f_whole_name varchar(255),
  sgeom geometry
);

-- a resource on each catalogue node it is put on (a resource on no node has one row with f_node_id null)
create or replace view v_tbres_resources_node as
select r.f_id as vid, l.f_node_id, n.f_catalog_id, r.f_name, r.f_type, r.f_userid, r.f_source_id, r.f_thumb,
       r.f_access, r.f_meta_data, r.f_update_time, r.f_create_time, r.f_period_time, r.f_ins_code, r.f_auth_type,
       r.f_preview_able, r.f_status, r.f_is_del, r.f_region_code, g.f_whole_name, r.f_source, r.f_geom, r.f_sgeom,
       (select count(*) from tbres_usage_apply a where a.f_res_id = r.f_id) as f_apply_count,
       cast(null as varchar) as f_mapnum_index, r.f_is_secret, r.f_visit_num, r.f_download_num, r.f_geometry_type,
       r.f_fields, (select max(f.f_status) from tbres_favorite f where f.f_res_id = r.f_id) as f_favorite
from tbres_resources r
left join tbres_catalog_resources_rel l on l.f_res_id = r.f_id
left join tbres_catalog_node n on n.f_id = l.f_node_id
left join tbmap_custom_region g on g.f_code = r.f_region_code;

-- one row per resource with its number of usage applications
create or replace view v_tbres_resources_apply_count as
select r.f_id as vid, r.f_name, r.f_type, r.f_userid, r.f_source_id, r.f_access, r.f_meta_data, r.f_update_time,
       r.f_create_time, r.f_period_time, r.f_ins_code, r.f_auth_type, r.f_preview_able, r.f_status, r.f_region_code,
       r.f_source, r.f_geom, (select count(*) from tbres_usage_apply a where a.f_res_id = r.f_id) as f_apply_count
from tbres_resources r;

-- a catalogue node with each resource put on it
create or replace view v_tbres_catalog_node_resources as
select l.f_id as vid, n.f_id as f_node_id, n.f_catalog_id, n.f_pid, n.f_name as f_node_name, n.f_keyword, n.f_level,
       n.f_status as f_node_status, n.f_sort, n.f_meta_data as f_node_meta_data, n.f_is_del as f_node_is_del,
       r.f_id as f_res_id, r.f_name as f_res_name, r.f_type, r.f_source_id, r.f_thumb, r.f_access, r.f_meta_data,
       r.f_period_time, r.f_ins_code, r.f_auth_type, r.f_preview_able, r.f_userid, r.f_status, r.f_region_code, r.f_is_del
from tbres_catalog_resources_rel l
join tbres_catalog_node n on n.f_id = l.f_node_id
join tbres_resources r on r.f_id = l.f_res_id;

-- the classification of each resource (by type code)
create or replace view v_tbres_resources_classify as
select c.f_id as f_type_id, r.f_id as f_res_id, r.f_is_del
from tbres_resources_classify c
join tbres_resources r on r.f_type = c.f_type;

-- a user's services and data with the node of the user's own catalogue they sit in
create or replace view v_tbres_custom_service_node as
select s.f_id, s.f_thumb, s.f_userid, l.f_node_id, s.f_type, s.f_name, s.f_is_public, s.f_update_time
from tbmap_custom_service s
left join tbres_custom_service_rel l on l.f_service_id = s.f_id;

-- usage applications with the name of the resource applied for
create or replace view v_tbres_resources_apply as
select a.f_id, a.f_res_id, a.f_userid as f_user_id, coalesce(a.f_is_del, 0) as f_is_del, a.f_publisher, a.f_res_type,
       a.f_status, r.f_name as f_res_name, a.f_reason, a.f_msg, a.f_apply_time, a.f_approve_time
from tbres_usage_apply a
left join tbres_resources r on r.f_id = a.f_res_id;
