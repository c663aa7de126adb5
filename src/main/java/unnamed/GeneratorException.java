/*
 * Exception type for generator failures, created empty or with a message.
 */
package unnamed;

/**
 * <p>Exceptions for Generators</p>
 */
public class GeneratorException extends CryptoException{
    public GeneratorException(){}
    public GeneratorException(String value){super(value);}
}
