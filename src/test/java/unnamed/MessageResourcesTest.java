/*
 * Walks every .java file under src/main/java, finds each string literal starting with Ids and
 * followed by a comma, and works out from the source which argument list that call passes. It then
 * formats the key's text from MessageResources through Logger.formatMessage with sample values.
 * Each problem is appended to one report, so a single run lists them all; the test fails if that
 * report is not empty or if 200 or fewer calls were found.
 */
package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import com.lanretro.liveupdate.Logger;

/**
 * Every "Ids..." key that src/main/java logs must have a text whose placeholders take the
 * arguments its callers pass, so that Logger.formatMessage gives a real sentence.
 */
public class MessageResourcesTest extends TestCase
{
	private static final String FAILED = "Construction of line failed.";
	private static final Pattern KEY = Pattern.compile("\"(Ids\\w*)\"\\s*,\\s*");
	/**
	 * Recognises argument expressions that create or box a number, such as new Integer(n) or
	 * Long.valueOf(n), so that number formats in the text receive a number.
	 */
	private static final Pattern NUMBER = Pattern
			.compile("^(new\\s+(Integer|Long|Float|Double)\\b|(Integer|Long)\\s*\\.\\s*valueOf\\b).*");


	public void testEveryLoggedKeyFormatsWithItsCallersArguments() throws Exception
	{
		List<File> files = new ArrayList<File>();
		collect(new File("src/main/java"), files);
		int calls = 0;
		StringBuilder faults = new StringBuilder();
		for (File f : files)
		{
			// ISO-8859-1 maps every byte to one char, so reading cannot fail whatever encoding the
			// sources use.
			String src = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
			Matcher m = KEY.matcher(src);
			while (m.find())
			{
				String key = m.group(1);
				List<String> args = arguments(src, m.end());
				String where = f.getName() + ":" + key + " " + args;
				if (args == null)
				{
					faults.append("arguments not understood at ").append(where).append('\n');
					continue;
				}
				calls++;
				String text = MessageResources.getInstance().getString(key);
				if (args.isEmpty())
				{
					// callers passing null get the text as it stands
					if (text.indexOf('{') >= 0 || text.indexOf('\'') >= 0)
						faults.append("placeholder or quote in ").append(where).append('\n');
					if (!text.equals(Logger.formatMessage(key, null)))
						faults.append("not formatted: ").append(where).append('\n');
					continue;
				}
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = NUMBER.matcher(args.get(i)).matches() ? (Object) Integer.valueOf(12345)
							: (Object) ("<arg" + i + ">");
				// getFormatsByArgumentIndex has one slot per index up to the highest used, so "{0}
				// of {2}" gives 3 and fits three values, while "{0}" with two values gives 1 and
				// is reported.
				int used = new MessageFormat(text).getFormatsByArgumentIndex().length;
				String line = Logger.formatMessage(key, values);
				if (used != values.length || FAILED.equals(line))
					faults.append("text \"").append(text).append("\" does not fit ").append(where)
							.append('\n');
			}
		}
		// If the working directory holds no src/main/java, no files are found and this threshold
		// is what fails.
		assertTrue("too few calls found: " + calls, calls > 200);
		assertEquals("", faults.toString());
	}


	private static void collect(File dir, List<File> out)
	{
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
		{
			if (list[i].isDirectory())
				collect(list[i], out);
			else if (list[i].getName().endsWith(".java"))
				out.add(list[i]);
		}
	}


	/**
	 * The argument expressions passed after the key at pos: null, an inline Object array, or a
	 * variable set earlier in the file to an array initializer or to new Object[n].
	 */
	private static List<String> arguments(String src, int pos)
	{
		String rest = src.substring(pos);
		if (rest.startsWith("null"))
			return new ArrayList<String>();
		Matcher inline = Pattern.compile("^new\\s+\\w+\\s*\\[\\s*\\]\\s*\\{").matcher(rest);
		if (inline.find())
			return elements(rest, inline.end());
		Matcher var = Pattern.compile("^(\\w+)").matcher(rest);
		if (!var.find())
			return null;
		String name = var.group(1);
		// Accepts name = {, name[] = {, name = new T[n] and name = new T[] {; the loop keeps the
		// last match before the call, so the nearest earlier assignment wins.
		Matcher decl = Pattern.compile(
				"\\b" + name + "\\s*(\\[\\s*\\])?\\s*=\\s*(\\{|new\\s+\\w+\\s*\\[\\s*(\\d+)\\s*\\]|new\\s+\\w+\\s*\\[\\s*\\]\\s*\\{)")
				.matcher(src.substring(0, pos));
		List<String> found = null;
		while (decl.find())
		{
			if (decl.group(3) != null)
			{
				found = new ArrayList<String>();
				// For new Object[n] only the count is known, so n empty expressions are used, and
				// each later gets a string value.
				for (int i = Integer.parseInt(decl.group(3)); i > 0; i--)
					found.add("");
			} else
				found = elements(src, decl.end());
		}
		// Null when the name has no such assignment, which the caller reports as not understood.
		return found;
	}


	private static List<String> elements(String s, int start)
	{
		List<String> out = new ArrayList<String>();
		int depth = 0;
		int from = start;
		// Depth counts open brackets so commas inside calls or nested initialisers do not split;
		// "a, f(b, c), d}" gives [a, f(b, c), d], and a trailing comma adds no empty element.
		for (int i = start; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '(' || c == '{' || c == '[')
				depth++;
			else if ((c == ')' || c == ']') && depth > 0)
				depth--;
			else if (c == '}' && depth > 0)
				depth--;
			else if ((c == ',' && depth == 0) || (c == '}' && depth == 0))
			{
				String e = s.substring(from, i).trim();
				if (e.length() > 0)
					out.add(e);
				from = i + 1;
				if (c == '}')
					return out;
			}
		}
		// Null when the text ends before a closing brace at depth zero.
		return null;
	}
}
