/*
 * Holds one flashing step as an operation with an optional partition and filename, either given
 * directly or read from a step element's attributes, and renders it as a space-separated command
 * line.
 */
package com.pelritor.hom.fxz;

import org.w3c.dom.Node;

public class Step {

	private String operation = null;
	private String partition = null;
	private String filename = null;
	private boolean isValid = true;
	
	public Step(String operation, String partition, String filename) {
		this.operation = operation;
		this.partition = partition;
		this.filename = filename;
		this.isValid = true;
	}
	
	/**
	 * Reads the operation attribute first; oem and getvar steps are marked invalid and keep only
	 * their operation. A null node gives a Step whose fields are all null but which still counts
	 * as valid.
	 */
	public Step(Node n) {
		if (n != null) {
			Node operationNode = n.getAttributes().getNamedItem("operation");
			if (operationNode != null) {
				operation = operationNode.getNodeValue();
				if ("oem".equalsIgnoreCase(operation) ||  "getvar".equalsIgnoreCase(operation)) {
					isValid = false;
				}
			}
			if (isValid) {
				
				Node partitionNode = n.getAttributes().getNamedItem("partition");
				if (partitionNode != null) {
					partition = partitionNode.getNodeValue();
				}
				Node filenameNode = n.getAttributes().getNamedItem("filename");
				if (filenameNode != null) {
					filename = filenameNode.getNodeValue();
				}
			}
			
		}
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getPartition() {
		return partition;
	}

	public void setPartition(String partition) {
		this.partition = partition;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	/**
	 * Joins the non-null parts with spaces, e.g. flash, boot, boot.img gives "flash boot
	 * boot.img", and reboot with no partition or filename gives "reboot".
	 */
	public String getCommand() {
		
		String command = operation;
		if (partition != null) {
			command += " " + partition;
		}
		if (filename != null) {
			command += " " + filename;
		}
		
		return command;
		
	}

	public boolean isValid() {
		return isValid;
	}
	
}
