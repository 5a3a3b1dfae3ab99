/*
 * Tests the shared `FlashLogger` instance. Messages and command output should land in its text
 * area in call order. Its close button should be enabled only after `enableClose`, and clicking it
 * should leave the window no longer displayable.
 */
package com.pelritor.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FlashLoggerTest {

	static final String NL = System.lineSeparator();

	@Test
	public void logsMessagesAndCommandOutputInOrder() throws Exception {
		FlashLogger console = FlashLogger.instance();
		console.myLog.setText("");

		console.log("Flashing boot...");
		console.runCommands(Arrays.asList("echo", "from runCommands"));
		// `runCommands` output is polled for, up to 100 waits of 100 ms each, because the calls
		// after it are asserted with no wait.
		for (int i = 0; i < 100 && !console.myLog.getText().contains("runCommands"); i++) {
			Thread.sleep(100);
		}
		console.cmdRunner(Arrays.asList("echo", "from cmdRunner"));
		// A command that cannot start must add no line, as the expected text shows.
		console.cmdRunner(Arrays.asList("no-such-command-here"));

		assertEquals("Flashing boot..." + NL + "from runCommands" + NL + "from cmdRunner" + NL,
				console.myLog.getText());
	}

	@Test
	public void closeIsEnabledOnlyByEnableClose() {
		FlashLogger console = FlashLogger.instance();
		assertFalse(console.close.isEnabled());

		console.enableClose();
		assertTrue(console.close.isEnabled());
		console.close.doClick();
		assertFalse(console.isDisplayable());
	}
}
