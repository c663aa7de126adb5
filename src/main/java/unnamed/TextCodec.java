/*
 * Decodes text stored as 5-bit characters: decodeText maps each character to its offset from 'A',
 * packs these 5-bit values end to end into bytes with BitBuffer, and returns the bytes up to the
 * first zero as characters. restoreBrackets runs first, turning '2' and '3' into '[' and ']',
 * which gives the values 26 and 28. decodeFile applies decodeText to each line and keeps '='
 * separators and section brackets as they are.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Default text encoding
 */
public class TextCodec {

    /**
     * Decodes a string in which each character holds a 5 bit value
     * offset from 'A'.
     */
    public static String decodeText(String str) {
        str = restoreBrackets(str);
        // Sized to the input length, more than the 5/8 of it that is filled, so the trailing bytes
        // stay zero and end the string.
        BitBuffer bfast = new BitBuffer(str.length());
        int i;

        for(i = 0; i < str.length(); i++) {
            // Only the low 5 bits are written, most significant first; for example, 'C' gives 2,
            // written as 00010.
            bfast.writeBits(5, str.charAt(i) - 65);
        }

        return bfast.toString();
    }

    /**
     * Maps '2' to '[' and '3' to ']'.
     */
    private static String restoreBrackets(String IStr) {
        char Ichar;
        StringBuffer buf = new StringBuffer(IStr.length());

        for (int i = 0 ; i < IStr.length() ; i++)
        {
            Ichar = IStr.charAt(i);
            switch (Ichar)
            {
                case '2' :
                    buf.append('[');
                    break;
                case '3' :
                    buf.append(']');
                    break;
                default :
                    buf.append(Ichar);
                    break;
            }
        }

        return buf.toString();
    }

    /**
     * Decode the entire file in memory
     * Exceptions are logged and the text decoded so far is returned.
     */
    public static String decodeFile(File f, String encoding) {
        StringBuffer strBuf = new StringBuffer();
        BufferedReader br = null;

        try{
            // A missing path or a directory yields an empty string.
            if(f.isFile()){
                br = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding));
                String line = null;
                while((line = br.readLine()) != null){
                    //decode settings, section headers and other lines
					int equal = line.indexOf("=");
					// Splits on the first '=', so any later '=' is decoded as part of the value.
					if(equal != -1) {
						String setting = line.substring(0, equal);
						String value = line.substring(equal + 1);
						strBuf.append(TextCodec.decodeText(setting));
						strBuf.append('=');
						strBuf.append(TextCodec.decodeText(value));
					} else if (line.length() > 2 && line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
						// Only lines longer than two characters that start with '[' and end with
						// ']' count as section headers; the brackets are kept and the inside is
						// decoded.
						strBuf.append('[');
						strBuf.append(TextCodec.decodeText(line.substring(1, line.length() - 1)));
						strBuf.append(']');
					} else {
                    	strBuf.append(TextCodec.decodeText(line));
					}
                    // Each line ends with the platform line separator, whatever the file used.
                    strBuf.append(System.getProperty("line.separator"));
                }
            }
		} catch (Exception e) {
          Logger.logException( e );
        } finally {
          try { if (br != null) br.close(); } catch (Exception e) { }
        }
        return strBuf.toString();
    }
}
