/*
 * Looks up the agent command tool's user-visible text in a localized resource bundle, and declares
 * fixed XML element and attribute names, parameter names, version values, HTTP strings and file
 * names as constants. Callers fetch the shared instance with getInstance and pass an int message
 * id to getString or formatString. The id indexes BUNDLE_KEYS, and the key found there is looked
 * up in the bundle loaded for the default locale captured when the instance was built.
 * formatString then fills MessageFormat placeholders in that text.
 */
package com.lanretro.management.agentcmd;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AgentCmdRes
{
	public static final String elementPARAMVALUE					= "PARAMVALUE";
	public static final String elementVALUE							= "VALUE";

	public static final String paramProductId						= "productId";
	public static final String paramServletPrefix					= "servletPrefix";
	public static final String paramMgmtServer						= "mgmtServer";
	public static final String paramMgmtPort						= "mgmtPort";
	public static final String paramUseSSL							= "useSSL";
	
	public static final String attrNAME								= "NAME";
	public static final String attrCIMVERSION						= "CIMVERSION";
	public static final String attrDTDVERSION						= "DTDVERSION";
	public static final String attrPROTOCOLVERSION					= "PROTOCOLVERSION";
	public static final String attrCODE								= "CODE";
	public static final String attrDESCRIPTION						= "DESCRIPTION";

	public static final String strCIMVERSION_VALUE					= "2.0";
	public static final String strDTDVERSION_VALUE					= "2.0";
	public static final String strPROTOCOLVERSION_VALUE				= "1.0";

	public static final String strHttp								= "http";
	public static final String strMPOST								= "M-POST";
	public static final String strContentLength						= "Content-length";

	public static final String fileFlushXML							= "flush.xml";
	public static final String fileShowLogXML						= "showLog.xml";
	public static final String fileShowStatusXML					= "showStatus.xml";
	public static final String fileReloadXML						= "reload.xml";
	public static final String fileChangeMgmtServerXML				= "changeMgmtServer.xml";

	public static final String sysPropLineSeparator					= "line.separator";

	private static final String BUNDLE_NAME							= "com.lanretro.management.agentcmd.resources.AgentCmd";
	/**
	 * Holds the single shared instance, created by the first getInstance call and returned by
	 * every later call.
	 */
	private static AgentCmdRes m_AgentCmdResInstance				= null;

	/**
	 * The position of each key must equal the matching int id declared below: index 0 is
	 * "AgentCmd.name" for AGENTCMD_NAME, and index 36 is "error.invalid.product.id" for
	 * ERROR_INVALID_PRODUCT_ID. Inserting or removing a key shifts every later id.
	 */
	private static final String[] BUNDLE_KEYS =
	{
		"AgentCmd.name"
		, "AgentCmd.short.name"
		, "AgentCmd.Copyright"

		, "command.help"
		, "command.status"
		, "command.log"
		, "command.flush"
		, "command.reload"
		, "command.server"
	
		, "help.following.commands.can.be.used"
		, "help.command.can.be.used.1"
		, "help.command.can.be.used.2"
		, "help.command.can.be.used.3"
		, "help.command.can.be.used.4"
		, "help.command.can.be.used.5"
		, "help.command.can.be.used.6"

		, "error.unrecognized.command.line.parameter"
		, "error.agentcmdexception.caught"

		, "error.executing.agent.command"
		, "error.unable.load.resource"
		, "error.failed.make.connection"
		, "error.failed.create.XML.parser"
		, "error.failed.XML.parsing"
		, "error.invalid.XML.request"
		, "error.unknown.host"
		, "error.empty.input"
		, "error.unknown"
		, "error.return.different.cimversion"
		, "error.return.different.dtdversion"
		, "error.no.element.message"
		, "error.return.different.protocolversion"
		, "error.no.element.returnvalue"
		, "error.no.element.simplersp"
		, "error.no.element.methodresponse"
		, "error.no.method.name"
		, "error.failed.on.executing.method"
		, "error.invalid.product.id"
	};

	/**
	 * Each id is an index into BUNDLE_KEYS; for example, COMMAND_FLUSH = 6 selects
	 * "command.flush".
	 */
	public final static int AGENTCMD_NAME										= 0;
	public final static int AGENTCMD_SHORT_NAME									= 1;
	public final static int AGENTCMD_COPYRIGHT									= 2;

	public final static int COMMAND_HELP										= 3;
	public final static int COMMAND_STATUS										= 4;
	public final static int COMMAND_LOG											= 5;
	public final static int COMMAND_FLUSH										= 6;
	public final static int COMMAND_RELOAD										= 7;
	public final static int COMMAND_SERVER										= 8;

	public final static int HELP_FOLLOWING_COMMANDS_CAN_BE_USED					= 9;
	public final static int HELP_COMMAND_CAN_BE_USED_1							= 10;
	public final static int HELP_COMMAND_CAN_BE_USED_2							= 11;
	public final static int HELP_COMMAND_CAN_BE_USED_3							= 12;
	public final static int HELP_COMMAND_CAN_BE_USED_4							= 13;
	public final static int HELP_COMMAND_CAN_BE_USED_5							= 14;
	public final static int HELP_COMMAND_CAN_BE_USED_6							= 15;

	public final static int ERROR_UNRECOGNIZED_COMMAND_LINE_PARAMETER			= 16;
	public final static int ERROR_AGENTCMDEXCEPTION_CAUGHT						= 17;

	public final static int ERROR_EXECUTING_AGENT_COMMAND						= 18;
	public final static int ERROR_UNABLE_LOAD_RESOURCE							= 19;
	public final static int ERROR_FAILED_MAKE_CONNECTION						= 20;
	public final static int ERROR_FAILED_CREATE_XML_PARSER						= 21;
	public final static int ERROR_FAILED_XML_PARSING							= 22;
	public final static int ERROR_INVALID_XML_REQUEST							= 23;
	public final static int ERROR_UNKNOWN_HOST									= 24;
	public final static int ERROR_EMPTY_INPUT									= 25;
	public final static int ERROR_UNKNOWN										= 26;
	public final static int ERROR_RETURN_DIFFERENT_CIMVERSION					= 27;
	public final static int ERROR_RETURN_DIFFERENT_DTDVERSION					= 28;
	public final static int ERROR_NO_ELEMENT_MESSAGE							= 29;
	public final static int ERROR_RETURN_DIFFERENT_PROTOCOLVERSION				= 30;
	public final static int ERROR_NO_ELEMENT_RETURNVALUE						= 31;
	public final static int ERROR_NO_ELEMENT_SIMPLERSP							= 32;
	public final static int ERROR_NO_ELEMENT_METHODRESPONSE						= 33;
	public final static int ERROR_NO_METHOD_NAME								= 34;
	public final static int ERROR_FAILED_ON_EXECUTING_METHOD					= 35;
	public final static int ERROR_INVALID_PRODUCT_ID							= 36;

	/**
	 * The locale is read once, when the instance is built, so the instance keeps that default
	 * locale even if the default changes later.
	 */
	private Locale              m_AgentCmdLocale                            = Locale.getDefault();
	/**
	 * The bundle is loaded eagerly with the object; if no bundle with this base name exists,
	 * ResourceBundle.getBundle throws MissingResourceException and the first getInstance call
	 * fails.
	 */
	private ResourceBundle      m_resourceBundle                            = ResourceBundle.getBundle(BUNDLE_NAME, m_AgentCmdLocale);

	public static AgentCmdRes getInstance()
	{
		if (m_AgentCmdResInstance == null)
		{
			m_AgentCmdResInstance = new AgentCmdRes();
		}

		return m_AgentCmdResInstance;
	}

	public String formatString(int messageId, int value)
	{
		// Boxes the int into a one-element array so that it fills placeholder {0}.
		return formatString(messageId, new Object[]{new Integer(value)});
	}

	public String formatString(int messageId, String value)
	{
		return formatString(messageId, new Object[]{value});
	}

	public String formatString(int messageId, Object[] values)
	{
		String result		= getString(messageId);

		// An out-of-range id makes getString return the empty string, so formatString returns null
		// rather than formatting. If the bundle text were "Unknown host {0}" and the value "srv1",
		// the result would be "Unknown host srv1".
		if ((result != null) && (result.length() > 0))
		{
			result = MessageFormat.format(result, values);
		}
		else
		{
			result = null;
		}

		return result;
	}

	public String getString(int messageId)
	{
		String key          = "";

		// Only ids 0 to 36 (BUNDLE_KEYS.length - 1) are looked up; -1 or 37 leaves key as the
		// empty string.
		if ((messageId >= 0) && (messageId <= (BUNDLE_KEYS.length - 1)))
		{
			key = getString(m_AgentCmdLocale, BUNDLE_KEYS[messageId]);
		}

		return key;
	}

	public String getString(String key)
	{
		return getString(m_AgentCmdLocale, key);
	}

	/**
	 * Uses the cached bundle when the locale matches the one captured at construction; any other
	 * locale loads its bundle on each call.
	 */
	public String getString(Locale locale, String key)
	{
		ResourceBundle      bundle          = getBundle(locale);

		try
		{
			// A key absent from the bundle raises MissingResourceException, which is caught so
			// that the code falls through and returns the key text itself.
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
		}

		// just return the key so that mis-typed keys can be seen
		return key;
	}

	public ResourceBundle getBundle(Locale locale)
	{
		ResourceBundle      result;

		// Reusing the bundle loaded at construction avoids another getBundle lookup for the usual
		// default-locale case.
		if (m_AgentCmdLocale.equals(locale))
		{
			result = m_resourceBundle;
		}
		else
		{
			result = ResourceBundle.getBundle(BUNDLE_NAME, locale);
		}

		return result;
	}

	/**
	 * Being private, the constructor leaves getInstance as the only way to obtain an instance
	 * outside this class.
	 */
	private AgentCmdRes()
	{
		super();
	}

}/* END AgentCmdRes.java */
