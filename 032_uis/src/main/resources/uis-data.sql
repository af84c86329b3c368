-- Seed rows: the administrator (admin, password md5('123456')) and the visitor, their roles,
-- one application and one right, and a small part of the national division tree.
INSERT INTO tbsys_role_bs (f_roleid, f_rolename, f_roledesc, f_state, f_creattime) VALUES
    (1, '系统管理员', '管理全部用户、角色和应用', 1, now()),
    (2, '游客', '未登录用户', 1, now())
ON CONFLICT DO NOTHING;
INSERT INTO tbsys_user (f_userid, f_username, f_password, f_rname, f_isdeleted, f_ispaused, f_state, f_create_date) VALUES
    (1, 'admin', 'e10adc3949ba59abbe56e057f20f883e', '管理员', 0, 0, 1, now()),
    (2, 'visitor', 'e10adc3949ba59abbe56e057f20f883e', '游客', 0, 0, 1, now())
ON CONFLICT DO NOTHING;
INSERT INTO tbsys_user_role (f_userid, f_roleid) VALUES (1, 1), (2, 2) ON CONFLICT DO NOTHING;
INSERT INTO tbsys_application (id, f_parentid, f_order, status, f_name, f_type, f_url, f_identification, f_registertime) VALUES
    (1, -1, 1, 1, '统一用户管理', '1', '/permission/index.html', 'uis', now())
ON CONFLICT DO NOTHING;
INSERT INTO tbsys_role_app (f_appid, f_roleid) VALUES (1, 1) ON CONFLICT DO NOTHING;
INSERT INTO tbsys_right (f_rightid, f_rightname) VALUES (1, '用户管理') ON CONFLICT DO NOTHING;
INSERT INTO tbsys_role_right (f_rightid, f_roleid) VALUES (1, 1) ON CONFLICT DO NOTHING;
INSERT INTO tb_custom_region (gid, f_name, f_code, f_level, f_pcode, f_whole_name, f_center) VALUES
    (1, '北京市', '110000', 1, '100000000000', '北京市', '116.40,39.90'),
    (2, '市辖区', '110100', 2, '110000', '北京市市辖区', '116.40,39.90'),
    (3, '东城区', '110101', 3, '110100', '北京市市辖区东城区', '116.42,39.93'),
    (4, '西城区', '110102', 3, '110100', '北京市市辖区西城区', '116.37,39.91')
ON CONFLICT DO NOTHING;
