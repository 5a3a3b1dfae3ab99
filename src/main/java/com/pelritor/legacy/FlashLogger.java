/*
 * Provides one shared log window with a text area and a Close button that starts disabled.
 * instance creates it lazily and builds its components through run, which calls init; the
 * constructor builds nothing, so myLog exists only after run. Text reaches the log through log, or
 * as the merged output of an external command through cmdRunner.
 */
package com.pelritor.legacy;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class FlashLogger extends JFrame 
				implements ActionListener, Runnable {
	
	JPanel myPanel;
	JTextArea myLog;
	JButton close;
	JScrollPane scrPane;
	
	/**
	 * Single shared instance, created on the first call to instance.
	 */
	static FlashLogger logger;

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == close) {
			this.dispose();
		}
	}
	
	public void runCommands(List<String> command) {
		ProcessRunner pr = new ProcessRunner(myLog);
		pr.runCommand(command);
	}
	
	public void cmdRunner(List<String> command) {
		ProcessBuilder pb = new ProcessBuilder(command);
        // Merging stderr into stdout lets one reader drain both; the loop blocks until the process
        // closes its output, and the text is appended in one piece afterwards.
        pb.redirectErrorStream(true);
        try
        {
            Process p = pb.start();
            BufferedReader r = new BufferedReader(
                new InputStreamReader(p.getInputStream()));
            StringBuilder outputString = new StringBuilder();
            String line ;
            while((line = r.readLine()) != null)
            {
            	outputString.append(line + System.lineSeparator());
            }
            r.close();
            myLog.append(outputString.toString());
            myLog.repaint();
            this.repaint();
        }
        catch (IOException x)
        {
            x.printStackTrace();
        }
	}
	
	public void log(String message) {
		myLog.append(message + System.lineSeparator());
	}
	
	/**
	 * The Close button stays disabled until this is called, so it cannot dismiss the log before
	 * then.
	 */
	public void enableClose() {
		if (close != null) {
			close.setEnabled(true);
		}
	}
	
	protected void init() {
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screensize = tk.getScreenSize();
		// The window is half the screen in each dimension and centred, e.g. 1920x1080 gives
		// 960x540 at (480, 270).
		Dimension optimal  = new Dimension(screensize.width/2, screensize.height/2);
		this.setBounds(optimal.width/2, optimal.height/2, 
					   optimal.width, optimal.height);
		
	    myPanel = new JPanel();
		myPanel.removeAll();
		scrPane = new JScrollPane(myPanel);
	    myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.PAGE_AXIS));
	    myLog = new JTextArea();
	    myPanel.add(myLog);
		close = new JButton("Close");
		close.addActionListener(this);
		close.setEnabled(false);
		myPanel.add(close);
		add(scrPane);
		
	    this.setTitle("Flash Log");
	    // Closing the window exits the program, whereas the Close button only disposes this frame.
	    this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	    this.setVisible(true);
	    
	}
	
	public FlashLogger() {
	}
	
	public static FlashLogger instance() {
		if (logger == null) {
			logger = new FlashLogger();
			// Calling run rather than start executes init on the calling thread, so the window is
			// built before instance returns.
			new Thread(logger).run();
		}
		return logger;
	}

	public void run() {
		init();
	}

}
