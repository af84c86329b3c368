-- Seed rows the map program needs (idempotent): the datastore the program's own database is known by, so tables of
-- it can be registered as data services (datasource type 1 = PostgreSQL; url without the JDBC prefix).
insert into tbds_datastore (f_id, f_key, f_url, f_user, f_password, f_datasourcetype)
values ('ATLAS_MAP_DS', 'ATLAS_MAP_DS', 'localhost:5432/atlas_map', 'atlas', 'atlas', 1)
on conflict (f_id) do nothing;
