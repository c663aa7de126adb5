/*
 * Saves a ConfigProperties holding four ":ENC" settings and one plain URL, then checks the written
 * text and a reload. Each ":ENC" value must be written as pairs of hex digits with its plain value
 * nowhere in the text. The URL must stay readable, and loading the bytes back must give every
 * original value; a second case loads a non-hex value and expects only that setting to go missing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import junit.framework.TestCase;

public class ConfigPropertiesCryptoTest extends TestCase
{
	/**
	 * The four secret values are 1, 7, 16 and more than 16 characters long, and only these first
	 * four rows are checked as hidden; the last row must appear in clear.
	 */
	private static final String[][] SETTINGS = {
		{ "login:ENC", "Q" },
		{ "password:ENC", "s3cret!" },
		{ "proxyusername:ENC", "exactly16chars.." },
		{ "proxypassword:ENC", "a pass phrase longer than one block, and then some" },
		{ "hosts/1/url", "http://127.0.0.1/" } };

	/** The config's ":ENC" settings are saved as hex ciphertext and load back as they were. */
	public void testEncryptedSettingsRoundTrip() throws Exception
	{
		ConfigProperties config = new ConfigProperties();
		for (int i = 0; i < SETTINGS.length; i++) {
			config.put(SETTINGS[i][0], SETTINGS[i][1]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		config.saveConfig(out, null);
		String saved = out.toString("UTF-8");

		// Splitting on an optional carriage return accepts either line ending the store writes.
		String[] lines = saved.split("\r?\n");
		int encrypted = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].indexOf(":ENC=") != -1) {
				encrypted++;
				String value = lines[i].substring(lines[i].indexOf('=') + 1);
				assertTrue(lines[i], value.matches("([0-9A-Fa-f]{2})+"));
			}
		}
		assertEquals(4, encrypted);
		for (int i = 0; i < 4; i++) {
			assertEquals(-1, saved.indexOf(SETTINGS[i][1]));
		}
		assertTrue(saved.indexOf("hosts/1/url=http://127.0.0.1/") != -1);

		ConfigProperties loaded = new ConfigProperties();
		loaded.load(new ByteArrayInputStream(out.toByteArray()));
		for (int i = 0; i < SETTINGS.length; i++) {
			assertEquals(SETTINGS[i][1], loaded.getProperty(SETTINGS[i][0]));
		}
	}

	/** A value that is not this key's ciphertext is dropped, not loaded as garbage. */
	public void testUndecryptableSettingIsDropped() throws Exception
	{
		ConfigProperties loaded = new ConfigProperties();
		loaded.load(new ByteArrayInputStream("password:ENC=zz\nlogin=plain\n".getBytes("UTF-8")));
		assertNull(loaded.getProperty("password:ENC"));
		assertEquals("plain", loaded.getProperty("login"));
	}
}
