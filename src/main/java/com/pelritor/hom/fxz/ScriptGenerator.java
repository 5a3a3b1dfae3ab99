/*
 * Provides a Swing window that loads an RSD XML flash script, sorts its step elements into script
 * variants through StepManager, and writes each variant back out as its own XML file beside the
 * input. Control flows from the file button to parseXML, which fills the shared doc and
 * stepManager fields, and then from the generate button to writeScripts once per variant. Every
 * write edits the same parsed doc in place, replacing its steps element, so each output file keeps
 * the input's other content with that variant's steps. generateCustomXML follows the same pattern
 * but takes its steps from the checkboxes recorded by addCheckbox.
 */
package com.pelritor.hom.fxz;

import com.pelritor.legacy.FlashLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Generates RSD XML scripts (FULL, KEEP-DATA and, when applicable, UNIVERSAL)
 * from the RSD XML of a decapsulated FXZ flash file.
 */
@SuppressWarnings("serial")
public class ScriptGenerator extends JFrame 
				implements ActionListener {

	/**
	 * The top area of the GUI which includes the file selector box
	 */
	JPanel fileSelectPanel;
	
	/**
	 * The bottom area of the GUI which includes any custom operations
	 */
	JPanel operationPanel;

	/**
	 * The Button to begin file selection
	 */
	JButton fileButton;
	
	/**
	 * Instructions for the user
	 */
	JLabel fileLabel;
	
	/**
	 * ex. Custom Flash
	 */
	JLabel optionLabel;
	
	/**
	 * The user has the option to flash it their way  :D
	 */
	JButton customButton;
	
	/**
	 * Radio buttons used for different operations
	 */
	Vector<JRadioButton> radios;
	
	/**
	 * Checkboxes used for maintaining a list of operations
	 */
	Vector<JCheckBox> operations;
	
	/**
	 * This manages the checkbox steps
	 */
	HashMap<JCheckBox, Step> nodeMap;
	
	/**
	 * The console to display the log messages
	 */
	FlashLogger logger;
	
	ProcessBuilder processBuilder;
	
	JButton full;
	
	JButton keepData;
	
	JButton generateButton;
	
	/**
	 * Parsed input document, set by parseXML; writeScripts and generateCustomXML change it in
	 * place, so each write starts from the steps element the previous write appended rather than
	 * the original one.
	 */
	Document doc;
	
	/**
	 * Directory containing the chosen XML file; scripts are written there, e.g. an input in
	 * /work/fxz yields /work/fxz/FULL.xml.
	 */
	String path;
	
	String model;
	
	/**
	 * Built by parseXML and null until then; it also stays unchanged if parsing fails, because
	 * parseXML catches its own exceptions.
	 */
	StepManager stepManager;
	
	public static void main(String[] args) {
		new ScriptGenerator();
	}
	
	public ScriptGenerator() {
		init();
	}

	/**
	 * Handles the file button and the generate button; checkbox events also arrive here but match
	 * neither branch.
	 */
	public void actionPerformed(ActionEvent e) {
		
		
		//If the source is the file button, we need to get the XML file
		if (e.getSource() == fileButton) {
			JFileChooser jfc = new JFileChooser();
			jfc.setCurrentDirectory(new File("."));
			jfc.setFileFilter(new FileNameExtensionFilter("RSD XML Script", "xml"));
			jfc.showOpenDialog(this);
			
			//Parse the XML and let the user generate the scripts
			try {
				if (jfc.getSelectedFile() != null) {
					// The parent directory is kept so writeScripts can place the outputs next to
					// the input.
					path = jfc.getSelectedFile().getParent();
					fileLabel.setText(jfc.getSelectedFile().getName());
					parseXML(jfc.getSelectedFile());
					// The generate button is created only after a file has been parsed, so
					// stepManager has been set before it can be clicked.
					generateButton = new JButton("Generate Scripts");
					generateButton.addActionListener(this);
					operationPanel.add(generateButton);
					
					// Hiding the file button limits each window to one loaded file and one
					// generate button.
					fileButton.setVisible(false);
					// The panel was given a vertical layout in init; it switches to horizontal
					// just before joining the frame.
					operationPanel.setLayout(new BoxLayout(operationPanel, BoxLayout.X_AXIS));
					add(operationPanel);
				}
			} catch (Exception ex) {
				// Only the message is printed, with no newline, and the window is left as it was.
				System.err.print(ex.getMessage());
			}
		}
		
		if (e.getSource() == generateButton) {
			// Each call removes the current first steps element of doc and appends its own, so the
			// three files share everything but their steps.
			writeScripts("FULL", stepManager.getFULL());
			writeScripts("KEEP-DATA", stepManager.getKEEPDATA());
			// UNIVERSAL is written only when StepManager held back a tz or gpt_main0 flash;
			// otherwise its written steps would equal those of KEEP-DATA.
			if (stepManager.isHasUniversal()) {
				writeScripts("UNIVERSAL", stepManager.getUniversal());
			}
			JOptionPane.showMessageDialog(this, "Scripts created!");
			this.dispose();
		}
	}
	
	/**
	 * Adds a preselected checkbox labelled with action and records which Step it stands for, so
	 * generateCustomXML can later emit the steps whose boxes remain ticked.
	 */
	protected void addCheckbox(String action, Step node) {
		JCheckBox checkbox = new JCheckBox();
		checkbox.setText(action);
		checkbox.setSelected(true);
		checkbox.addActionListener(this);
		operationPanel.add(checkbox);
		nodeMap.put(checkbox, node);
		
	}

	/**
	 * Parses f into doc and builds stepManager from every step element at any depth, in document
	 * order. Errors are printed and swallowed, leaving doc and stepManager at their previous
	 * values.
	 */
	protected void parseXML(File f) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			doc = factory.newDocumentBuilder().parse(f);
			NodeList nl = doc.getElementsByTagName("step");
			stepManager = new StepManager(nl);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites doc with a steps element built from the ticked checkboxes and saves it to f. Steps
	 * follow nodeMap's HashMap iteration order, which need not match the order the checkboxes were
	 * added; unticked boxes and invalid steps such as oem and getvar are left out.
	 */
	protected void generateCustomXML(File f) {
		
		try {

			// step elements
			Node stepsNode = doc.getElementsByTagName("steps").item(0);
			// The whitespace-only text node just before steps is removed with it, so the old
			// element's indentation is not left behind in the output.
			Node formatting = stepsNode.getPreviousSibling();
			if (formatting != null && formatting.getNodeType() == Node.TEXT_NODE &&
				formatting.getNodeValue().trim().length() == 0) {
					stepsNode.getParentNode().removeChild(formatting);
				}
			// A missing steps or flashing element makes a later call fail on null; that exception
			// is caught below and only its message printed.
			stepsNode.getParentNode().removeChild(stepsNode);
			
			Node flashing  = doc.getElementsByTagName("flashing").item(0);
			Element newSteps  = doc.createElement("steps");
			newSteps.setAttribute("interface", "AP");

			for (JCheckBox cb : nodeMap.keySet()) {
				if (cb.isSelected()) {
					Step s = nodeMap.get(cb);
					if (s.isValid()) {
						Element child = doc.createElement("step");
						
						child.setAttribute("operation", s.getOperation());
						if (s.getPartition() != null) {
							child.setAttribute("partition", s.getPartition());
						}
						if (s.getFilename() != null) {
							child.setAttribute("filename", s.getFilename());
						}
						newSteps.appendChild(child);
					}
				}
			}

			// The new element goes after the existing children of the first flashing element, so
			// it can sit elsewhere than the old steps element did.
			flashing.appendChild(newSteps);
			
			// write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			// A StreamResult on a File replaces any existing file of that name.
			StreamResult result = new StreamResult(f);
			transformer.transform(source, result);


		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		}

	}
	
	//full, keepData, universal
	protected void writeScripts(String fileName, Vector<Step> steps) {

		// Writes doc to path/fileName.xml with its steps replaced by the given ones, each keeping
		// its operation and any partition or filename attribute; e.g. fileName KEEP-DATA gives
		// KEEP-DATA.xml in the input's directory.
		try {
			File f = new File(path + File.separator + fileName + ".xml");

			// step elements
			Node stepsNode = doc.getElementsByTagName("steps").item(0);
			// As in generateCustomXML, the indentation before the removed element goes with it.
			Node formatting = stepsNode.getPreviousSibling();
			if (formatting != null && formatting.getNodeType() == Node.TEXT_NODE &&
				formatting.getNodeValue().trim().length() == 0) {
					stepsNode.getParentNode().removeChild(formatting);
				}
			stepsNode.getParentNode().removeChild(stepsNode);
			
			Node flashing  = doc.getElementsByTagName("flashing").item(0);
			Element newSteps  = doc.createElement("steps");
			newSteps.setAttribute("interface", "AP");
			
			// Steps are written in the vector's order, which StepManager keeps as document order.
			for (Step s : steps) {
				// reboot steps are left out of the written scripts
				if (false == "reboot".equalsIgnoreCase(s.getOperation())) { 
					Element child = doc.createElement("step");
					child.setAttribute("operation", s.getOperation());
					if (s.getPartition() != null) {
						child.setAttribute("partition", s.getPartition());
					}
					if (s.getFilename() != null) {
						child.setAttribute("filename", s.getFilename());
					}
					newSteps.appendChild(child);
				}
			}

			flashing.appendChild(newSteps);
			
			// write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(f);
			transformer.transform(source, result);


		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		}

	}
	
	/**
	 * Builds the file-selection row and an operation panel that joins the frame only after a file
	 * is chosen, then shows the window. Closing the window exits the whole program.
	 */
	protected void init() {
		this.setTitle("RSD Script Generator");
		this.setSize(600, 200);
	    this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		
		fileSelectPanel = new JPanel();
		fileSelectPanel.removeAll();
		fileButton = new JButton("...");
		fileButton.addActionListener(this);
		fileLabel = new JLabel("Select the FXZ xml file...");
		fileSelectPanel.add(fileLabel);
		fileSelectPanel.add(fileButton);
		add(fileSelectPanel);
		
		operationPanel = new JPanel();
		operationPanel.setLayout(new BoxLayout(operationPanel, BoxLayout.PAGE_AXIS));
		
		nodeMap = new HashMap<JCheckBox, Step>();
	    this.setVisible(true);
	}
}
