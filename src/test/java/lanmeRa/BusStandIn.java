package lanmeRa;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.fail;

/** Test helper: runs the device stand-in stubs/kbzb_bus.py on loopback and talks to its stdin/stdout. */
public class BusStandIn implements AutoCloseable {
	private final Process process;
	private final PrintWriter stdin;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	private final String address;

	/** mode: --udp or --pty; devs: ADDR:TYPE */
	public BusStandIn(String mode, String... devs) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of("python3",
				Paths.get(System.getProperty("basedir", ".."), "stubs", "kbzb_bus.py").toString(), mode));
		if (mode.equals("--udp"))
			cmd.add("127.0.0.1:0");
		for (String dev : devs) {
			cmd.add("--dev");
			cmd.add(dev);
		}
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		stdin = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = out.readLine()) != null)
					lines.add(line);
			} catch (Exception e) {
				// the stand-in ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		address = awaitLine(mode.substring(2)).split(" ")[1];
	}

	/** The interface configuration that reaches this stand-in */
	public String config() {
		return address.startsWith("/") ? "COM=" + address : "IP=127.0.0.1 PORT=" + address.split(":")[1];
	}

	public String getAddress() {
		return address;
	}

	/** Sends a stdin command and waits for its confirmation */
	public void command(String command) throws Exception {
		stdin.println(command);
		awaitLine("ok " + command);
	}

	/** Waits up to 10 s for a line that starts with prefix */
	public String awaitLine(String prefix) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			String line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (line != null && line.startsWith(prefix))
				return line;
		}
		return fail("the stand-in printed no line '" + prefix + "'");
	}

	/** Waits up to 15 s until the condition holds */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for: " + what);
	}

	/** A fresh database file in the working directory */
	public static void freshDatabase() throws Exception {
		Files.deleteIfExists(Paths.get("kbmonitor.sqlite"));
	}

	@Override
	public void close() {
		process.destroy();
	}
}
