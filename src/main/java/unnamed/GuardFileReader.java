package unnamed;

import java.io.File;

/**
 * Reads a guard file, INI text whose [File-name] sections give each file's SHA1 (and
 * SHA1_EXPIRED), and whose [Guard] section gives the Date it was signed.
 */
public class GuardFileReader
{
	private SectionList sections;

	public GuardFileReader(String path)
		throws FileReadException
	{
		File file = new File(path);
		if (!file.isFile() || !file.canRead()) {
			throw new FileReadException("GuardFileReader(String)", path, "the guard file cannot be read");
		}
		IniParser parser = new IniParser(file, "UTF-8");
		parser.parse();
		sections = parser.getSections();
	}

	/**
	 * @return the key's value in the section, or null when either is absent
	 */
	public String getValue(String section, String key)
	{
		return sections.getValue(section, key);
	}
}
