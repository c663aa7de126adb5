package unnamed;

import java.util.ResourceBundle;

/**
 * The texts of the logged messages, looked up by their "Ids..." keys. The texts are
 * MessageFormat patterns kept in the resource bundle unnamed/messages.properties.
 */
public class MessageResources
{
	private static MessageResources instance = null;
	private ResourceBundle texts;


	private MessageResources()
	{
		texts = ResourceBundle.getBundle("unnamed.messages");
	}


	public static synchronized MessageResources getInstance()
	{
		if (instance == null)
			instance = new MessageResources();
		return instance;
	}


	/**
	 * Throws MissingResourceException when the key has no text.
	 */
	public String getString(String key)
	{
		return texts.getString(key);
	}
}
