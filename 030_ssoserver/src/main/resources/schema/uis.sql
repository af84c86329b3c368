-- SSO server, uis layout (picked when uis_user exists)
create table if not exists uis_application (
    id   varchar(64) primary key,
    code varchar(64) not null unique,
    name varchar(255)
);

create table if not exists uis_user (
    id               varchar(64) primary key,
    username         varchar(64) not null unique,
    password         varchar(255),
    real_name        varchar(255),
    mobile_phone     varchar(32),
    history_password varchar(2000),
    update_time      timestamp
);

create table if not exists uis_tenant (
    id     varchar(64) primary key,
    name   varchar(255),
    app_id varchar(64)
);

-- target_type 1: the target is a user
create table if not exists uis_tenant_target (
    id          serial primary key,
    tenant_id   varchar(64) not null,
    target_id   varchar(64) not null,
    target_type smallint    not null,
    type        smallint
);

create table if not exists uis_user_org_dept (
    id        serial primary key,
    user_id   varchar(64) not null,
    org_id    varchar(64),
    dept_id   varchar(64),
    user_type smallint
);
