-- Configuration rows that point the operator groups and the merchants at the stand-in
-- (stubs.OperatorStub, https://localhost:8443). Loaded by ./setup.sh and ./start.sh; it replaces
-- the rows it owns, so it can be loaded again.
DELETE FROM groups WHERE group_id IN (16, 17, 101, 102, 103);
INSERT INTO groups (group_id, group_name) VALUES (16, 'Idea'), (17, 'Vi'), (101, 'Demo Merchant'), (102, 'Order Merchant'), (103, 'Trial Merchant');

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
DELETE FROM group_master WHERE gm_parentid IN (101, 102);
INSERT INTO group_master (gm_gid, gm_parentid, gm_op_content_desc, gm_op_cnt_type) VALUES
(16, 101, 'DemoGames', 'GAMES'), (17, 101, 'DemoGames', 'GAMES'), (16, 102, 'DemoOrders', 'ORDERS'), (17, 102, 'DemoOrders', 'ORDERS');

-- The token the Vi MT is sent with.
DELETE FROM token_config WHERE token_type = 'MT_Message';
INSERT INTO token_config (telco_id, merchant_id, token_url, credentials, token_type) VALUES
(17, 101, 'https://localhost:8443/vi/token', 'client_secret=visecret&client_id=wipay&system=WIPAY&ip=127.0.0.1', 'MT_Message');
DELETE FROM voda_idea_access_tokens;

-- The merchant's status callback.
DELETE FROM tp_config WHERE tc_agid IN (101, 102, 103);
INSERT INTO tp_config (tc_agid, tc_sms_cb_url) VALUES (101, 'https://localhost:8443/merchant/status'),
	(102, 'https://localhost:8443/merchant/status'), (103, 'https://localhost:8443/merchant/status');

-- Shortcode 54767 at both operators belongs to tenant 1, billing provider 1; its default merchant is 101.
DELETE FROM sms_tenants WHERE st_tenant_id = '1';
INSERT INTO sms_tenants (st_tenant_id, st_op_id, st_shortcode, st_billing_provider_id, st_default_mid) VALUES
('1', 16, '54767', 1, 101), ('1', 17, '54767', 1, 101);

-- The operators' price points (the keyword of each price) for tenant 1.
DELETE FROM sms_price_point_ids WHERE pp_tenant_id = '1';
INSERT INTO sms_price_point_ids (pp_group_id, pp_billing_provider_id, pp_tenant_id, pp_price_id, pp_price) VALUES
(16, 1, '1', 'WIPAY2', 2), (16, 1, '1', 'WIPAY5', 5), (16, 1, '1', 'WIPAY10', 10), (16, 1, '1', 'WIPAY20', 20),
(17, 1, '1', 'VIPAY2', 2), (17, 1, '1', 'VIPAY5', 5), (17, 1, '1', 'VIPAY10', 10), (17, 1, '1', 'VIPAY20', 20);

-- Merchants: 101 plain, 102 asks the merchant to validate each order, 103 open to its whitelist only.
DELETE FROM sms_merchants WHERE sm_mid IN (101, 102, 103);
INSERT INTO sms_merchants (sm_mid, sm_billing_op_ids, sm_live, sm_circle_ids, sm_validate_order, sm_validate_order_url, sm_prebill_sms_url, sm_postbill_cb_url, sm_default_mt_msg, sm_low_balance_msg) VALUES
(101, '16,17', 'Y', '', 'N', '', '', '', 'Thank you for buying ##TITLE## for Rs ##PRICE##', 'Your balance is too low for this purchase'),
(102, '16,17', 'Y', '', 'Y', 'https://localhost:8443/merchant/validate', 'https://localhost:8443/merchant/prebill', 'https://localhost:8443/merchant/postbill', 'Thank you for your order of Rs ##PRICE##', 'Your balance is too low for this order'),
(103, '16,17', 'N', '', 'N', '', '', '', 'Thank you for trying ##TITLE##', '');
DELETE FROM sms_whitelist WHERE sw_mid = 103;
INSERT INTO sms_whitelist (sw_mid, sw_msisdn) VALUES (103, '919800000103');

-- Keywords: the first word of an MO names the merchant and the price range (the price is the maximum).
DELETE FROM sms_keywords WHERE ks_mid IN (101, 102, 103);
INSERT INTO sms_keywords (ks_keyword, ks_mid, ks_gname, ks_min_price, ks_max_price, ks_pp_aplicable, ks_fire_cb) VALUES
('GAME', 101, 'DemoGame', 1, 10, 'Y', 'N'), ('ODD', 101, 'OddPriceGame', 1, 7, 'N', 'N'),
('PAY', 102, 'DemoOrder', 1, 20, 'Y', 'Y'), ('TRIAL', 103, 'DemoTrial', 1, 5, 'N', 'N');
