package unnamed;

/**
 * A LiveUpdate session (implemented by LiveUpdate2).
 */
public interface LiveUpdateTask
{
}
