package unnamed;

import java.io.PrintWriter;

public class Utils
{
	
	/**
	 * @param object
	 * @return the printed stack trace of the throwable
	 */
	public static String getStackTraceString(Throwable object)
	{
		// A PrintWriter over a plain Writer adds no buffer, so the trace is already in cw without
		// a flush.
		StackTraceWriter cw = new StackTraceWriter();
		PrintWriter pw = new PrintWriter(cw);
		object.printStackTrace(pw);
		return cw.toString();
	}

	/**
	 * @param x
	 * @param y
	 * @param size
	 * @return 0 if the first size bytes are equal, else -1 or 1 by the first differing byte
	 */
	public static int compareBytes(byte[] x, byte[] y, int size)
	{
		// Both arrays need at least size bytes. Bytes compare signed, so (byte)0x80 sorts below
		// 0x7F.
		for(int i = 0; i < size; ++i) 
			if(x[i] != y[i])
				return (x[i] < y[i] ? ( -1 ) : ( 1 ));
		return 0;
	}

	/**
	 * @param pbstrBin
	 * @return the bytes as a lower case hex string
	 */
	public static String bytesToHex(byte[] pbstrBin)
	{
		Byte objByte = null;
		int iHiDigit = 0;
		int iLoDigit = 0;
		int iAcc     = 0;
		StringBuffer buf = new StringBuffer(pbstrBin.length * 2);

		for(iAcc = 0; iAcc < pbstrBin.length; iAcc += 1)
		{
			objByte = new Byte(pbstrBin[iAcc]);

			// The mask drops sign extension; 0xAB gives digits 10 and 11, "ab", and 0x05 gives
			// "05".
			iHiDigit = (objByte.intValue() & 0x00F0) >> 4; 
			iLoDigit = (objByte.intValue() & 0x000F);

			buf.append(Integer.toString(iHiDigit, 16));
			buf.append(Integer.toString(iLoDigit, 16));
		}

		return buf.toString();
	}

	/**
	 * @param strHex
	 * @param pbstrBin
	 * @return the number of bytes written
	 * @throws HexConversionException
	 */
	public static int hexToBytes(String strHex, byte[] pbstrBin) throws HexConversionException
	{
		String thisMethodName = "GfsUtil::ConvertHexStringToBin(String,byte[])";
		
		// Both checks run before any write, so a rejected call leaves pbstrBin unchanged.
		if (pbstrBin.length < (strHex.length() / 2))
		{
			throw new HexConversionException(thisMethodName +
											": iBinSize must be <= strHex.length() / 2");
		}
		
		if (strHex.length() % 2 != 0)
		{
			throw new HexConversionException(thisMethodName +
											": strHex.length() must be even.");
		}
		
		String strTmpHex = "";
		int iAcc = 0;
		int iCount = 0;

		while (iCount < strHex.length())
		{
			strTmpHex = strHex.substring(iCount, iCount+2);
			iCount += 2;
			
			// Values 0..255 wrap to signed bytes: "ff" stores -1. A non-hex pair throws
			// NumberFormatException.
			pbstrBin[iAcc] = Integer.valueOf(strTmpHex, 16).byteValue();
			iAcc += 1;
		}

		// Always strHex.length() / 2; an empty string returns 0.
		return iAcc;
	}

	/**
	 * On OS/390 removes the '\u00e0' characters from the values of type 4864 in the name.
	 *
	 * @param inDName
	 * @throws NameUnmangleException
	 */
	public static void fixMangledNames(X500Name inDName) throws NameUnmangleException
		{
			final String thisMethodName = "GfsUtil::fixMangledNames(X500Name)";
			try
			{
				final String platformName = System.getProperty("os.name");
				// On any other platform the name is left unchanged.
				if(platformName == null)
					return;
				else if(!platformName.startsWith("OS/390"))
					return;

				for(int i = 0; i < inDName.size(); i++)
				{
					RelativeDistinguishedName rdName = inDName.getRdn(i);
					for(int k = 0; k < rdName.size(); k++)
					{
						AttributeTypeAndValue atav = rdName.getAttribute(k);
						if(atav == null || atav.getValueType() != 4864)
							continue;
						byte rawUnmangledName[] = atav.getValue().getBytes("ISO-8859-1");
						String unmangledName = new String(rawUnmangledName, 0, rawUnmangledName.length, "ISO-8859-1");
						for(int j = 0; j < unmangledName.length(); j++)
						{
							char checkAgainst = unmangledName.charAt(j);
							if(checkAgainst != '\340')
								continue;
							if(j + 1 == unmangledName.length())
								unmangledName = unmangledName.substring(0, j);
							else
							if(j == 0)
								unmangledName = unmangledName.substring(1, unmangledName.length());
							else
								unmangledName = unmangledName.substring(0, j) + unmangledName.substring(j + 1, unmangledName.length());
						}

						atav.setValue(unmangledName);
					}

				}

			}
			catch(Exception e)
			{
				// Any failure is rethrown with the original trace text in its message.
				throw new NameUnmangleException(thisMethodName, "An error occured while unmangling the DN", getStackTraceString(e));
			}
		}

}
