package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <p>Allows us to have a case sensitive and non destructive properties file
 * used for configuration</p>
 *
 */
public class ConfigProperties extends Properties{

	// Change this if you want to write strings to a different encoding
  	public String encoding = "UTF-8";

  	public StringBuffer header;

    // Encoded crypto settings

    private String keyMaterial  = "JJEEMU2EHBJSUOJSJQVEISR`JM";
    private String ivMaterial   = "E3ZDEKRIOZ^CQNCEKNOHYZDTNM";
    private String algorithmName = "IFCVGL2DIJBS_UCLINJTKUDBMRSGS\\TH";

/**
 * Default Constructor
 */
    public ConfigProperties() {
    }

/**
 * Overridden constructor, used in order for the user to
 * specify the encoding of their config file.
 *
 * @param inEncoding The config file encoding
 */
	public ConfigProperties(String inEncoding) {
		super();
		encoding = inEncoding;
	}


/**
 * <p>Load a configuration file into the Properties object.
 * <p>Note: that encrypted setting are indicated by
 * the setting key name ending with <b>":ENC"</b>
 * @param inStream The input stream to read, such as an opened file stream
 * @throws IOException Thrown if there is a problem reading the stream
 *
 */
  public synchronized void load(InputStream inStream) throws IOException
  {
      BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream, encoding));
      String key, value = null;
      int equal, inHeader = 1;
	  byte[] ivb = TextCodec.decodeText(ivMaterial).getBytes();
	  byte[] keyb = TextCodec.decodeText(keyMaterial).getBytes();
	  String algb = TextCodec.decodeText(algorithmName);

	  String linesep = System.getProperty("line.separator");
      while (true) {
		key = inReader.readLine();
		if ( key == null) {
			break;
		} else if(key.startsWith("#") || key.startsWith(";")){
			// comments before the first setting form the header
			if( inHeader == 1){
				if( header == null)
					header = new StringBuffer();
				header.append(key + linesep);
			}
		} else if ( (equal = key.indexOf('=') ) != -1) {
			value = key.substring(equal + 1);
			key = key.substring(0, equal);
            key = key.trim();
            value = value.trim();
            if ( key.endsWith(":ENC")) {
				value = ConfigCrypto.decrypt(value, ivb, keyb, algb);
				if ( value == null ) {
                    Logger.printToConsole( "There was a problem decrypting the setting: " + key );
                    continue;
                }
            }
            if ((key.length() == 0))
                continue;
            inHeader = 0;
            put(key, value);
        }
    }
    inReader.close();
  }

/**
 * <p>Save the file out to an open file stream
 * <p>Note: that encrypted setting are indicated by
 * the setting key name ending with <b>":ENC"</b>
 * @param outStream OutputStream to write to
 * @param header String containing header to write out
 * @throws IOException Thrown if there is a problem writting out.
 */
  public synchronized void saveConfig(OutputStream outStream, String header)
                              throws IOException
  {
    Enumeration list = propertyNames();
    int numItems = size();

    String properties [] = new String[numItems];
    String pName = null;
    String pValue = null;
    int index = 0;

    PrintWriter printWriter;
	byte[] ivb = TextCodec.decodeText(ivMaterial).getBytes();
	byte[] keyb = TextCodec.decodeText(keyMaterial).getBytes();
	String algb = TextCodec.decodeText(algorithmName);

    while (list.hasMoreElements() && index <= numItems) {
      pName = (String) list.nextElement();
      pValue = getProperty(pName);
      if ( pName.endsWith(":ENC")) {
		pValue = ConfigCrypto.encrypt(pValue, ivb, keyb, algb);
	  }
      properties[index] = pName + "=" + pValue;
      index++;
    }

    // sort the settings
    String temp = null;
    int a = 0;
    for (int j = 0; j < properties.length; j++) {
      a = j;
      for (int k = j + 1; k < properties.length; k++) {
        if (properties[k].compareTo(properties[a]) < 0) {
          a = k;
        }
      }
      temp = properties[a];
      properties[a] = properties[j];
      properties[j] = temp;
    }

    printWriter = new PrintWriter(new OutputStreamWriter(outStream, encoding));
    if ( header != null )
		printWriter.println( header );
	else if( this.header != null)
		printWriter.println( this.header );
	else
		printWriter.println("# LiveUpdate.conf");
    for (int i = 0; i < properties.length; i++) {
      printWriter.println( properties[i] );
    }
    printWriter.flush();
    printWriter.close();
  }

}
