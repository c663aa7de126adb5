package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * The texts of the logged messages, looked up by their "Ids..." keys. The texts are
 * MessageFormat patterns kept in the resource unnamed/messages.properties.
 */
public class MessageResources
{
	private static MessageResources instance = null;
	private Properties texts = new Properties();


	private MessageResources() throws Exception
	{
		InputStream in = MessageResources.class.getResourceAsStream("messages.properties");
		if (in == null)
			throw new MissingResourceException("messages.properties not found",
					MessageResources.class.getName(), "");
		try
		{
			texts.load(new InputStreamReader(in, "UTF-8"));
		} finally
		{
			in.close();
		}
	}


	public static synchronized MessageResources getInstance() throws Exception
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
		String text = texts.getProperty(key);
		if (text == null)
			throw new MissingResourceException("No text for " + key,
					MessageResources.class.getName(), key);
		return text;
	}
}
