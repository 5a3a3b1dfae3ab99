/*
 * Tests that an RSD flashing XML, once parsed, yields FULL, KEEP-DATA and, when possible,
 * UNIVERSAL scripts in the input's folder. `open` writes the XML into a temporary folder, points
 * the generator at that folder and parses it. `generate` then writes the scripts and disposes the
 * generator. `steps` reads a written script back and reduces its step elements to command strings.
 * Across the expected lists, the getvar, oem and em.img steps never appear.
 */
package com.pelritor.hom.fxz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.NodeList;

public class ScriptGeneratorTest {

	/**
	 * Fixture with one steps block: a getvar step, two oem steps, four flash steps and two erase
	 * steps. The tests build variants of it by string replacement.
	 */
	static final String RSD = "<?xml version=\"1.0\"?>\n<flashing>\n"
			+ "  <header><phone_model model=\"potter\"/></header>\n"
			+ "  <steps interface=\"AP\">\n"
			+ "    <step operation=\"getvar\" var=\"max-sparse-size\"/>\n"
			+ "    <step operation=\"oem\" var=\"fb_mode_set\"/>\n"
			+ "    <step operation=\"flash\" partition=\"partition\" filename=\"gpt_main0.bin\"/>\n"
			+ "    <step operation=\"flash\" partition=\"tz\" filename=\"tz.mbn\"/>\n"
			+ "    <step operation=\"flash\" partition=\"boot\" filename=\"boot.img\"/>\n"
			+ "    <step operation=\"flash\" partition=\"emstorage\" filename=\"em.img\"/>\n"
			+ "    <step operation=\"erase\" partition=\"userdata\"/>\n"
			+ "    <step operation=\"erase\" partition=\"cache\"/>\n"
			+ "    <step operation=\"oem\" var=\"fb_mode_clear\"/>\n"
			+ "  </steps>\n</flashing>\n";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Parses the given RSD XML the way the program does once a file is chosen. */
	ScriptGenerator open(String xml) throws Exception {
		// `newFile` throws if the name already exists, so `open` can be called only once per test.
		File f = dir.newFile("flashfile.xml");
		Files.writeString(f.toPath(), xml);
		ScriptGenerator generator = new ScriptGenerator();
		// Set before parsing, because the assertions look for the written scripts under the
		// temporary folder's root.
		generator.path = dir.getRoot().getPath();
		generator.parseXML(f);
		return generator;
	}

	/** Does what the Generate Scripts button does. */
	void generate(ScriptGenerator generator) {
		StepManager sm = generator.stepManager;
		generator.writeScripts("FULL", sm.getFULL());
		generator.writeScripts("KEEP-DATA", sm.getKEEPDATA());
		// UNIVERSAL.xml is written only under this check, which lets the second test assert that
		// the file is absent.
		if (sm.isHasUniversal()) {
			generator.writeScripts("UNIVERSAL", sm.getUniversal());
		}
		generator.dispose();
	}

	List<String> steps(String script) throws Exception {
		NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dir.getRoot(), script + ".xml")).getElementsByTagName("step");
		List<String> commands = new Vector<String>();
		for (int i = 0; i < nl.getLength(); i++) {
			// Each step element is wrapped in a `Step` and reduced to its command. For example,
			// the tz flash step becomes "flash tz tz.mbn".
			commands.add(new Step(nl.item(i)).getCommand());
		}
		return commands;
	}

	@Test
	public void writesTheThreeScriptsBesideTheInput() throws Exception {
		ScriptGenerator generator = open(RSD);
		generate(generator);

		assertEquals(Arrays.asList("flash partition gpt_main0.bin", "flash tz tz.mbn", "flash boot boot.img",
				"erase userdata", "erase cache"), steps("FULL"));
		// KEEP-DATA is the FULL list without "erase userdata". From this fixture, UNIVERSAL keeps
		// only the boot flash and the cache erase.
		assertEquals(Arrays.asList("flash partition gpt_main0.bin", "flash tz tz.mbn", "flash boot boot.img",
				"erase cache"), steps("KEEP-DATA"));
		assertEquals(Arrays.asList("flash boot boot.img", "erase cache"), steps("UNIVERSAL"));
		assertTrue(new String(Files.readAllBytes(new File(dir.getRoot(), "FULL.xml").toPath()))
				.contains("<phone_model model=\"potter\"/>"));
	}

	@Test
	public void noUniversalWithoutTzOrGptMain0() throws Exception {
		// Replacing `"tz` renames both the tz partition and its file to modem. Together with the
		// gpt rename, this leaves neither trigger for a universal script.
		ScriptGenerator generator = open(RSD.replace("gpt_main0", "gpt").replace("\"tz", "\"modem"));
		generate(generator);

		assertFalse(generator.stepManager.isHasUniversal());
		assertTrue(new File(dir.getRoot(), "KEEP-DATA.xml").exists());
		assertFalse(new File(dir.getRoot(), "UNIVERSAL.xml").exists());
	}

	@Test
	public void commandsAreTheFullStepsEndingWithReboot() throws Exception {
		ScriptGenerator generator = open(RSD);
		// Only dispose runs here; no scripts are written. The commands are still expected to be
		// the FULL steps with a trailing reboot.
		generator.dispose();

		assertEquals(Arrays.asList("flash partition gpt_main0.bin", "flash tz tz.mbn", "flash boot boot.img",
				"erase userdata", "erase cache", "reboot"), generator.stepManager.getCommands());
	}
}
