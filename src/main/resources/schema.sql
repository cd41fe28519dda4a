CREATE TABLE IF NOT EXISTS lxtj_activity (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    is_deleted INT DEFAULT 0,
    name VARCHAR(255),
    start_time DATETIME,
    end_time DATETIME,
    trip_start_date VARCHAR(32),
    trip_end_date VARCHAR(32),
    message TEXT
);

CREATE TABLE IF NOT EXISTS lxtj_choose (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    is_deleted INT DEFAULT 0,
    name VARCHAR(255)
);

INSERT IGNORE INTO lxtj_choose (id, name) VALUES ('111', '留校'), ('222', '离校');

CREATE TABLE IF NOT EXISTS lxtj_user_answer (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    is_deleted INT DEFAULT 0,
    user_id VARCHAR(32),
    user_no VARCHAR(64),
    activity_id VARCHAR(32),
    campus_id VARCHAR(64),
    campus_name VARCHAR(255),
    college_no VARCHAR(64),
    college_name VARCHAR(255),
    major_no VARCHAR(64),
    major_name VARCHAR(255),
    class_no VARCHAR(64),
    class_name VARCHAR(255),
    user_name VARCHAR(255),
    user_phone VARCHAR(64),
    sex INT,
    dorm VARCHAR(255),
    fdy_no VARCHAR(64),
    fdy_name VARCHAR(255),
    fdy_phone VARCHAR(64),
    `status` INT DEFAULT 1,
    sign TEXT,
    form_body LONGTEXT,
    is_zaiHang INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS lxtj_user_trip (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    is_deleted INT DEFAULT 0,
    activity_id VARCHAR(32),
    user_id VARCHAR(32),
    name VARCHAR(255),
    form_body LONGTEXT,
    choose_id VARCHAR(32),
    is_dest INT DEFAULT 0,
    start_time DATETIME,
    end_time DATETIME,
    time_remark TEXT
);

CREATE TABLE IF NOT EXISTS lxtj_user_form (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    is_deleted INT DEFAULT 0,
    activity_id VARCHAR(32),
    user_id VARCHAR(32),
    department_name VARCHAR(255),
    liuxiao_count VARCHAR(32),
    lixiao_count VARCHAR(32),
    zaihang_count VARCHAR(32),
    lihang_count VARCHAR(32),
    fill_date VARCHAR(32),
    campus_name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS core_form (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    is_deleted INT DEFAULT 0,
    name VARCHAR(255),
    type VARCHAR(32),
    is_bt VARCHAR(8),
    parent_id VARCHAR(32),
    sort INT,
    extra1 VARCHAR(32),
    activity_id VARCHAR(32)
);
