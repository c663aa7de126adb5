package unnamed;

/**
 * The session that action items run for (implemented by LiveUpdate2).
 */
public interface LiveUpdateHandler
{
}
