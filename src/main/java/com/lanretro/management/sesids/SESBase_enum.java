/*
 * Holds shared int constants for event reporting: an agent port, value type codes with byte sizes,
 * category ids and severity levels 1 to 6. Interface fields are implicitly public, static and
 * final, so any implementing class uses these names unqualified.
 */
package com.lanretro.management.sesids;

public interface SESBase_enum
{
	////////////////////////////////////////////////
	// SES Reporting info
	
	static final int AGENT_PORT = 8086;
		
	static final int TYPE_INT = 1;
	static final int TYPE_STRING = 2;
	static final int TYPE_DATETIME = 3;
	static final int TYPE_BLOB = 4;
	
	static final int SIZE_INT = 4;
	/**
	 * Unlike the other sizes, the string size is -1 rather than a byte count, and the blob type
	 * has no size constant at all.
	 */
	static final int SIZE_STRING = -1;
	static final int SIZE_DATETIME = 10;

	
	static final int SES_CAT_APPLICATION = 30007601;
	static final int SES_CAT_COMMUNICATIONS = 30007602;
	static final int SES_CAT_QOS = 30007603;
	static final int SES_CAT_DEVICE = 30007604;
	static final int SES_CAT_ENVIRONMENT = 30007605;
	static final int SES_CAT_SECURITY = 30007606;
	static final int SES_CAT_DIAGNOSTIC = 30007607;

	static final int SES_SEV_INFORMATIONAL = 1;
	static final int SES_SEV_WARNING = 2;
	static final int SES_SEV_MINOR = 3;
	static final int SES_SEV_MAJOR = 4;
	static final int SES_SEV_CRITICAL = 5;
	static final int SES_SEV_FATAL = 6;
}
