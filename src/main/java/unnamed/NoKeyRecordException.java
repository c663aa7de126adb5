package unnamed;

/**
 * No key record can be produced by a KeyRecordSource.
 */
public class NoKeyRecordException extends Exception
{
}
