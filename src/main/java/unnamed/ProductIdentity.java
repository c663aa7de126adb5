package unnamed;

import com.lanretro.liveupdate.Logger;

import java.util.Properties;

/**
 * Class describing product which is being updated.
 */
public class ProductIdentity
{
    private Properties properties = new Properties();
    
    /**
     * Standard constructor which takes the following keyword value pairs:
     * ProductName, Language, Version, TypeName, SequenceNumber.
     * TypeName is not stored if null.
     */
    public ProductIdentity(String productName, 
        String language, 
        String version, 
        String typeName,
        long sequenceNumber)
    {
        // Properties rejects null values, so productName, language and version must be non-null.
        // Only typeName is guarded.
        properties.put("ProductName", productName);
        properties.put("Language", language);
        properties.put("Version", version);
        if( null != typeName )
        {
            properties.put("TypeName", typeName);
        }
        // Stored as text and parsed back in getSequenceNumber. A value set here always parses.
        properties.put( "SequenceNumber", String.valueOf(sequenceNumber) );
    }

    /**
     * Get the name of the product.
     */
    public final String getProductName()
    {
        return properties.getProperty("ProductName");
    }

    /**
     * Get the language of the product.
     */
    public final String getLanguage()
    {
        return properties.getProperty("Language");
    }

    /**
     * Get the version of the product.
     */
    public final String getVersion()
    {
        return properties.getProperty("Version");
    }

    /**
     * Get the type name of the product.
     */
    public final String getTypeName()
    {
        // Returns null when no type name was given to the constructor.
        return properties.getProperty("TypeName");
    }
    
    /**
     * Get the sequence number of the product.
     * Returns 0 if unknown.
     */
    public final long getSequenceNumber()
    {
        // Returns 0 when the value is absent or fails to parse. A parse failure is logged, not
        // thrown.
        long seq = 0;
        String seqStr = properties.getProperty("SequenceNumber");
        if( null != seqStr )
        {
            try
            {
                seq = Long.parseLong( seqStr );
            }
            catch( NumberFormatException nfe )
            {
                Logger.logException( nfe );
            }
        }
        return seq;
    }

}
