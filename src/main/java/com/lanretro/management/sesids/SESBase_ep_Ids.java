/*
 * Names event classes, the field keys that events carry and numeric event ids as interface
 * constants, so any implementing class can use them unqualified. Class names and field keys are
 * lowercase strings, while the ids are ints grouped in ranges. Several field keys repeat another
 * constant's string, so the key values are not unique across the interface.
 */
package com.lanretro.management.sesids;

public interface SESBase_ep_Ids
{
	
	////////////////////////
	// Event classes
	////////////////////////
	
    static final String SES_CLASS_BASE = "symc_base";
    /**
     * Each class name starts with the same "symc_" prefix as the base class above; the field
     * groups further down share words with these class constant names.
     */
    static final String SES_CLASS_APP_UPDATE = "symc_app_update";
    static final String SES_CLASS_CONFIG_UPDATE = "symc_config_update";
    static final String SES_CLASS_DEFUPDATE = "symc_defupdate";
    static final String SES_CLASS_AGENT_COMMAND = "symc_agent_command";
    static final String SES_CLASS_HYPERACTIVITY_VIOLATION = "symc_hyperactivity_violation";
    static final String SES_CLASS_SERVLET_ACCESS = "symc_servlet_access";
    static final String SES_CLASS_AGENT_UPDATE = "symc_agent_update";
    static final String SES_CLASS_AGENT_QUEUE = "symc_agent_queue";
    static final String SES_CLASS_AGENT_ACCESS = "symc_agent_access";
    static final String SES_CLASS_CERT_EXPIRATION = "symc_cert_expiration";
	

	////////////////////////
	// SES Fields 
	////////////////////////
	
	static final String SES_FIELD_EVENT_GUID = "event_guid";
	static final String SES_FIELD_EVENTCLASS_ID = "eventclass_id";
	static final String SES_FIELD_EVENT_ID = "event_id";

	static final String SES_FIELD_PRODUCT_ID = "product_id";
	static final String SES_FIELD_PRODUCT_VERSION = "product_version";
	static final String SES_FIELD_SWFEATURE_ID = "swfeature_id";
	static final String SES_FIELD_MACHINE = "machine";
	static final String SES_FIELD_MACHINE_IP = "machine_ip";
	static final String SES_FIELD_MACHINE_SUBNET = "machine_subnet";
	static final String SES_FIELD_MACHINE_MAC = "machine_mac";
	static final String SES_FIELD_MACHINEID = "machineid";
	/**
	 * Four distinct date-time keys plus date_adjust; none of them shares its value with any other
	 * constant here.
	 */
	static final String SES_FIELD_EVENT_DT = "event_dt";
	static final String SES_FIELD_CREATE_DT = "create_dt";
	static final String SES_FIELD_POST_DT = "post_dt";
	static final String SES_FIELD_LOGGED_DT = "logged_dt";
	static final String SES_FIELD_DATE_ADJUST = "date_adjust";

	static final String SES_FIELD_CATEGORY_ID = "category_id";
	static final String SES_FIELD_SEVERITY = "severity";
	
	static final String SES_FIELD_ORG_UNIT = "org_unit";
	static final String SES_FIELD_DOMAIN = "domain";
	static final String SES_FIELD_ROLE = "role";
	static final String SES_FIELD_USER_NAME = "user_name";
	
	static final String SES_FIELD_EVENT_DESC = "event_desc";
	static final String SES_FIELD_CONFIGURATION = "configuration"; 
	
	/**
	 * These two keys hold the same strings as SES_FIELD_PREV_VERSION and SES_FIELD_CURR_VERSION
	 * below, so one string switch cannot use both constants of a pair as case labels, since a
	 * duplicate case label is a compile error.
	 */
	static final String SES_FIELD_APP_PREV_VERSION = "prev_version";
	static final String SES_FIELD_APP_CURR_VERSION = "curr_version";

	static final String SES_FIELD_CONFIG_NAME = "config_name";
	static final String SES_FIELD_CONFIG_REVISION = "config_revision";
	static final String SES_FIELD_CONFIG_SOURCE = "config_source";

	static final String SES_FIELD_PREV_VERSION = "prev_version";
	static final String SES_FIELD_PREV_VERSION_DATE = "prev_version_date";
	static final String SES_FIELD_PREV_VERSION_INFO = "prev_version_info";

	static final String SES_FIELD_CURR_VERSION = "curr_version";
	static final String SES_FIELD_CURR_VERSION_DATE = "curr_version_date";
	static final String SES_FIELD_CURR_VERSION_INFO = "curr_version_info";

	static final String SES_FIELD_TARGET_APPID = "target_appid";
	/**
	 * The constant is named with SWFID, but its value is "target_featureid", so a search for the
	 * stored key should use the value.
	 */
	static final String SES_FIELD_TARGET_SWFID = "target_featureid";
	
	static final String SES_FIELD_SOURCE = "source";
	
	static final String SES_FIELD_COUNT = "count";
	
	static final String SES_FIELD_COMMAND_EVENT_TYPE_ID = "command_event_type_id";
	
	/**
	 * client_machineid and client_ip appear again in the servlet access group with the same
	 * values; editing one constant leaves the other unchanged, so the two keys can drift apart.
	 */
	static final String SES_FIELD_HYPERACTIVITY_CLIENT_MACHINEID = "client_machineid";
	static final String SES_FIELD_HYPERACTIVITY_CLIENT_IP = "client_ip";
	static final String SES_FIELD_HYPERACTIVITY_INTERVAL = "interval";

	static final String SES_FIELD_SERVLET_ACCESS_CLIENT_MACHINEID = "client_machineid";
	static final String SES_FIELD_SERVLET_ACCESS_CLIENT_IP = "client_ip";
	static final String SES_FIELD_SERVLET_ACCESS_DESCRIPTION_ID = "description_id";
	static final String SES_FIELD_SERVLET_ACCESS_MESSAGE = "message";
	
	/**
	 * description_id is the value of three constants, for servlet access, agent update and agent
	 * access.
	 */
	static final String SES_FIELD_AGENT_UPDATE_DESCRIPTION_ID = "description_id";

	static final String SES_FIELD_QUEUE_PROD_ID = "queue_product_id";	
	
	/**
	 * Same "count" value as SES_FIELD_COUNT above.
	 */
	static final String SES_FIELD_AGENT_ACCESS_COUNT = "count";
	static final String SES_FIELD_AGENT_ACCESS_DESCRIPTION_ID = "description_id";
	static final String SES_FIELD_AGENT_ACCESS_SERVER_TYPE_ID = "server_type_id";
	static final String SES_FIELD_AGENT_ACCESS_URL = "url";

	static final String SES_FIELD_CERT_EXP_SUBJECT = "subject";
	static final String SES_FIELD_CERT_EXP_ISSUER = "issuer";
	static final String SES_FIELD_CERT_EXP_NOT_BEFORE = "not_before";
	static final String SES_FIELD_CERT_EXP_NOT_AFTER = "not_after";
	static final String SES_FIELD_CERT_EXP_SERVER = "server";
	static final String SES_FIELD_CERT_EXP_PORT = "port";
	/**
	 * The level key is "expire_level", not "level".
	 */
	static final String SES_FIELD_CERT_EXP_LEVEL = "expire_level";

	////////////////////////
	// SES Events 
	////////////////////////	

	static final int SES_EVENT_APPLICATION_START = 92001;
	/**
	 * Start (92001) and stop have no failed variant below, but each update id from 92003 through
	 * 92009 does.
	 */
	static final int SES_EVENT_APPLICATION_STOP = 92002;
	static final int SES_EVENT_APPLICATION_UPDATE = 92003;
	static final int SES_EVENT_VIRUS_DEFINITION_UPDATE = 92004;
	static final int SES_EVENT_FIREWALL_RULE_UPDATE = 92005;
	static final int SES_EVENT_VULNERABILTIY_DEFINITION_UPDATE = 92006;
	static final int SES_EVENT_DICTIONARY_UPDATE = 92007;
	static final int SES_EVENT_CONFIGURATION_CHANGE = 92008;
	static final int SES_EVENT_LIST_UPDATE = 92009;
	/**
	 * Each failed id is its success id plus 50: application update 92003 pairs with 92053, and
	 * list update 92009 pairs with 92059, for all seven update ids.
	 */
	static final int SES_EVENT_APPLICATION_UPDATE_FAILED = 92053;
	static final int SES_EVENT_VIRUS_DEFINITION_UPDATE_FAILED = 92054;
	static final int SES_EVENT_FIREWALL_RULE_UPDATE_FAILED = 92055;
	static final int SES_EVENT_VULNERABILTIY_DEFINITION_UPDATE_FAILED = 92056;
	static final int SES_EVENT_DICTIONARY_UPDATE_FAILED = 92057;
	static final int SES_EVENT_CONFIGURATION_CHANGE_FAILED = 92058;
	static final int SES_EVENT_LIST_UPDATE_FAILED = 92059;
	
	/**
	 * A separate run of fourteen consecutive ids, 92100 to 92113. Every int id in the interface is
	 * distinct, so all of them can be case labels in one switch.
	 */
	static final int SES_EVENT_UNAUTHORIZED_SENDER = 92100;
	static final int SES_EVENT_MULTIPLE_UNAUTHORIZED_SENDERS = 92101;
	static final int SES_EVENT_UNREGISTERED_APPLICATION = 92102;
	static final int SES_EVENT_HYPERACTIVITY_VIOLATION = 92103;
	static final int SES_EVENT_SUCCESSFUL_SERVLET_ACCESS = 92104;
	static final int SES_EVENT_FAILED_SERVLET_ACCESS = 92105;
	static final int SES_EVENT_SUCCESSFUL_LIVEUPDATE_SESSION = 92106;
	static final int SES_EVENT_FAILED_LIVEUPDATE_SESSION = 92107;
	static final int SES_EVENT_QUEUE_FULL = 92108;
	static final int SES_EVENT_QUEUE_IO_ERROR = 92109;
	static final int SES_EVENT_QUEUE_DISK_FULL = 92110;
	static final int SES_EVENT_FAILED_AGENT_ACCESS = 92111;
	static final int SES_EVENT_SUCCESSFUL_AGENT_ACCESS = 92112;
	static final int SES_EVENT_CERTIFICATE_EXPIRATION = 92113;
}
