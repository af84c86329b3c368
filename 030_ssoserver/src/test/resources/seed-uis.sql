insert into uis_application (id, code, name) values ('onemap-secret', 'onemap', 'onemap');
insert into uis_user (id, username, password, real_name, mobile_phone) values ('u1', 'alice', 'Aa@123456', 'Alice', '15100000001');
insert into uis_tenant (id, name, app_id) values ('t1', 'tenant one', 'onemap-secret'), ('t2', 'tenant two', 'onemap-secret');
insert into uis_tenant_target (tenant_id, target_id, target_type, type) values ('t1', 'u1', 1, 1);
