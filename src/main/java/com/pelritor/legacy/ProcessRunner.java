package com.pelritor.legacy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import javax.swing.JTextArea;

/**
 * Runs a command on a thread of its own and appends each line of its
 * output to the log as it arrives.
 */
public class ProcessRunner implements Runnable {
	
	JTextArea myLog;
	List<String> command;
	
	public ProcessRunner(JTextArea log) {
		myLog = log;
	}
	
	public void runCommand(List<String> command) {
		this.command = command;
		new Thread(this).start();
	}

	public void run() {
		ProcessBuilder pb = new ProcessBuilder(command);
		// Stderr is merged into stdout, so this one reader drains both streams and error lines
		// also reach the log.
		pb.redirectErrorStream(true);
		try
		{
			Process p = pb.start();
			BufferedReader r = new BufferedReader(
				new InputStreamReader(p.getInputStream()));
			String line ;
			// Ends only when the process closes its output, so this thread lives as long as the
			// command.
			while((line = r.readLine()) != null)
			{
				myLog.append(line + System.lineSeparator());
			}
			r.close();
		}
		catch (IOException x)
		{
			x.printStackTrace();
		}
	}

}
