package unnamed;

import java.security.GeneralSecurityException;

/**
 * The symmetric-cipher factory (code 0). The element says which part of a
 * "Cipher[-n]/Mode[-n]/Padding" name structure[element] is, and the numbers after its dashes
 * go to the object made; a name or number the part does not accept returns null. The block
 * cipher is RC6Cipher for "RC6" names and else one of the Java runtime's.
 */
public class GeneralFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        String part = structure[element];

        try
        {
            switch (element)
            {
                // Element 0 names the block cipher, 1 the mode and 2 the padding.
                case 0:
                    if (part.startsWith("RC6", 0))
                    {
                        RC6Cipher cipher = new RC6Cipher();
                        cipher.setRounds(TokenUtil.parseDashedNumbers(part));
                        return cipher;
                    }
                    // Other block ciphers come from the Java runtime, when it has one by that name.
                    return new JavaBlockCipher(part);
                case 1:
                    BaseCipherEngine mode = null;
                    if (part.startsWith("CBC", 0))
                    {
                        mode = new CbcMode();
                    }
                    else if (part.startsWith("CFB", 0))
                    {
                        mode = new CfbMode();
                    }
                    else if (part.startsWith("ECB", 0))
                    {
                        mode = new EcbMode();
                    }
                    if (mode != null)
                    {
                        mode.setParameters(TokenUtil.parseDashedNumbers(part));
                        return mode;
                    }
                    break;
                case 2:
                    Padding padding = null;
                    if (part.startsWith("PKCS5", 0))
                    {
                        padding = new Pkcs5Padding();
                    }
                    else if (part.startsWith("NoPad", 0))
                    {
                        padding = new NoPadding();
                    }
                    if (padding != null)
                    {
                        padding.setParameters(TokenUtil.parseDashedNumbers(part));
                        return padding;
                    }
                    break;
            }
        }
        catch (InvalidParameterException e)
        {
        }
        catch (BadParameterException e)
        {
        }
        catch (NumberFormatException e)
        {
        }
        catch (GeneralSecurityException e)
        {
        }
        return null;
    }
}
