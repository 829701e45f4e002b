-- Schema of the callback-queue daemon's database (wipaydb), MariaDB.
-- GROUP BY without aggregates (Main, MainBackup, MainBackup1) needs a sql_mode without
-- ONLY_FULL_GROUP_BY. The MySQL driver adds STRICT_TRANS_TABLES to each of its sessions, so the
-- columns that the code fills with '' or the text 'null' are VARCHAR.
SET GLOBAL sql_mode = 'NO_ENGINE_SUBSTITUTION';
SET SESSION sql_mode = 'NO_ENGINE_SUBSTITUTION';

CREATE TABLE IF NOT EXISTS settings (
	s_field VARCHAR(100) NOT NULL PRIMARY KEY,
	s_value VARCHAR(255)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS cb_queue_ts (
	cqt_id INT AUTO_INCREMENT PRIMARY KEY,
	cqt_mo_row_id INT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS callback_queue_mo (
	cqm_id INT AUTO_INCREMENT PRIMARY KEY,
	cqm_time_of_req DATETIME,
	cqm_ct_type VARCHAR(100),
	cqm_body TEXT,
	cqm_qs TEXT,
	cqm_method_type VARCHAR(10),
	cqm_queue_status VARCHAR(20),
	cqm_msisdn VARCHAR(20),
	cqm_trans_id VARCHAR(100),
	cqm_operator_id INT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS callback_queue_mo_processed (
	cqmp_id INT AUTO_INCREMENT PRIMARY KEY,
	cqmp_time_of_req DATETIME,
	cqmp_ct_type VARCHAR(100),
	cqmp_body TEXT,
	cqmp_qs TEXT,
	cqmp_queue_status VARCHAR(20),
	cqmp_method_type VARCHAR(10),
	cqmp_msisdn VARCHAR(20),
	cqmp_trans_id VARCHAR(100),
	cqmp_count INT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS op_sms_cb_queue (
	msisdn VARCHAR(20),
	mid INT,
	time_of_req DATETIME,
	order_id VARCHAR(100),
	trans_id VARCHAR(50),
	trans_id_x VARCHAR(50),
	orig_price DECIMAL(10,2),
	price DECIMAL(10,2),
	status VARCHAR(50),
	message TEXT,
	queue_status VARCHAR(20)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS groups (
	group_id INT AUTO_INCREMENT PRIMARY KEY,
	group_name VARCHAR(100),
	g_merchant_ips VARCHAR(500)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS group_master (
	gm_gid INT,
	gm_parentid INT,
	gm_op_content_desc VARCHAR(255),
	gm_op_cnt_type VARCHAR(50)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS group_cbs (
	gc_group_id INT,
	gc_billing_provider_id INT,
	gc_sms_billing_url VARCHAR(500),
	gc_sms_billing_auth_info VARCHAR(255),
	gc_sub_conc_con INT,
	gc_event_conc_con INT,
	gc_ccg_url VARCHAR(500),
	gc_ccg_auth_info VARCHAR(500),
	gc_auth_info VARCHAR(255),
	gc_minimum_balance INT,
	gc_voda_to_idea_token_url VARCHAR(500),
	gc_voda_to_idea_balance_check_url VARCHAR(500),
	gc_voda_to_idea_credentials VARCHAR(500)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS group_content_types (
	group_id INT,
	billing_provider_id INT,
	content_type_cms INT,
	content_type_id_cbs VARCHAR(10),
	content_type_twss VARCHAR(100)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS sms_price_point_ids (
	pp_group_id INT,
	pp_billing_provider_id INT,
	pp_tenant_id VARCHAR(50),
	pp_price_id VARCHAR(50),
	pp_price DECIMAL(10,2)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS tp_config (
	tc_agid INT,
	tc_sms_cb_url VARCHAR(500)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS token_config (
	id INT AUTO_INCREMENT PRIMARY KEY,
	telco_id INT,
	merchant_id INT,
	token_url VARCHAR(500),
	credentials VARCHAR(500),
	token_type VARCHAR(50)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS voda_idea_access_tokens (
	viat_id INT AUTO_INCREMENT PRIMARY KEY,
	viat_time_of_req DATETIME,
	viat_access_token TEXT,
	viat_expires_in DATETIME,
	token_config_id INT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS circle_msisdn_details (
	msisdn VARCHAR(20),
	circle_id INT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS circle (
	circle_id INT PRIMARY KEY,
	circle_name VARCHAR(100),
	zone_id INT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS zone (
	zone_id INT PRIMARY KEY,
	zone_name VARCHAR(100)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS request_temp (
	time_of_req DATETIME,
	msisdn VARCHAR(20),
	msg TEXT,
	delivery_status CHAR(1),
	keyword VARCHAR(100),
	cp_id INT,
	manufacturer VARCHAR(100),
	model VARCHAR(100),
	content_type_id INT,
	code VARCHAR(50),
	logical_folder VARCHAR(255),
	circle_id INT,
	zone_id INT,
	title VARCHAR(255),
	price DECIMAL(10,2),
	orig_price DECIMAL(10,2),
	partial_price_part VARCHAR(255),
	trkid VARCHAR(100),
	promo_id INT,
	operator_id INT,
	group_id INT,
	trans_id VARCHAR(50),
	order_id VARCHAR(100),
	bill_source VARCHAR(50),
	r_third_party CHAR(1),
	r_lc VARCHAR(50),
	ad_callback_url VARCHAR(500),
	r_params TEXT,
	r_bill_status_cb_url VARCHAR(500),
	gateway_ip VARCHAR(45),
	r_proxy_ip VARCHAR(45),
	r_ad_agency VARCHAR(100),
	flags VARCHAR(50),
	r_access_url VARCHAR(500),
	r_user_id VARCHAR(100)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS request (
	msisdn VARCHAR(20),
	msg VARCHAR(255),
	time_of_req DATETIME,
	time_of_res DATETIME,
	delivery_status CHAR(1),
	keyword VARCHAR(100),
	code VARCHAR(50),
	cp_id VARCHAR(20),
	cbs_trans_id VARCHAR(100),
	manufacturer VARCHAR(100),
	model VARCHAR(100),
	content_type_id VARCHAR(20),
	operator_id INT,
	price VARCHAR(20),
	group_id VARCHAR(20),
	trans_id VARCHAR(50),
	title VARCHAR(255),
	download_flag CHAR(1),
	logical_folder VARCHAR(255),
	circle_id VARCHAR(20),
	zone_id VARCHAR(20),
	trkid VARCHAR(100),
	flags VARCHAR(50),
	orig_price VARCHAR(20),
	gateway_ip VARCHAR(45),
	r_proxy_ip VARCHAR(45),
	r_ad_agency VARCHAR(100),
	r_paymentID VARCHAR(100),
	r_param1 VARCHAR(255),
	r_param3 VARCHAR(500)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS request_idea_tx_temp (
	msisdn VARCHAR(20),
	time_of_req DATETIME,
	time_of_res DATETIME,
	trans_id VARCHAR(50),
	trans_id_x VARCHAR(50),
	order_id VARCHAR(100),
	orig_price VARCHAR(20),
	tx_price VARCHAR(20),
	billed_price VARCHAR(20),
	price_history VARCHAR(255),
	tx_id_history VARCHAR(500),
	retry_count INT,
	status VARCHAR(100),
	mt_msg TEXT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS sms_bill_low_bal_entry (
	msisdn VARCHAR(20),
	time_of_req DATETIME,
	trans_id VARCHAR(50),
	trans_id_x VARCHAR(50),
	orig_price VARCHAR(20),
	price VARCHAR(20),
	order_id VARCHAR(100),
	operator VARCHAR(20)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS request_idea_min_escape (
	msisdn VARCHAR(20),
	time_of_req DATETIME,
	trans_id VARCHAR(50),
	order_id VARCHAR(100),
	bill_status CHAR(1)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS sms_history (
	msisdn VARCHAR(20),
	mid VARCHAR(20),
	op_id VARCHAR(20),
	circle_id VARCHAR(20),
	circle_name VARCHAR(100),
	order_id VARCHAR(100),
	wipay_trans_id VARCHAR(50),
	short_code VARCHAR(20),
	current_action VARCHAR(50),
	current_action_desc VARCHAR(100),
	status VARCHAR(255),
	status_msg VARCHAR(255),
	errorcode VARCHAR(20),
	created_ts DATETIME,
	payload TEXT,
	node VARCHAR(20),
	url VARCHAR(500),
	price VARCHAR(20)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS wipay_action (
	wa_action_timestamp DATETIME,
	wa_mid VARCHAR(20),
	wa_msisdn VARCHAR(20),
	wa_order_id VARCHAR(100),
	wa_cid VARCHAR(50),
	wa_ctype VARCHAR(20),
	wa_action VARCHAR(50),
	wa_op_id VARCHAR(20),
	wa_circle_id VARCHAR(20),
	wa_trans_timestamp DATETIME,
	wa_status TEXT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS wipay_tp_cb_queue (
	wtcq_time_of_req DATETIME,
	wtcq_ct_type VARCHAR(100),
	wtcq_body TEXT,
	wtcq_qs TEXT,
	wtcq_queue_status VARCHAR(20),
	wtcq_method_type VARCHAR(10),
	wtcq_msisdn VARCHAR(20),
	wtcq_trans_id VARCHAR(100),
	wtcq_url VARCHAR(500)
) DEFAULT CHARSET=utf8;

-- The SMS billing rules (SMSBillUtility): tenants, keywords, merchants, whitelists, merchant
-- price points and transaction records.
CREATE TABLE IF NOT EXISTS sms_tenants (
	st_tenant_id VARCHAR(50),
	st_op_id INT,
	st_shortcode VARCHAR(20),
	st_billing_provider_id INT,
	st_default_mid INT
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS sms_keywords (
	ks_keyword VARCHAR(100),
	ks_mid INT,
	ks_gname VARCHAR(100),
	ks_min_price DECIMAL(10,2),
	ks_max_price DECIMAL(10,2),
	ks_pp_aplicable CHAR(1),
	ks_fire_cb CHAR(1)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS sms_merchants (
	sm_mid INT PRIMARY KEY,
	sm_billing_op_ids VARCHAR(100),
	sm_live CHAR(1),
	sm_circle_ids VARCHAR(255),
	sm_validate_order CHAR(1),
	sm_validate_order_url VARCHAR(500),
	sm_prebill_sms_url VARCHAR(500),
	sm_postbill_cb_url VARCHAR(500),
	sm_default_mt_msg VARCHAR(500),
	sm_low_balance_msg VARCHAR(500)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS sms_whitelist (
	sw_mid INT,
	sw_msisdn VARCHAR(20)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS sms_merchant_price_points (
	mpp_mid INT,
	mpp_op_id INT,
	mpp_billing_provider_id INT,
	mpp_tenant_id VARCHAR(50),
	mpp_price DECIMAL(10,2)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS sms_tx_records (
	str_time_of_req DATETIME,
	str_time_of_res DATETIME,
	str_msisdn VARCHAR(20),
	str_trans_id VARCHAR(50),
	str_price VARCHAR(20),
	str_order_id VARCHAR(100),
	str_op_id VARCHAR(20),
	str_mid VARCHAR(20),
	str_status VARCHAR(255),
	str_status_msg VARCHAR(255)
) DEFAULT CHARSET=utf8;

-- The single watermark row and the one setting the code reads.
INSERT INTO cb_queue_ts (cqt_id, cqt_mo_row_id) SELECT 1, 0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM cb_queue_ts);
INSERT IGNORE INTO settings (s_field, s_value) VALUES ('enable_idea_offnet', 'Y');
