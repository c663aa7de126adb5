package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import junit.framework.Assert;

/**
 * Builds update-package contents at test time: a jar holding a PackageInstaller compiled from
 * source against the session's classes, and zips of files; runs a session in a JVM of its own.
 */
public class TestPackages
{
	/**
	 * Compiles the class className (no package) from source and writes it to jar with a
	 * Main-Class manifest naming it.
	 */
	public static File installerJar(File jar, String className, String source) throws IOException
	{
		File work = Files.createTempDirectory("pkgsrc").toFile();
		try
		{
			File src = new File(work, className + ".java");
			Files.write(src.toPath(), source.getBytes(StandardCharsets.UTF_8));
			JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
			int rc = javac.run(null, null, null, "-nowarn", "-cp", new File("target/classes").getAbsolutePath(),
					"-d", work.getPath(), src.getPath());
			if (rc != 0)
				throw new IOException("compiling " + className + " failed");
			Manifest mf = new Manifest();
			mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			mf.getMainAttributes().put(Attributes.Name.MAIN_CLASS, className);
			JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf);
			File[] classes = work.listFiles();
			for (int i = 0; i < classes.length; i++)
			{
				if (!classes[i].getName().endsWith(".class"))
					continue;
				out.putNextEntry(new JarEntry(classes[i].getName()));
				out.write(Files.readAllBytes(classes[i].toPath()));
				out.closeEntry();
			}
			out.close();
			return jar;
		} finally
		{
			delete(work);
		}
	}


	/**
	 * Writes the files into a zip, each under its own name.
	 */
	public static File zip(File zip, File[] files) throws IOException
	{
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		byte[] buf = new byte[8192];
		for (int i = 0; i < files.length; i++)
		{
			out.putNextEntry(new ZipEntry(files[i].getName()));
			InputStream in = new FileInputStream(files[i]);
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			out.closeEntry();
		}
		out.close();
		return zip;
	}


	public static File write(File f, String text) throws IOException
	{
		OutputStream out = new FileOutputStream(f);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return f;
	}


	public static void delete(File f)
	{
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++)
			delete(list[i]);
		f.delete();
	}


	/**
	 * Runs LiveUpdate with args in a JVM of its own and returns its exit code; its console output
	 * is appended to output.
	 */
	public static int runLiveUpdate(String[] args, StringBuilder output) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), "com.lanretro.liveupdate.LiveUpdate"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.getInputStream().transferTo(out);
		if (!p.waitFor(120, TimeUnit.SECONDS))
		{
			p.destroyForcibly();
			Assert.fail("session did not end: " + out);
		}
		output.append(out.toString("UTF-8"));
		return p.exitValue();
	}
}
