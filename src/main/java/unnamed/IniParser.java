/*
 * Reads ini-style text from a file, decoded with the given encoding, or else from the public text
 * field, and groups name=value lines under bracketed headers into a SectionList. parse() drives
 * the steps: inSection and section hold the current section between startSection and endSection,
 * and each finished section goes through the optional filter before being added. Blank lines,
 * lines starting with ';' and lines outside any section are skipped. Errors are printed, not
 * thrown, so sections holds whatever was finished before the failure.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

/**
	A simple ini file parser.
*/
public class IniParser 
{
  public SectionList sections;
  public String text;
  public String encoding;
  private IniSection section;
  private File file;
  private boolean inSection = false;
  private ItemFilter filter;
  private boolean verbose = false;

  public IniParser(String enc)
  {
    encoding = enc;
  }

  public IniParser(File f, String enc) 
  {
    file = f;
    encoding = enc;
  }

  public SectionList getSections()
  {
    return sections;
  }

  /**
	* Set the filter which decides if the section will be added or not.
	*/
  public void setFilter(ItemFilter f)
  {
    filter = f;
  }

  /**
		* Parse the ini file.
		*/
  public void parse()
  {
    String line = null;
    String trimmedLine = null;
    BufferedReader reader = null;
    char firstChar;

    sections = new SectionList();
    inSection = false;

    try
    {
		reader = null;
		// A set file takes precedence over text; with neither set, reader stays null and sections
		// ends up empty.
		if( file != null )
		{
			reader = new BufferedReader( new InputStreamReader( new FileInputStream( file ), encoding ) );
		}
		else if( text != null )
		{
			reader = new BufferedReader( new StringReader( text ) );
		}

		if( reader != null )
        {
        	while(true)
			{
				line = reader.readLine();
				if( line == null )
				{
					break;				
				}

				trimmedLine = line.trim();
				if (trimmedLine.length() == 0)
				{
					continue;
				}

				firstChar = trimmedLine.charAt(0);
				switch ( firstChar )
				{
				case ';':
					// Comment line, ignored.
					break;
				case '[':
					if (inSection) 
					{
						endSection();
					}
					startSection(trimmedLine);
					break;
				default:
					if (inSection)
					{
						parseEntry( trimmedLine );
					}
					break;
				}

			}
			// The last section has no following header to close it, so it is flushed here.
			if (inSection) 
			{
				endSection();
			}
			reader.close();
        }
    }
    catch (Exception e)
    {
		e.printStackTrace();
    }
    finally
    {
		try { if( reader != null ) reader.close(); } catch (Exception e) { }
    }
  }

  private void startSection(String line)
  {
    // Drops the first and last characters on the assumption that the line ends with ']', so "[
    // Main ]" gives "Main" after trimming.
    String name = line.substring(1, line.length() - 1);
    name = name.trim();
    section = new IniSection(name);
    section.setVerbose(verbose);
    inSection = true;
  }

  private void endSection()
  {
    inSection = false;
    IniSection s = section;
    boolean keep = true;
    if (filter != null) 
    {
      // A rejected section is discarded along with all its entries.
      keep = filter.accept(s);
    }
    if (keep)
    {
    	sections.addSection(s);
    } 
    section = null;
  }

  private void parseEntry( String entry )
  {
    String name;
    String value;
    int index;

    // Splits at the first '=', so "k=a=b" gives name "k" and value "a=b"; neither part is trimmed.
    index = entry.indexOf('=');
    if (index >= 0)
    {
		name = entry.substring(0, index);
		value = entry.substring(index + 1);

		// Only a value that both starts and ends with a quote is unwrapped: "\"abc\"" becomes abc,
		// while a lone '"' is kept as is.
		if (value.length() >= 2 && value.charAt(0) == '"'
			&& value.charAt( value.length()-1 ) == '"' )
		{
			value = value.substring( 1, value.length()-1 );
		}

		section.addEntry(name, value );		
    }
    else
    {
    	// Lines without '=' are dropped and only reported in verbose mode.
    	debugLog("Unknown syntax: " + entry);
    }
  }

  private final void debugLog(String msg) 
  {
    if (verbose)
    {
        System.out.println( msg );
    }
  }
}
