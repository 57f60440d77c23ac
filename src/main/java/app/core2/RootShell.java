package app.core2;

import java.io.DataOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Runs shell commands as root through "su" (device profiles use it to change system files and
 * USB modes). Menu commands 222 and 223 turn its use off and on.
 */
public class RootShell
{
	private static RootShell instance = null;

	public boolean enabled = true;

	public static synchronized RootShell getInstance()
	{
		if (instance == null) instance = new RootShell();
		return instance;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** True while turned on and an su binary is installed. */
	public boolean isAvailable()
	{
		if (!enabled) return false;
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su" };
		for (String p : paths)
			if (new File(p).exists()) return true;
		return false;
	}

	public boolean run(String[] commands, boolean wait)
	{
		return execute(commands, wait, -1);
	}

	/**
	 * Writes the commands to a root shell. With wait, waits for it to end (timeout in ms, -1 for no
	 * limit) and returns whether it exited with 0; without, returns once the commands are written.
	 */
	public boolean execute(String[] commands, boolean wait, int timeout)
	{
		if (!enabled) return false;
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream out = new DataOutputStream(process.getOutputStream());
			out.writeBytes("exec >/dev/null 2>&1\n"); // nothing reads the output, so a full pipe would stop the shell
			for (String command : commands)
				out.writeBytes(command + "\n");
			out.writeBytes("exit\n");
			out.flush();
			if (!wait) return true;
			if (timeout < 0) return process.waitFor() == 0;
			if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				process.destroy();
				return false;
			}
			return process.exitValue() == 0;
		}
		catch (Exception e) {
			return false;
		}
	}
}
