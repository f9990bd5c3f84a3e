// Stand-in for the process helpers of the analyzer's shared library
// (com.ibm.android.analyzer.common.utils.ProcessUtils).
package com.ibm.android.analyzer.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Starts, reads, finds and stops processes.
 */
public final class ProcessUtils {

	/**
	 * A process could not be started or ended badly.
	 */
	public static class ProcessException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * @param message what went wrong
		 */
		public ProcessException(String message) {
			super(message);
		}
	}

	private ProcessUtils() {
	}

	/**
	 * Starts a process in the working directory; its error output is merged into its output.
	 * @param command the program and its arguments
	 * @return the process
	 * @throws IOException if it cannot be started
	 */
	public static Process startProcess(List<String> command) throws IOException {
		return startProcess(command, null);
	}

	/**
	 * Starts a process; its error output is merged into its output.
	 * @param command the program and its arguments
	 * @param dir the working directory, null for this process's
	 * @return the process
	 * @throws IOException if it cannot be started
	 */
	public static Process startProcess(List<String> command, File dir) throws IOException {
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
	}

	/**
	 * Reads a process's output until it exits.
	 * @param process the process
	 * @param timeout the longest wait in milliseconds
	 * @return the output
	 * @throws IOException if the output cannot be read
	 * @throws TimeoutException if the process is still running after the wait
	 * @throws InterruptedException if the wait is interrupted
	 */
	public static String readProcessOutput(Process process, int timeout) throws IOException, TimeoutException, InterruptedException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOException[] failure = new IOException[1];
		Thread reader = new Thread(() -> {
			try (InputStream in = process.getInputStream()) {
				in.transferTo(out);
			} catch (IOException e) {
				failure[0] = e;
			}
		}, "process output reader"); //$NON-NLS-1$
		reader.setDaemon(true);
		reader.start();
		if (!process.waitFor(timeout, TimeUnit.MILLISECONDS))
			throw new TimeoutException("Process did not exit within " + timeout + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
		reader.join(timeout);
		if (failure[0] != null)
			throw failure[0];
		return out.toString();
	}

	/**
	 * Runs a command to its end.
	 * @param command the program and its arguments
	 * @param timeout the longest wait in milliseconds
	 * @return the output
	 * @throws IOException if it cannot be started or read
	 * @throws TimeoutException if it runs longer than the wait
	 * @throws InterruptedException if the wait is interrupted
	 * @throws ProcessException if it exits with a code other than 0
	 */
	public static String runAndCheckExitValue(List<String> command, long timeout) throws IOException, TimeoutException, InterruptedException, ProcessException {
		Process process = startProcess(command);
		String output = readProcessOutput(process, (int) timeout);
		if (process.exitValue() != 0)
			throw new ProcessException(String.format("%s exited with code %d: %s", command, process.exitValue(), output)); //$NON-NLS-1$
		return output;
	}

	/**
	 * @param commandLinePart text to look for in command lines
	 * @return the running processes whose command line holds the text, by process id
	 */
	public static Map<Integer, String> getRunningProcesses(String commandLinePart) {
		Map<Integer, String> processes = new LinkedHashMap<>();
		ProcessHandle.allProcesses().forEach(handle -> {
			ProcessHandle.Info info = handle.info();
			String commandLine = info.command().orElse("") + " " + String.join(" ", info.arguments().orElse(new String[0])); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (commandLine.contains(commandLinePart))
				processes.put((int) handle.pid(), commandLine);
		});
		return processes;
	}

	/**
	 * Asks a process to end and forces it to after the grace period.
	 * @param pid the process id
	 * @param timeout the grace period in milliseconds
	 */
	public static void killGracefully(int pid, int timeout) {
		ProcessHandle.of(pid).ifPresent(handle -> {
			handle.destroy();
			try {
				handle.onExit().get(timeout, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				handle.destroyForcibly();
			}
		});
	}
}
