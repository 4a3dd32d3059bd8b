import controlP5.Button;
import controlP5.ControlEvent;
import controlP5.ControlListener;
import controlP5.ControlP5;
import controlP5.DropdownList;
import controlP5.Textarea;
import controlP5.Textfield;

import processing.core.PApplet;
import processing.net.Client;
import processing.net.Server;
import processing.serial.Serial;

/*********************************************************************************************************************************
 * Serial2Socket_proxy
 *
 * Dependencies: controlP5 library
 *********************************************************************************************************************************
 */

public class Serial2Socket_proxy extends PApplet {
	GuiManager guiManager;
	SerialManager serialManager;
	ServerManager serverManager;

	public void settings() {
		size(370, 330);
	}

	public void setup() {
		// The serial manager must exist before the GUI, since the GUI constructor reads the speed
		// and port lists from it.
		serialManager = new SerialManager(this);
		serverManager = new ServerManager(this);
		guiManager = new GuiManager(this);
	}

	public void draw() {
		guiManager.draw();

		// WRITE CODE HERE IF YOU WANT TO CUSTOMIZE IT
		serverManager.checkForClientData();
	}

	// MANAGING PROCESSING EVENTS

	public void serialEvent(Serial rawData) {
		// Processing calls this for every open Serial, so the manager ignores any port that is not
		// the current one.
		serialManager.checkForSerialData(rawData);
	}

	/**
	 * Processing calls this when a client connects to any Server created by this sketch.
	 */
	public void serverEvent(Server someServer, Client someClient) {
		serverManager.manageNewClients(someServer, someClient);
	}

	public void keyReleased() {
		guiManager.keyReleased();
	}

	class GuiManager implements ControlListener {
		private PApplet parent;
		private ControlP5 gui;

		static final int ID_SERIALPORTS_COMBO = 101;
		static final int ID_REFRESH_BUTTON = 102;
		static final int ID_SERVER_PORT_TEXTFIELD = 103;
		static final int ID_CREATE_SERVER_BUTTON = 104;
		static final int ID_SERIALSPEEDS_COMBO = 105;
		static final int ID_CREDITS_BUTTON = 106;

		private DropdownList serialPortsCombo;
		private DropdownList serialSpeedsCombo;
		private Button connectButton;
		private Button refreshButton;
		private Button createServerButton;
		private Button creditsButton;
		private Textfield socketPortTextfield;
		private Textarea logTextarea;

		// serial list parameters
		private boolean serialPortMonitoring = true;

		// CONSTRUCTOR METHOD
		public GuiManager(PApplet ref) {
			parent = ref;
			gui = new ControlP5(parent);

			gui.addListener(this);

			// CREATING GUI ELEMENTS
			createInterface();

			// FILLING THE SERIAL PORTS LIST
			updateSerialPortsCombo();
		}

		public void draw() {
			// BACKGROUND COLOR
			background(0xcecece);

			// LOG TEXTAREA BORDERS
			fill(0);
			rect(10, 90, 350, 210);

			// CONTROLP5 interface is drawn over everything
			gui.draw();
		}

		public void createInterface() {
			// SCREEN SIZE
			size(370, 330);

			// CREDITS TEXTLABEL
			gui.addTextlabel("infoLabel",
					"Developed by Jane Example (2011) - This opensource is under GNU GPL v3 License",
					10, 310).setColorValue(0x444444);

			gui.addTextlabel("socketPortTextfieldLabel", "Socket", 15, 20)
					.setColorValue(0x444444);
			gui.addTextlabel("serialListLabel", "Serial port", 60, 20)
					.setColorValue(0x444444);
			gui.addTextlabel("speedLabel", "Speed", 235, 20).setColorValue(
					0x444444);

			// SOCKET PORT TEXTFIELD
			socketPortTextfield = gui.addTextfield("Socket Port", 10, 30, 40, 20);
			socketPortTextfield.setId(ID_SERVER_PORT_TEXTFIELD);
			socketPortTextfield.setText(str(ServerManager.DEFAULT_PORT));
			socketPortTextfield.setAutoClear(false);
			socketPortTextfield.captionLabel().setVisible(false);
			socketPortTextfield.valueLabel().setWithCursorPosition(
					socketPortTextfield.getText(), 0);

			// REFRESH SERIAL LIST BUTTON
			refreshButton = gui.addButton("Refresh list", ID_REFRESH_BUTTON,
					285, 30, 75, 20);
			refreshButton.setId(ID_REFRESH_BUTTON);
			refreshButton.captionLabel().style().paddingLeft = 6;

			// CREATE SERVER BUTTON
			createServerButton = gui.addButton("createServerButton",
					ID_CREATE_SERVER_BUTTON, 10, 60, 290, 20);
			createServerButton.setId(ID_CREATE_SERVER_BUTTON);
			createServerButton.setLabel("> Create Serial2Socket proxy <");
			createServerButton.captionLabel().style().paddingLeft = 80;

			// CREDITS BUTTON
			creditsButton = gui.addButton("Credits", ID_CREDITS_BUTTON, 310, 60,
					50, 20);
			creditsButton.setId(ID_CREDITS_BUTTON);
			creditsButton.captionLabel().style().paddingLeft = 6;

			// LOG TEXTAREA
			logTextarea = gui.addTextarea("logTextarea", "", 10, 90, 340, 210);
			logTextarea.setColorBackground(color(0));
			logTextarea.showScrollbar();
			logTextarea.scroll(1);

			// SERIAL PORTS LISTMOX
			serialPortsCombo = gui.addDropdownList("seriallist", 55, 51, 170,
					250);
			serialPortsCombo.setId(ID_SERIALPORTS_COMBO);
			serialPortsCombo.setLabel("Select");
			serialPortsCombo.setBarHeight(20);
			serialPortsCombo.captionLabel().style().paddingTop = 5;
			serialPortsCombo.captionLabel().style().paddingLeft = 5;
			serialPortsCombo.setItemHeight(20);
			serialPortsCombo.setColorBackground(color(60));
			serialPortsCombo.setColorActive(color(255, 128));

			// SERIAL SPEED SPEEDS LISTMOX
			serialSpeedsCombo = gui.addDropdownList("speedlist", 230, 51, 50,
					250);
			serialSpeedsCombo.setId(ID_SERIALSPEEDS_COMBO);
			serialSpeedsCombo.setLabel("Select");
			serialSpeedsCombo.setBarHeight(20);
			serialSpeedsCombo.captionLabel().style().paddingTop = 5;
			serialSpeedsCombo.captionLabel().style().paddingLeft = 5;
			serialSpeedsCombo.setItemHeight(20);
			serialSpeedsCombo.setColorBackground(color(60));
			serialSpeedsCombo.setColorActive(color(255, 128));
			String[] serialSpeedsList = serialManager.getSerialSpeedsList();
			for (int i = 0; i < serialSpeedsList.length; i++) {
				// Item values start at 1 so that a combo value of 0 means nothing has been
				// selected yet.
				serialSpeedsCombo.addItem(serialSpeedsList[i], i + 1);
			}

		}

		public void updateSerialPortsCombo() {
			// finding and adding available serial ports
			String[] serialPortsList = serialManager.getSerialPortsList();
			// Clearing first keeps a refresh from listing the same port twice.
			serialPortsCombo.clear();
			for (int i = 0; i < serialPortsList.length; i++) {
				// Values start at 1, as in the speed list, which the create-server check relies
				// on.
				serialPortsCombo.addItem(serialPortsList[i], i + 1);
			}

		}

		public void logActivity(String line) {
			logTextarea.setText(logTextarea.text() + line + "\n");
			println(line);
		}

		public void keyReleased() {
			// Only digits are kept and the text is capped at 5 characters, enough for the largest
			// port, 65535.
			if (socketPortTextfield.isFocus()) {
				socketPortTextfield.setText(removeNotNumbersAndCheckMaxlength(
						socketPortTextfield.getText(), 5));
				socketPortTextfield.valueLabel().setWithCursorPosition(
						socketPortTextfield.getText(), 0);
			}
		}

		public String removeNotNumbersAndCheckMaxlength(String input, int max) {
			String output = "";
			// The cap counts input characters, not kept digits. For example, with max 5, "80a80"
			// gives "8080" and "123456" gives "12345".
			for (int i = 0; i < input.length() && i < max; i++) {
				if ('0' <= input.charAt(i) && input.charAt(i) <= '9') {
					output += input.charAt(i);
				}
			}
			return output;
		}

		public void controlEvent(ControlEvent e) {
			// EVENT FROM GROUPS OR CONTROLLERS
			int id;
			// Dropdown lists are groups in ControlP5 and report their id through group() rather
			// than controller().
			if (e.isGroup()) {
				id = e.group().id();
			} else {
				id = e.controller().id();
			}
			switch (id) {
			case (ID_REFRESH_BUTTON):
				updateSerialPortsCombo();
				logActivity("Serial port list is updated");
				break;
			case (ID_CREATE_SERVER_BUTTON):
				// Zero means no item was picked, because items are added with values from 1.
				if (serialPortsCombo.value() == 0) {
					logActivity("> Please, select a serial port");
				} else if (serialSpeedsCombo.value() == 0) {
					logActivity("> Please, select a serial speed");
				} else {

					// An empty or non-numeric field parses to 0, which the range check below
					// rejects.
					int serverPort = PApplet
							.parseInt(socketPortTextfield.getText());
					// Five digits can still reach 99999, so the upper bound is checked here as
					// well.
					if (2 <= serverPort && serverPort <= 65535) {			
						// Both calls tear down any previous server or port before opening the new
						// one.
						serverManager.createServer(serverPort);
						serialManager.connectToSerialPort(
								serialPortsCombo.stringValue(),
								serialSpeedsCombo.stringValue());
					} else {
						logActivity("> Please, set a server port number between 2 and 65535");
					}
				}
				break;
			case (ID_CREDITS_BUTTON):
				link("https://projects.example/serial2socket-proxy");
				break;
			}
		}

	}

	// A class in charge of managing serial communication
	public class SerialManager {
		// CLASS ATTRIBUTES

		// List of serial connection speeds
		private String[] serialSpeedsList = { "115200", "57600", "38400",
				"28800", "19200", "14400", "9600", "4800", "2400", "1200",
				"300" };

		private PApplet parent; // Reference in charge of PApplet superclass
		private String serialPortName; // Name of the current serial port name or
		// null if none is connected
		private boolean isConnected; // Flag to know if we are connecting an
		// existing serial port
		private Serial serialPort; // Reference to the serial ports connection

		// CONSTRUCTOR METHOD : Requires a PApplet to access Serial methods
		public SerialManager(PApplet ref) {
			parent = ref; // Passing a non-null PApplet
			serialPortName = null;
			isConnected = false;

			start();
		}

		// Function that asks Serial class for available ports and return the
		// whole list
		public String[] getSerialPortsList() {
			return Serial.list();
		}

		public String[] getSerialSpeedsList() {
			return serialSpeedsList;
		}

		public int send(String data) {
			if (isConnected) {
				serialPort.write(data);

				// 0 means the data was written and -1 means no port is open. checkForClientData
				// logs on -1.
				return 0;
			} else {
				return -1;
			}
		}

		public void connectToSerialPort(String serialPortName, String speed) {
			// isConnected is cleared first, so serial events and client data stop using the old
			// port during teardown.
			if (serialPort != null)
			{
				isConnected = false;
				guiManager.logActivity("Removing connection to "
						+ this.serialPortName);
				serialPort.clear();
				serialPort.stop();
				serialPort = null;
				this.serialPortName = null;
			}

			try { // Non-existing Serial Port or if it returns null
				// The name is stored before opening, so the catch block can report which port
				// failed.
				this.serialPortName = serialPortName;
				serialPort = new Serial(parent, this.serialPortName,
						parseInt(speed));

				guiManager.logActivity("Connected to serial port "
						+ this.serialPortName);
				// This is set only after the Serial constructor returns. After a failure send()
				// keeps returning -1.
				isConnected = true;
			} catch (Exception e) {

				guiManager.logActivity(">> ERROR: Connecting to "
						+ this.serialPortName);
				guiManager.logActivity(">> " + e.getMessage());
				e.printStackTrace();
				this.serialPortName = null;
				serialPort = null;
			}
		}

		public void checkForSerialData(Serial sp) {
			// The identity check drops events from a port that has been replaced.
			if (isConnected && sp == serialPort) {
				// Read the incoming data and store to a string
				while (sp.available() > 0) {
					String serialWord = sp.readString();
					serverManager.send(serialWord);
				}
			}
		}
	}

	// A class in charge of managing the socket server
	public class ServerManager {
		// CLASS ATTRIBUTES
		static final int DEFAULT_PORT = 8080;

		private PApplet parent; // Reference in charge of PApplet superclass
		private int serverPortNumber;
		private Server theServer;
		private Client theClient;
		private boolean isServerRunning;

		// CONSTRUCTOR METHOD : Requires a PApplet to access Server methods
		public ServerManager(PApplet ref) {
			parent = ref; // Passing a non-null PApplet
			serverPortNumber = DEFAULT_PORT;
			isServerRunning = false;
		}

		public void createServer(int newPort) {
			// If it was an existing connection, stop it and remove the reference
			if (theServer != null)
				try {
					// Cleared first, so send() and checkForClientData() skip the server while it
					// is being stopped.
					isServerRunning = false;

					guiManager.logActivity("Removing server at port "
							+ serverPortNumber);
					if (theClient != null)
						theServer.disconnect(theClient);

					theClient = null;
					theServer.stop();
					theServer = null;
				} catch (Exception e) {
					guiManager.logActivity("> " + e.getMessage());
				}

			// Create a new server at newPort
			serverPortNumber = newPort;
			try {
				theServer = new Server(parent, serverPortNumber);
				guiManager.logActivity("Server is listening port "
						+ serverPortNumber);
				// Stays false if the Server constructor throws, so later writes are skipped.
				isServerRunning = true;
			} catch (Exception e) {
				guiManager.logActivity("> Error creating server at port "
						+ serverPortNumber);
				guiManager.logActivity("> " + e.getMessage());
			}

		}

		public void send(String data) {
			if (isServerRunning) {
				// Server.write goes to every connected client, which here is at most the one
				// accepted client.
				theServer.write(data);
			}
		}

		public void checkForClientData() {
			if (isServerRunning && theClient != null) {
				// Get client data if there is new available data:
				String clientData;

				// readString returns null when the client has sent nothing new.
				clientData = theClient.readString();

				if (clientData != null) {
					if (-1 == serialManager.send(clientData)) {
						guiManager
								.logActivity(">> Client is sending data but not serial port is connected");
					}
				}
			}
		}

		public void manageNewClients(Server someServer, Client someClient) {
			// Events from a server that has since been replaced are ignored.
			if (someServer == theServer) {

				// The first client is kept while it stays connected. Any different client is
				// rejected, and a repeat event for the same client does nothing.
				if (theClient == null || !theClient.active()) {
					theClient = someClient;

					guiManager
							.logActivity("New client from " + theClient.ip());
				} else if (theClient != someClient) {
					// Only one client is allowed at a time
					guiManager.logActivity("> Rejecting client from "
							+ someClient.ip());

					someClient
							.write("REJECTED: There are too many clients in this server.\n");
					// The rejection notice is written before disconnecting, so the client can
					// receive it.
					theServer.disconnect(someClient);
				}
			}
		}

	}

	// -------------------------- MAIN --------------------------
	static public void main(String args[]) {
		// The class name must match this sketch class for PApplet.main to start it.
		PApplet
				.main(new String[] { "--bgcolor=#FFFFFF", "Serial2Socket_proxy" });
	}
}
