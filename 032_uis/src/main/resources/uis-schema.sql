-- UIS tables (PostgreSQL); every statement may run again on an existing database.
CREATE SEQUENCE IF NOT EXISTS tbsys_user_f_userid_seq START 100;
CREATE TABLE IF NOT EXISTS tbsys_user (
    f_userid integer PRIMARY KEY DEFAULT nextval('tbsys_user_f_userid_seq'),
    f_password varchar(255), f_username varchar(255), f_signpass varchar(255), f_isdeleted integer,
    f_userposid integer, f_rname varchar(255), f_mapid integer, f_address varchar(255), f_phonehome varchar(64),
    f_phonework varchar(64), f_phonemobile varchar(64), f_unit varchar(1024), f_bday timestamp, f_photo bytea,
    f_email varchar(255), f_imcode varchar(255), f_impass varchar(255), f_ispaused integer, f_userdesc varchar(1024),
    f_isautoreceive integer, f_islogin integer, f_layerlimit integer, f_imagecatalog varchar(255), f_sex bigint,
    f_iskey numeric, f_create_date timestamp, f_appid integer, f_state numeric, f_usertype numeric, f_hisid integer,
    f_depid varchar(1024), f_business_type smallint, f_regioncode varchar(1024), f_post varchar(255),
    f_history_password text, f_last_pwd_update_time timestamp, token varchar(64)
);
CREATE SEQUENCE IF NOT EXISTS tbsys_role_bs_f_roleid_seq START 100;
CREATE TABLE IF NOT EXISTS tbsys_role_bs (
    f_roleid integer PRIMARY KEY DEFAULT nextval('tbsys_role_bs_f_roleid_seq'),
    f_rolename varchar(255), f_roledesc varchar(1024), f_state bigint, f_creattime timestamp
);
CREATE SEQUENCE IF NOT EXISTS tbsys_right_f_rightid_seq START 100;
CREATE TABLE IF NOT EXISTS tbsys_right (
    f_rightid integer PRIMARY KEY DEFAULT nextval('tbsys_right_f_rightid_seq'),
    f_rightname varchar(255)
);
CREATE SEQUENCE IF NOT EXISTS tbsys_application_id_seq START 100;
CREATE TABLE IF NOT EXISTS tbsys_application (
    id integer PRIMARY KEY DEFAULT nextval('tbsys_application_id_seq'),
    f_parentid integer, f_order integer, status integer NOT NULL DEFAULT 0, f_name varchar(255), f_type varchar(32),
    f_url varchar(1024), f_identification varchar(255), f_registertime timestamp, f_updatetime timestamp
);
CREATE SEQUENCE IF NOT EXISTS tbsys_department_f_id_seq START 100;
CREATE TABLE IF NOT EXISTS tbsys_department (
    f_id numeric PRIMARY KEY DEFAULT nextval('tbsys_department_f_id_seq'),
    f_parentid text, f_name varchar(255), f_description varchar(1024), f_register_time timestamp, f_has_children boolean
);
CREATE SEQUENCE IF NOT EXISTS tbsys_area_f_id_seq START 100;
CREATE TABLE IF NOT EXISTS tbsys_area (
    f_id integer PRIMARY KEY DEFAULT nextval('tbsys_area_f_id_seq'),
    f_code varchar(64), f_name varchar(255), f_pid varchar(64), f_whole_name varchar(1024), f_level smallint,
    f_type varchar(32), f_center varchar(255), f_parentid integer
);
CREATE TABLE IF NOT EXISTS tbsys_user_role (f_userid integer REFERENCES tbsys_user ON DELETE CASCADE, f_roleid integer REFERENCES tbsys_role_bs ON DELETE CASCADE, PRIMARY KEY (f_userid, f_roleid));
CREATE TABLE IF NOT EXISTS tbsys_role_right (f_rightid integer REFERENCES tbsys_right ON DELETE CASCADE, f_roleid integer REFERENCES tbsys_role_bs ON DELETE CASCADE, PRIMARY KEY (f_rightid, f_roleid));
CREATE TABLE IF NOT EXISTS tbsys_role_app (f_appid integer REFERENCES tbsys_application ON DELETE CASCADE, f_roleid integer REFERENCES tbsys_role_bs ON DELETE CASCADE, PRIMARY KEY (f_appid, f_roleid));
CREATE TABLE IF NOT EXISTS tbsys_department_role (f_departmentid integer REFERENCES tbsys_department ON DELETE CASCADE, f_roleid integer REFERENCES tbsys_role_bs ON DELETE CASCADE, PRIMARY KEY (f_departmentid, f_roleid));
CREATE SEQUENCE IF NOT EXISTS tbime_custom_region_gid_seq START 100;
CREATE TABLE IF NOT EXISTS tb_custom_region (
    gid integer PRIMARY KEY DEFAULT nextval('tbime_custom_region_gid_seq'),
    f_name varchar(255), f_code varchar(64), f_level smallint, f_pcode varchar(64), f_whole_name varchar(1024), f_center varchar(255)
);
CREATE TABLE IF NOT EXISTS tbsys_operate_log (
    f_id bigserial PRIMARY KEY, f_userid bigint, f_name varchar(255), f_detail varchar(1024), f_optype varchar(32),
    f_uri varchar(1024), f_optime timestamp
);
-- Applications a user reaches through the roles given to the user
CREATE OR REPLACE VIEW v_tb_user_app AS
SELECT DISTINCT a.id, ur.f_userid, a.f_parentid, a.f_order, a.f_name, a.f_type, a.f_url, a.f_identification
FROM tbsys_user_role ur
JOIN tbsys_role_bs r ON r.f_roleid = ur.f_roleid AND r.f_state = 1
JOIN tbsys_role_app ra ON ra.f_roleid = ur.f_roleid
JOIN tbsys_application a ON a.id = ra.f_appid;
-- Applications a user reaches through the roles of the departments listed in tbsys_user.f_depid
CREATE OR REPLACE VIEW v_tb_user_dep_app AS
SELECT DISTINCT a.id, u.f_userid, a.f_parentid, a.f_order, a.f_name, a.f_type, a.f_url, a.f_identification
FROM tbsys_user u
JOIN tbsys_department_role dr ON CAST(dr.f_departmentid AS text) = ANY (string_to_array(u.f_depid, ','))
JOIN tbsys_role_bs r ON r.f_roleid = dr.f_roleid AND r.f_state = 1
JOIN tbsys_role_app ra ON ra.f_roleid = dr.f_roleid
JOIN tbsys_application a ON a.id = ra.f_appid;
