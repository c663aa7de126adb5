package com.lanretro.management.agentcmd;

import com.clarkware.junitperf.LoadTest;
import com.clarkware.junitperf.RandomTimer;
import com.lanretro.junit.extensions.SymcTestCase;

import junit.extensions.ConfigurableTestCase;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 suite whose live and stress sections are switched on by a system property and by
 * configured counts.
 */
public class UTA_AgentCmdLiveTest extends SymcTestCase
{

	private static int m_stressThreads;
	private static int m_stressIterations;
	private static boolean m_doLiveTests;

	public void setUpOnce() throws Exception
	{
	}

	@Override
	public void setUp()
	{
	}

	@Override
	public void tearDown()
	{
	}

	public void tearDownOnce()
	{
	}
	
	public UTA_AgentCmdLiveTest(String testname)
	{
		super(testname);

	}

	public static void main(String[] argv)
	{
		TestRunner.run(suite());
	}

	/**
	 * setUpOnce is added first and tearDownOnce last, so they run once around the whole suite
	 * rather than around each test.
	 */
	public static Test suite()
	{
		TestSuite suite = new TestSuite();

		// JUnit changes the behavior of fixture methods. By making setUpOnce
		// a test case, it becomes a fixture method again.
		suite.addTest(new UTA_AgentCmdLiveTest("setUpOnce"));

		// +++ live tests
		if ((System.getProperty("com.lanretro.uta.dolivetests") != null))
		{
			// Runs only when the property com.lanretro.uta.dolivetests is set, whatever its value.
			// The Class object is looked up once and cached.
			suite.addTestSuite(uTAAgentCmdLiveTestClass != null ? uTAAgentCmdLiveTestClass : (uTAAgentCmdLiveTestClass = classForName("com.lanretro.management.agentcmd.UTA_AgentCmdLiveTest")));
		}
		else
		{
			System.out.println("Warning: AgentCmd live unit tests not being done");
		}
		// --- live tests

		// +++ stress tests
		ConfigurableTestCase utaLiveTestCase 	= new UTA_AgentCmdLiveTest("");
		// Both values come from the test configuration; the stress tests are added only when both
		// are positive.
		m_stressThreads							= utaLiveTestCase.getInteger("stress.threads");
		m_stressIterations						= utaLiveTestCase.getInteger("stress.iterations");

		if (((m_stressThreads > 0) && (m_stressIterations > 0)))
		{
			// Used only by the RandomTimer of the multithreaded load test; the single-thread run
			// has no timer.
			int maxTime 							= 200;
			double maxAverageLatency 				= 190.0;

			TestSuite singleTestCase = new TestSuite();
			singleTestCase.addTest(new UTA_AgentCmdLiveTest("stressTestMyMethod"));
			// One thread that repeats the test m_stressIterations times.
			suite.addTest(new LoadTest(singleTestCase, 1, m_stressIterations));

			RandomTimer timer 		= new RandomTimer(maxTime, maxAverageLatency);
			TestSuite multithreaded = new TestSuite();
			multithreaded.addTest(new UTA_AgentCmdLiveTest("mtStressTestMyMethod"));
			suite.addTest(new LoadTest(multithreaded, m_stressThreads, m_stressIterations, timer));
		}
		// --- stress tests

		// This is really a tear down fixture so it is implemented as a test case.
		suite.addTest(new UTA_AgentCmdLiveTest("tearDownOnce"));

		return suite;
	}

	public void stressTestConstructors() throws Exception
	{
	}

	public void stressTestMyMethod() throws Exception
	{
	}

	public void mtStressTestMyMethod() throws Exception
	{
	}

	private static Class uTAAgentCmdLiveTestClass = null;

	/**
	 * Converts the checked ClassNotFoundException into an unchecked error so it can be used inside
	 * expressions.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}	/* UTA_AgentCmdLiveTest.java */
