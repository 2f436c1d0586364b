package stubs;

import java.io.File;

import org.junit.rules.ExternalResource;

/**
 * A test class's stand-in hosts, started before it and stopped after it through start-hosts and
 * stop-hosts: {@code @ClassRule public static Hosts hosts = new Hosts();}
 */
public class Hosts extends ExternalResource {

	/** Where the ptys tap and modem are made */
	public static final String DIR = new File("target/hosts").getAbsolutePath();

	protected void before() throws Exception {
		if (run("start-hosts") != 0)
			throw new IllegalStateException("the stand-in hosts did not start, see " + DIR);
	}

	protected void after() {
		try {
			run("stop-hosts");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int run(String script) throws Exception {
		return new ProcessBuilder(new File("../stubs/" + script).getPath(), DIR).inheritIO().start().waitFor();
	}

}
