-- Tables of onemap4 (037_api). Version 1.1: the map program's database already holds its own tables, so Flyway
-- baselines it at version 1 before applying this.

-- colour schemes and their colours
create table tb_onemap4_color_scheme (
  id varchar(64) primary key,
  name varchar(255),
  description varchar(1000),
  create_time timestamp
);
create table tb_onemap4_color_item (
  id varchar(64) primary key,
  scheme_id varchar(64),
  label varchar(255),
  color varchar(64),
  sort_order int4
);
create index tb_onemap4_color_item_scheme on tb_onemap4_color_item (scheme_id);

-- association analysis (glfx) and history back-tracking (lshs) schemes and their analysis items
create table tb_glfx (
  id bigserial primary key,
  name varchar(255),
  description varchar(1000),
  sort_order int4,
  create_time timestamp
);
create table tb_glfx_table (
  id bigserial primary key,
  glfx_id int8,
  name varchar(255),
  layer_name varchar(255),
  graph text,
  fields text,
  sort_order int4
);
create table tb_lshs (
  id bigserial primary key,
  name varchar(255),
  description varchar(1000),
  sort_order int4,
  create_time timestamp
);
create table tb_lshs_table (
  id bigserial primary key,
  lshs_id int8,
  name varchar(255),
  layer_name varchar(255),
  year varchar(16),
  graph text,
  fields text,
  sort_order int4
);

-- data registration
create table tb_data_register (
  id bigserial primary key,
  data_name varchar(255),
  datagroup varchar(255),
  registrant varchar(255),
  data_format varchar(64),
  data_path varchar(1000),
  description varchar(1000),
  register_time timestamp
);

-- theme groups, themes, scenes
create table tb_theme_group (
  id bigserial primary key,
  name varchar(255),
  description varchar(1000),
  sort_order int4,
  create_time timestamp
);
create table tb_theme (
  id bigserial primary key,
  group_id int8,
  name varchar(255),
  description varchar(1000),
  pic text,
  sort_order int4,
  create_time timestamp
);
create table tb_scene (
  id bigserial primary key,
  theme_id int8,
  parent_id int8,
  name varchar(255),
  content text,
  sort_order int4,
  create_time timestamp
);

-- indicator content view configuration
create table tb_index_content_view_config (
  id varchar(64) primary key,
  index_id varchar(64) unique,
  view_type varchar(64),
  table_name varchar(255),
  xm_field varchar(255),
  fields varchar(2000),
  update_time timestamp
);

-- thematic analysis (ztfx) schemes and catalogues
create table tb_ztfx_scheme (
  id varchar(64) primary key,
  name varchar(255),
  description varchar(1000),
  is_default boolean,
  create_time timestamp
);
create table tb_ztfx_catalog (
  id varchar(64) primary key,
  scheme_id varchar(64),
  p_id varchar(64),
  name varchar(255),
  type int4,
  sort_order int4,
  custom_service_class varchar(255),
  version_table_mappings text,
  graph text,
  fields text
);

-- online analysis (zxfx): schemes, catalogues, model groups, models, parameters, tasks
create table tb_zxfx_scheme (
  id varchar(64) primary key,
  name varchar(255),
  description varchar(1000),
  is_default boolean,
  create_time timestamp
);
create table tb_zxfx_catalog (
  id varchar(64) primary key,
  scheme_id varchar(64),
  p_id varchar(64),
  name varchar(255),
  type int4,
  model_id varchar(64),
  sort_order int4
);
create table tb_zxfx_model_group (
  id varchar(64) primary key,
  p_id varchar(64),
  name varchar(255),
  sort_order int4,
  create_time timestamp
);
create table tb_zxfx_model (
  id varchar(64) primary key,
  group_id varchar(64),
  name varchar(255),
  type int4,
  service_id varchar(255),
  description varchar(1000),
  sort_order int4,
  create_time timestamp
);
create table tb_zxfx_model_param (
  id varchar(64) primary key,
  model_id varchar(64),
  name varchar(255),
  label varchar(255),
  type varchar(64),
  group_name varchar(255),
  default_value varchar(1000),
  required boolean,
  sort_order int4
);
create table tb_zxfx_task_manage (
  id varchar(64) primary key,
  name varchar(255),
  model_id varchar(64),
  tool_id varchar(255),
  source_type int4,
  status int4,
  params text,
  engine_task_id varchar(64),
  results text,
  message text,
  create_time timestamp,
  finish_time timestamp
);
