/*
 * Sorts step elements into three ordered step lists for the FULL, KEEP-DATA and UNIVERSAL scripts
 * in one pass in the constructor; the getters hand out the live vectors.
 */
package com.pelritor.hom.fxz;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StepManager {

	private Vector<Step> FULL = new Vector<Step>();
	private Vector<Step> KEEPDATA = new Vector<Step>();
	private Vector<Step> Universal = new Vector<Step>();
	private boolean hasUniversal = false;

	public boolean isHasUniversal() {
		return hasUniversal;
	}

	/**
	 * Each list is a subset of the one before: e.g. erase userdata reaches FULL only, and a flash
	 * of partition tz reaches FULL and KEEP-DATA but not UNIVERSAL. Invalid steps reach no list.
	 */
	public StepManager(NodeList nl) {
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			Step s = new Step(node);
			if (s.isValid()) {
				// emstorage flashes are skipped
				if (false == "flash".equalsIgnoreCase(s.getOperation()) || false == s.getPartition().contains("emstorage")) {
					this.FULL.add(s);
					
					// the userdata erase is left out of KEEP-DATA
					if (false == "erase".equalsIgnoreCase(s.getOperation()) || false == "userdata".equalsIgnoreCase(s.getPartition())) {
						this.KEEPDATA.add(s);
						
						// tz and gpt_main0 flashes are left out of UNIVERSAL
						if ("flash".equalsIgnoreCase(s.getOperation()) && (s.getPartition().contains("tz") || s.getFilename().contains("gpt_main0"))) {
							// hasUniversal records that a step was held back, which is what makes
							// UNIVERSAL differ from KEEP-DATA.
							hasUniversal = true;
						} else {
							this.Universal.add(s);
						}
					}
				}
			}
		}
		
		// One shared reboot Step ends FULL and KEEP-DATA but not UNIVERSAL; getCommands includes
		// it, while writeScripts leaves it out.
		Step reboot = new Step("reboot", null, null);
		FULL.add(reboot);
		KEEPDATA.add(reboot);
		
	}

	public Vector<Step> getFULL() {
		return FULL;
	}

	public Vector<Step> getKEEPDATA() {
		return KEEPDATA;
	}

	public Vector<Step> getUniversal() {
		return Universal;
	}

	public Vector<String> getCommands() {
		Vector<String> commands = new Vector<String>();
		for (Step s : FULL) {
			commands.add(s.getCommand());
		}
		return commands;
	}

}
