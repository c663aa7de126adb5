/*
 * Marks the factories of the events LiveUpdate reports to the management agent.
 */
package unnamed;

public interface JluSesEvents {}
