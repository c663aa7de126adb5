/*
 * Writes timestamped log lines to one shared log file, echoes them to standard output when
 * verbose, and keeps a second, machine-parsable record that is appended to the file on close. All
 * state is static and shared; instances only add a per-instance prefix. Lines logged before
 * initialize are held in memory and written once the file opens, and constructing a Logger before
 * initialize throws. truncateLog trims the file from the front to a size limit.
 */
package com.lanretro.liveupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import unnamed.MessageResources;

public class Logger
{
	/**
	 * Set once by initialize, even when opening the file then fails; nothing shown resets it.
	 */
	private static boolean initialized = false;
	private static boolean verbose;
	private static Logger instance = null;
	private String prefix;
	private StringBuffer prefixBuffer = new StringBuffer(64);
	private static DateFormat dateFormat = null;
	private static File logFile = null;
	private static PrintWriter writer = null;
	private static MessageResources messageSource = null;
	private static String lineSeparator = System
			.getProperty("line.separator");
	private static String encoding = "UTF-8";
	/**
	 * Record built by logFormatted and logException; written to the file only by close.
	 */
	private static StringBuffer logBuffer = new StringBuffer(1000);
	/**
	 * Timestamped lines logged before initialize, copied into the writer once initialize opens the
	 * file.
	 */
	private static StringBuffer pendingBuffer = new StringBuffer(1000);


	/**
	 * Throws IllegalArgumentException until initialize has run, so static setup must come first.
	 */
	public Logger()
	{
		if (!initialized)
			throw new IllegalArgumentException("Logger not initialized");
	}


	public Logger(String prefix)
	{
		if (!initialized)
			throw new IllegalArgumentException("Logger not initialized");

		this.prefix = prefix;
	}


	public static void setVerbose(boolean verbose)
	{
		Logger.verbose = verbose;
	}


	/**
	 * Initialize the log file.
	 * 
	 * @param log_file_name
	 *            Name of the log file to use
	 */
	public static void initialize(String log_file_name, String enc, boolean vb)
	{
		// only initialize if not initialized first
		if (initialized)
		{
			printToConsole("Logger already initialized");
			return;
		}
		// Printed under the verbose setting from before this call, because vb is only stored
		// below.
		printToConsole("Initializing the log file...");
		// Marked initialized before the file is opened, so after a null name or an open failure
		// later lines are dropped instead of going to pendingBuffer.
		initialized = true;
		instance = new Logger();
		verbose = vb;
		encoding = enc;

		try
		{
			// A null name leaves logging console-only, and the pending lines are never written.
			if (log_file_name == null)
				return;
			logFile = new File(log_file_name);
			String parent = logFile.getParent();
			String canonicalPath = logFile.getCanonicalPath();
			boolean append = false;
			// if there is a parent create folder
			if (parent != null)
			{
				File f = new File(parent);
				if (!f.isDirectory())
				{
					printToConsole("Log folder " + f.toString()
							+ " was not found, creating...");
					// If the folders cannot be made, opening the stream below throws and is
					// caught.
					f.mkdirs();
				}
			}
			if (logFile.exists())
			{
				if (!logFile.isFile())
				{
					printToConsole("Log file \"" + canonicalPath
							+ "\" is not a normal file");
					printToConsole("Unable to initialize logging");
					return;
				}
				if (!logFile.canWrite())
					printToConsole("Log file \"" + canonicalPath
							+ "\" may not be writable");
				// An existing regular file is appended to; otherwise a new file is created.
				append = true;
			}

			writer = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(canonicalPath, append), encoding));
			if (pendingBuffer.length() > 0)
				writer.print(pendingBuffer.toString());
		} catch (Exception e)
		{
			printToConsole("Unable to initialize logging");
			return;
		}

	}


	/**
	 * Keeps only the tail of the log, sized in whole kilobytes: a 1,536,500-byte file counts as
	 * 1500 KB, so with a limit of 1000 the first 512,000 bytes are skipped and 1,024,500 kept.
	 */
	public static void truncateLog(int maxKBytes, File tmpDir)
	{
		if (!initialized)
			return;
		File tmpFile;
		long kbOffset;
		FileInputStream is;
		FileOutputStream os;
		byte buffer[] = new byte[65535];
		int count = -1;

		// check the size. if the file is larger than n
		// kb. truncate it to n kb.
		try
		{
			if ((logFile != null) && (logFile.isFile()))
			{
				long actualKBytes = logFile.length() / 1024;
				if (actualKBytes > maxKBytes)
				{
					printToConsole("The log file is greater than the allowed size of "
							+ maxKBytes + " kilobytes.");
					printToConsole("Truncating the logfile");
					// close the log file
					writer.flush();
					// The writer must be closed before the file is rewritten; it is reopened at
					// the end.
					writer.close();
					// create temp file
					tmpFile = new File(tmpDir, "tmpjlulog.log");
					// get input stream
					is = new FileInputStream(logFile);
					// get output stream
					os = new FileOutputStream(tmpFile);
					// copy log contents to temp file after truncating
					printToConsole("Truncating log file to " + tmpFile.toString());
					// skip past first (actualKBytes - maxKBytes) kbytes
					is.skip((actualKBytes - maxKBytes) * 1024);
					// read in the rest of the file (copy to temp file)
					while ((count = is.read(buffer)) != -1)
						os.write(buffer, 0, count);
					// close the streams
					os.close();
					// The copy starts at a byte offset, so the kept text may begin partway through
					// a line.
					is.close();
					// use temp file as log file
					printToConsole("Replacing log file with truncated one.");
					is = new FileInputStream(tmpFile);
					os = new FileOutputStream(logFile);
					count = -1;
					// copy the temp file back to the log file
					while ((count = is.read(buffer)) != -1)
						os.write(buffer, 0, count);
					// close the streams
					os.close();
					is.close();
					// reopen the log file
					String canonicalPath;
					boolean append = false;
					canonicalPath = logFile.getCanonicalPath();
					// The file exists after the copy, so the writer reopens in append mode after
					// the kept text.
					if (logFile.isFile())
						append = true;
					writer = new PrintWriter(new OutputStreamWriter(
							new FileOutputStream(canonicalPath, append),
							encoding));
				}
			}
		} catch (Exception e)
		{
			// Any failure is only reported to the console, and only when verbose.
			printExceptionToConsole(e);
		}
	}


	/**
	 * Appends the logFormatted/logException record between two separator lines, then closes the
	 * writer; without a writer the record is dropped.
	 */
	public static void close()
	{
		// close the log writer only if initialized
		if (initialized && instance != null && writer != null)
		{
			writer.println("============================================================");
			writer.print(logBuffer.toString());

			writer
					.println("============================================================");
			writer.flush();
			writer.close();
		}
	}


	/**
	 * Medium date and time style in the default locale; the formatter is built once and reused.
	 */
	public static String getTimestamp()
	{
		if (dateFormat == null)
		{
			dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.MEDIUM);
		}
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}


	public final void println(String s)
	{
		if (null != prefix)
		{
			prefixBuffer.setLength(0);
			prefixBuffer.append(prefix).append(s);
			s = prefixBuffer.toString();
		}
		Logger.logLine(s);
	}


	/**
	 * Treats formatStr as a resource key resolved by formatMessage, then adds the prefix.
	 */
	public final void println(String formatStr, Object[] params)
	{
		String msg = formatMessage(formatStr, params);
		if (null != prefix)
		{
			prefixBuffer.setLength(0);
			msg = prefixBuffer.append(prefix).append(msg).toString();
		}

		Logger.logLine(msg);
	}


	public final void println(Throwable ex)
	{
		prefixBuffer.setLength(0);
		if (null != prefix)
		{
			prefixBuffer.append(prefix);
		}

		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		prefixBuffer.append(sw.toString());
		Logger.logLine(prefixBuffer.toString());
	}


	/**
	 * The file line is the timestamp, a space, then the message; it goes to pendingBuffer before
	 * initialize and straight to the writer, flushed per line, afterwards.
	 */
	public static void logLine(String message)
	{
		printToConsole(message);
		String line = getTimestamp() + " " + message;
		if (initialized)
		{
			if (instance != null && writer != null)
			{
				writer.println(line);
				writer.flush();
			}
		} else
		{
			pendingBuffer.append(line);
			pendingBuffer.append(lineSeparator);
		}
	}


	/**
	 * Logs the formatted message and appends a one-line record to logBuffer of the resource ID and
	 * each parameter's toString, escaped and bracketed; every element of objParams must be
	 * non-null.
	 */
	public static String logFormatted(String resourceID, Object[] objParams)
	{
		// format the message
		String fmtMessage = formatMessage(resourceID, objParams);

		logLine(fmtMessage);

		// copy the parameters into Strings, so that they can be
		// encoded.
		//
		String[] parameters;

		if (objParams == null)
		{
			parameters = new String[1];
		} else
		{
			parameters = new String[1 + objParams.length];
		}

		parameters[0] = resourceID;
		// Index 0 holds resourceID, so parameter i comes from objParams[i - 1].
		for (int i = 1; i < parameters.length; i++)
		{
			parameters[i] = objParams[i - 1].toString();
		}

		// log in a style that is easy to machine-parse.
		// Use /3C for <, /3E for >,
		// and /2F for /
		//
		for (int i = 0; i < parameters.length; i++)
		{
			StringBuffer sb = new StringBuffer(20);
			int len = parameters[i].length();
			for (int j = 0; j < len; j++)
			{
				final char current = parameters[i].charAt(j);
				switch (current)
				{
					case '<' :
						sb.append("/3C");
						break;
					case '>' :
						sb.append("/3E");
						break;
					case '/' :
						sb.append("/2F");
						break;
					default :
						sb.append(current);
						break;
				}
			}
			parameters[i] = sb.toString();
		}

		// put parameters between < >, and format the whole message into one
		// line.
		//
		for (int i = 0; i < parameters.length; i++)
		{
			// With resourceID "msg" and one parameter "x<y", the record is <msg><x/3Cy>.
			logBuffer.append("<" + parameters[i] + ">");
		}
		logBuffer.append(lineSeparator);
		return fmtMessage;
	}


	/**
	 * Also adds the trace, unescaped, to the record written at close.
	 */
	public static void logException(Throwable excep)
	{
		StringWriter sw = new StringWriter();
		excep.printStackTrace(new PrintWriter(sw));
		logLine(sw.toString());
		// log into buffer also
		logBuffer.append(sw + lineSeparator);
	}


	/**
	 * Resolves formatStr through MessageResources and fills placeholders with MessageFormat only
	 * when params is non-null; any exception yields a fixed fallback text instead of propagating.
	 */
	public static String formatMessage(String formatStr, Object[] params)
	{
		String msg;
		try
		{
			if (messageSource == null)
			{
				messageSource = MessageResources.getInstance();
			}
			msg = messageSource.getString(formatStr);
			if (params != null)
			{
				msg = MessageFormat.format(msg, params);
			}
		} catch (Exception e)
		{
			msg = "Construction of line failed.";
		}
		return msg;
	}


	public static void printToConsole(String message)
	{
		if (verbose)
		{
			System.out.println(message);
		}
	}


	public static void printExceptionToConsole(Throwable e)
	{
		if (!verbose)
			return;

		// first create stringwriter and print.
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		printToConsole(sw.toString());
	}
}
