/*
 * Tests the director end to end in two ways. The first goes through the run.sh launcher and
 * compares its trimmed output. The second starts an embedded Equinox framework and installs a unit
 * from the test repository into the framework's own profile.
 */
package com.ti.ccstudio.app.center.p2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class ApplicationTest {

	private static final String REPO = new File("target/test-classes/repo").toURI().toString();

	// Returns once the process has ended by itself.
	private static String run(String... command) throws Exception {
		// Only standard output is read, so text the process prints to stderr is not part of the
		// compared string.
		return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes()).trim();
	}

	@Test
	public void resolvesHighestVersionMatchingId() throws Exception {
		// The repository list includes one that cannot be reached, and it must not change the
		// output.
		assertEquals("com.example.b", run("./run.sh", "-IU", "com\\.example\\..*", "-repos", REPO + ", file:/missing"));
		assertEquals("none.*", run("./run.sh", "-iu", "none.*", "-repos", REPO));
		assertEquals("Invalid argument count.", run("./run.sh", "-iu"));
	}

	@Test
	public void installsIntoRunningProfile() throws Exception {
		// A new profile; run.sh writes the configuration.
		run("rm", "-rf", "target/p2");
		run("./run.sh", "-iu");
		Bundle bundle = Arrays.stream(EclipseStarter.startup(new String[] {"-configuration", "target/configuration"}, null).getBundles()).filter(b -> "com.ti.ccstudio.app.center.p2".equals(b.getSymbolicName())).findFirst().get();
		try {
			// Classes are loaded through the bundle so that the monitor and method parameter types
			// match the framework's own, not copies on the test classpath.
			Class<?> delegate = bundle.loadClass("com.ti.ccstudio.app.center.p2.DirectorApplicationDelegate");
			Class<?> monitorType = bundle.loadClass("org.eclipse.core.runtime.IProgressMonitor");
			Object monitor = bundle.loadClass("org.eclipse.core.runtime.NullProgressMonitor").getConstructor().newInstance();
			Object job = delegate.getMethod("install2", String.class, String.class, monitorType).invoke(null, REPO, "com.example.b", monitor);
			job.getClass().getMethod("runModal", monitorType).invoke(job, monitor);
			assertTrue(Arrays.toString((Object[]) delegate.getMethod("listInstalledRootIUs").invoke(null)).contains("com.example.b 2.0.0"));
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
