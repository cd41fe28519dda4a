-- 框架与平台替身（stand-in for the maker's framework and platform）：系统配置表，以及平台基础库 com_velvavia_college_base
CREATE TABLE IF NOT EXISTS core_config_system (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    is_deleted INT DEFAULT 0,
    config_key VARCHAR(255),
    config_val VARCHAR(255)
);

-- 行程表单中存放目的地的题目名称，为空时不匹配位置
INSERT IGNORE INTO core_config_system (id, config_key, config_val) VALUES ('1', 'manager_web_address', '目的地');

CREATE TABLE IF NOT EXISTS com_velvavia_college_base.core_user (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    no VARCHAR(64),
    name VARCHAR(255),
    phone VARCHAR(64),
    sex INT,
    campus_no VARCHAR(64),
    campus_name VARCHAR(255),
    department_no VARCHAR(64),
    department_name VARCHAR(255),
    major_no VARCHAR(64),
    major_name VARCHAR(255),
    class_no VARCHAR(64),
    class_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS com_velvavia_college_base.core_user_info (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    is_deleted INT DEFAULT 0,
    user_id VARCHAR(32),
    id_card VARCHAR(64),
    certificate_type VARCHAR(64),
    csrq VARCHAR(32),
    nationality VARCHAR(64),
    zzmm VARCHAR(64),
    rdsj VARCHAR(32),
    rdzzsj VARCHAR(32),
    is_effective INT,
    religion VARCHAR(64),
    jg VARCHAR(255),
    gj VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS com_velvavia_college_base.core_user_communication (
    user_id VARCHAR(32),
    dorm VARCHAR(255),
    phone VARCHAR(64),
    emergency_contact VARCHAR(255),
    emergency_contact_phone VARCHAR(64),
    emergency_contact_relationship VARCHAR(64),
    home_address VARCHAR(255),
    is_deleted INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS com_velvavia_college_base.core_user_leader (
    user_id VARCHAR(32),
    target_id VARCHAR(32),
    job_id VARCHAR(64),
    type VARCHAR(32),
    is_deleted INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS com_velvavia_college_base.core_job_user (
    user_id VARCHAR(32),
    job_id VARCHAR(64),
    ext1 VARCHAR(64),
    is_deleted INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS com_velvavia_college_base.core_config_enum (
    type VARCHAR(64),
    name VARCHAR(255)
);

-- 统计对象：有班级的用户（学生），宿舍取通讯表，辅导员取 class_fdy 的 duty 负责人，籍贯含杭州为在杭
CREATE OR REPLACE VIEW com_velvavia_college_base.v_lxtj_data AS
SELECT u.id AS user_id, u.no AS user_no, u.name AS user_name, u.phone AS user_phone, u.sex,
       u.campus_no AS campus_id, u.campus_name, u.department_no AS college_no, u.department_name AS college_name,
       u.major_no, u.major_name, u.class_no, u.class_name,
       (SELECT c.dorm FROM com_velvavia_college_base.core_user_communication c
         WHERE c.user_id = u.id AND c.is_deleted = 0 LIMIT 1) AS dorm,
       f.no AS fdy_no, f.name AS fdy_name, f.phone AS fdy_phone,
       IF(EXISTS (SELECT 1 FROM com_velvavia_college_base.core_user_info i
         WHERE i.user_id = u.id AND i.jg LIKE '%杭州%'), 1, 0) AS is_zaiHang
FROM com_velvavia_college_base.core_user u
LEFT JOIN com_velvavia_college_base.core_user f ON f.id = (
    SELECT l.user_id FROM com_velvavia_college_base.core_user_leader l
     WHERE l.target_id = u.id AND l.job_id = 'class_fdy' AND l.type = 'duty' AND l.is_deleted = 0 LIMIT 1)
WHERE u.class_no IS NOT NULL AND u.class_no <> '';
