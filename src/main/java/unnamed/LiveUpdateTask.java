package unnamed;

/**
 * A LiveUpdate session (implemented by LiveUpdateSession).
 */
public interface LiveUpdateTask
{
}
