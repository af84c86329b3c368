-- SSO server, jckj layout (picked when uis_user does not exist)
create table if not exists sys_system (
    f_id  varchar(64) primary key,
    f_key varchar(255)
);

create table if not exists sys_user (
    f_id    varchar(64) primary key,
    f_name  varchar(64) not null unique,
    f_aname varchar(255),
    f_tel   varchar(32)
);

create table if not exists sys_user_security (
    f_id            varchar(64) primary key,
    f_password      varchar(255),
    f_createtime    timestamp,
    f_resetpassword varchar(255)
);

create table if not exists sys_tenant (
    f_id   varchar(64) primary key,
    f_name varchar(255)
);

create table if not exists sys_tenant_user (
    f_userid   varchar(64) not null,
    f_tenantid varchar(64) not null
);

create table if not exists sys_tenant_system (
    f_tenantid varchar(64) not null,
    f_systemid varchar(64) not null
);
