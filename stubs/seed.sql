-- Configuration rows that point the operator groups and the merchant at the stand-in
-- (stubs.OperatorStub, https://localhost:8443). Loaded by ./setup.sh and ./start.sh; it replaces
-- the rows it owns, so it can be loaded again.
DELETE FROM groups WHERE group_id IN (16, 17, 101);
INSERT INTO groups (group_id, group_name) VALUES (16, 'Idea'), (17, 'Vi'), (101, 'Demo Merchant');

-- Billing provider 1 of each operator group.
DELETE FROM group_cbs WHERE gc_group_id IN (16, 17);
INSERT INTO group_cbs (gc_group_id, gc_billing_provider_id, gc_sms_billing_url, gc_sms_billing_auth_info, gc_sub_conc_con, gc_event_conc_con,
	gc_ccg_url, gc_ccg_auth_info, gc_auth_info, gc_minimum_balance, gc_voda_to_idea_token_url, gc_voda_to_idea_balance_check_url, gc_voda_to_idea_credentials) VALUES
(16, 1, 'https://localhost:8443/idea/push', 'wipay:pushpass', 100, 100,
	'https://localhost:8443/idea/fetchbal', 'https://localhost:8443/idea/charge', 'wipay&chargepass&cpid=77&accounttype=prepaid', 0,
	'https://localhost:8443/idea/token', 'https://localhost:8443/idea/balance', 'client_secret=ideasecret&client_id=wipay&system=WIPAY&ip=127.0.0.1'),
(17, 1, 'https://localhost:8443/vi/push', 'wipay:pushpass', 100, 100,
	'https://localhost:8443/vi/fetchbal', 'https://localhost:8443/vi/charge', 'wipay&chargepass&cpid=78&accounttype=prepaid', 0,
	'https://localhost:8443/vi/token', 'https://localhost:8443/vi/balance', 'client_secret=visecret&client_id=wipay&system=WIPAY&ip=127.0.0.1');

-- Content type 99 (value pack), as Main hands every MO on.
DELETE FROM group_content_types WHERE group_id IN (16, 17);
INSERT INTO group_content_types (group_id, billing_provider_id, content_type_cms, content_type_id_cbs, content_type_twss) VALUES
(16, 1, 99, '5', 'WIPAY'), (17, 1, 99, '5', 'WIPAY');

-- The merchant's content description and content type at each operator.
DELETE FROM group_master WHERE gm_parentid = 101;
INSERT INTO group_master (gm_gid, gm_parentid, gm_op_content_desc, gm_op_cnt_type) VALUES
(16, 101, 'DemoGames', 'GAMES'), (17, 101, 'DemoGames', 'GAMES');

-- The token the Vi MT is sent with.
DELETE FROM token_config WHERE token_type = 'MT_Message';
INSERT INTO token_config (telco_id, merchant_id, token_url, credentials, token_type) VALUES
(17, 101, 'https://localhost:8443/vi/mt-token', 'client_secret=visecret&client_id=wipay&system=WIPAY&ip=127.0.0.1', 'MT_Message');
DELETE FROM voda_idea_access_tokens;

-- The merchant's status callback.
DELETE FROM tp_config WHERE tc_agid = 101;
INSERT INTO tp_config (tc_agid, tc_sms_cb_url) VALUES (101, 'https://localhost:8443/merchant/status');
