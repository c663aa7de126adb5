package com.lanretro.junit.extensions;

import junit.extensions.ConfigurableTestCase;

/**
 * Base of the project's JUnit 3 tests.
 */
public abstract class SymcTestCase extends ConfigurableTestCase
{
	public SymcTestCase(String name)
	{
		super(name);
	}
}
