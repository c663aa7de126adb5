package unnamed;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes of an update package's jars. Classes are looked up in the parent first, so
 * the package's classes share com.lanretro.liveupdate.PackageInstaller and its friends with the
 * session.
 */
public class JarClassLoader extends URLClassLoader
{
	public JarClassLoader()
	{
		super(new URL[0], JarClassLoader.class.getClassLoader());
	}


	public void addPath(String path) throws MalformedURLException
	{
		addURL(new File(path).toURI().toURL());
	}


	@Override
	public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		return super.loadClass(name, resolve);
	}
}
