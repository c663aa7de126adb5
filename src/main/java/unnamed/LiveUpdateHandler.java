package unnamed;

/**
 * The session that action items run for (implemented by LiveUpdateSession).
 */
public interface LiveUpdateHandler
{
}
