insert into sys_system (f_id, f_key) values ('gis', 'gis-secret');
insert into sys_user (f_id, f_name, f_aname, f_tel) values ('j1', 'dave', 'Dave', '15100000002');
insert into sys_user_security (f_id, f_password) values ('j1', 'dave-pwd');
insert into sys_tenant (f_id, f_name) values ('jt1', 'jckj tenant one'), ('jt2', 'jckj tenant two');
insert into sys_tenant_system (f_tenantid, f_systemid) values ('jt1', 'gis'), ('jt2', 'gis');
insert into sys_tenant_user (f_userid, f_tenantid) values ('j1', 'jt2');
