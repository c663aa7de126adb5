package unnamed;

import java.io.Writer;

/**
 * Collects everything written in memory so a stack trace can be returned as a String; flush and
 * close do nothing.
 */
public class StackTraceWriter extends Writer {

	/**
	 * The buffer of characters that this writer has.
	 */
	public StringBuffer buffer;

	/**
	 * The constructor.
	 */
	public StackTraceWriter() {
		super();
		buffer = new StringBuffer();
	}

	/**
	 * @param cbuf
	 *            Buffer to copy from
	 * @param off
	 *            Offset position to start at
	 * @param len
	 *            Length of characters to copy over
	 */
	public void write(char[] cbuf, int off, int len) {
		buffer.append(cbuf, off, len);
		return;
	}

	/** Nothing to flush here */
	public void flush() {
		return;
	}

	/** Nothing to close here */
	public void close() {
		return;
	}

	/** Simply returns the string contents of the buffer. */
	public String toString() {
		return buffer.toString();
	}

}
