#!/usr/bin/env bash
# 安装并启动 MariaDB，建库 lxtj 与 com_velvavia_college_base 及用户 lxtj/lxtj（可重复执行）
set -e
if ! command -v mysqld >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mysqladmin -uroot ping >/dev/null 2>&1 || service mariadb start
for i in $(seq 1 60); do mysqladmin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS lxtj DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS com_velvavia_college_base DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'lxtj'@'127.0.0.1' IDENTIFIED BY 'lxtj';
CREATE USER IF NOT EXISTS 'lxtj'@'localhost' IDENTIFIED BY 'lxtj';
GRANT ALL PRIVILEGES ON lxtj.* TO 'lxtj'@'127.0.0.1', 'lxtj'@'localhost';
GRANT ALL PRIVILEGES ON com_velvavia_college_base.* TO 'lxtj'@'127.0.0.1', 'lxtj'@'localhost';
FLUSH PRIVILEGES;
SQL
