package stubs;

import java.io.File;

/**
 * Starts and stops the stand-in hosts for a test class, through start-hosts and stop-hosts.
 */
public class Hosts {

	/** Where the ptys tap and modem are made */
	public static final String DIR = new File("target/hosts").getAbsolutePath();

	public static void start() throws Exception {
		if (run("start-hosts") != 0)
			throw new IllegalStateException("the stand-in hosts did not start, see " + DIR);
	}

	public static void stop() throws Exception {
		run("stop-hosts");
	}

	private static int run(String script) throws Exception {
		return new ProcessBuilder(new File("../stubs/" + script).getPath(), DIR).inheritIO().start().waitFor();
	}

}
