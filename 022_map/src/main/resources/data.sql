-- Seed rows the map program needs (idempotent): the datastore the program's own database is known by, so tables of
-- it can be registered as data services (datasource type 1 = PostgreSQL; url without the JDBC prefix).
insert into tbds_datastore (f_id, f_key, f_url, f_user, f_password, f_datasourcetype)
values ('ATLAS_MAP_DS', 'ATLAS_MAP_DS', 'localhost:5432/atlas_map', 'atlas', 'atlas', 1)
on conflict (f_id) do nothing;

-- 025_rescenter
-- the default catalogue (project.default-catalog-root, rescenter.default-node-id) and its top nodes, whose names
-- CatalogConfig reads as its NodeNames; "my services" of a user sit under the 服务 node (8a94b7d27d93890a017d945614da0002)
insert into tbres_catalog (f_id, f_name, f_status, f_sort, f_create_time, f_update_time)
values ('8a94b7d27d93890a017d945577fd0000', '资源目录', 1, 1, now(), now())
on conflict (f_id) do nothing;
insert into tbres_catalog_node (f_id, f_pid, f_name, f_level, f_status, f_sort, f_is_del, f_catalog_id, f_res_num, f_meta_data, f_create_time, f_update_time)
values ('8a94b7d27d93890a017d945614da0001', '8a94b7d27d93890a017d945577fd0000', '数据', 1, 1, 1, 0, '8a94b7d27d93890a017d945577fd0000', 0, '[]', now(), now()),
       ('8a94b7d27d93890a017d945614da0002', '8a94b7d27d93890a017d945577fd0000', '服务', 1, 1, 2, 0, '8a94b7d27d93890a017d945577fd0000', 0, '[]', now(), now())
on conflict (f_id) do nothing;
