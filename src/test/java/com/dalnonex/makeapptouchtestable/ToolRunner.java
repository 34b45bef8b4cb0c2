package com.dalnonex.makeapptouchtestable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the packaged tool (target/MakeAppTouchTestable.jar) in a child JVM, the way a user does,
 * and hands back its exit status and its merged standard output and error.
 */
public final class ToolRunner
{
	public static final File JAR = new File("target/MakeAppTouchTestable.jar").getAbsoluteFile();

	public static final class Result
	{
		public final int exitCode;
		public final String output;

		Result(int exitCode, String output)
		{
			this.exitCode = exitCode;
			this.output = output;
		}

		@Override
		public String toString()
		{
			return "exit " + exitCode + ":\n" + output;
		}
	}

	private ToolRunner()
	{
	}

	/** Runs {@code java [jvmOptions] -jar MakeAppTouchTestable.jar args} in workDir. */
	public static Result run(File workDir, List<String> jvmOptions, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.addAll(jvmOptions);
		command.add("-jar");
		command.add(JAR.getPath());
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
		process.getOutputStream().close();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) >= 0)
		{
			output.write(buffer, 0, read);
		}
		if (!process.waitFor(180, TimeUnit.SECONDS))
		{
			process.destroyForcibly();
		}
		return new Result(process.exitValue(), output.toString("UTF-8"));
	}

	/** Runs the tool in workDir with no JVM options. */
	public static Result run(File workDir, String... args) throws Exception
	{
		return run(workDir, new ArrayList<String>(), args);
	}
}
