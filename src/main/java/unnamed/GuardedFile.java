/*
 * Pairs a file path with a SHA-1 digest that computeSha1 computes only while unset. clear empties
 * both.
 */
package unnamed;

public class GuardedFile
{
	public Sha1Digest sha1 = new Sha1Digest();
	public String path;

	public GuardedFile()
	{
	}

	public GuardedFile(String path)
	{
		this.path = path;
	}

	public String getFileName()
	{
		// A backslash takes precedence: "a\b/c" yields "b/c", and a path without separators is
		// returned whole.
		int p = this.path.lastIndexOf('\\');
		if (p == -1) {
			p = this.path.lastIndexOf('/');
		}

		if (p == -1) {
			return this.path;
		}

		return this.path.substring(p + 1);
	}

	public void computeSha1()
		throws FileReadException, NameUnmangleException
	{
		if (!this.sha1.isSet()) {
			this.sha1.computeFromFile(this.path);
		}
	}

	public Sha1Digest getSha1()
	{
		return this.sha1;
	}

	public void clear()
	{
		this.sha1.reset();
		this.path = "";
	}
}
