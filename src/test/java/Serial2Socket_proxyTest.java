/*
 * Runs the Serial2Socket_proxy sketch once for the whole class and checks it through posted mouse
 * and key events, its console output and real TCP sockets. start() launches the serial-device
 * process, opens its file both ways, copies System.out into the shared log and waits for the
 * sketch to draw. Each test clicks and types through the helpers and then waits in expect(), which
 * consumes the log up to each match. The tests therefore depend on the @Order sequence and on
 * state that earlier tests leave behind, such as the open client and the chosen port.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;
import processing.serial.Serial;

// Drives one running sketch as a user does, in order, through the stand-in serial device and TCP clients.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Serial2Socket_proxyTest {
	/**
	 * PORT is the name the device process registers and the sketch lists; DEVICE is the file the
	 * test reads and writes as the far end of that port.
	 */
	static final String PORT = "/dev/ttyUSB9", DEVICE = "/tmp/serial-device";
	static final int CREATE_X = 150, CREATE_Y = 70;
	/**
	 * StringBuffer is synchronized, so the sketch's prints and the test thread's searches and
	 * deletes do not interleave.
	 */
	static final StringBuffer log = new StringBuffer();
	static Process deviceProcess;
	static FileInputStream fromDevice;
	static FileOutputStream toDevice;
	static Serial2Socket_proxy sketch = new Serial2Socket_proxy();
	static Socket client;

	@BeforeAll
	static void start() throws Exception {
		deviceProcess = new ProcessBuilder("stubs/serial-device", PORT, DEVICE).inheritIO().start();
		// Polls up to 50 times at 100 ms, about 5 s; if the file never appears, the stream below
		// throws and every test fails.
		for (int i = 0; i < 50 && !Files.exists(Paths.get(DEVICE)); i++) {
			Thread.sleep(100);
		}
		fromDevice = new FileInputStream(DEVICE);
		toDevice = new FileOutputStream(DEVICE);
		PrintStream out = System.out;
		// Autoflush is on, so each println reaches this write at once and lands both on the
		// console and in log.
		System.setOut(new PrintStream(new ByteArrayOutputStream() {
			public synchronized void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				log.append(new String(b, off, len));
			}
		}, true));
		PApplet.runSketch(new String[] { "Serial2Socket_proxy" }, sketch);
		// Reaching frame 2 means setup() has run, so the controls exist before the first click;
		// the wait is capped at about 10 s.
		for (int i = 0; i < 100 && sketch.frameCount < 2; i++) {
			Thread.sleep(100);
		}
	}

	static void click(int x, int y) {
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
	}

	// Opens a list by its bar and picks the item at index.
	static void pick(int barX, int index) {
		click(barX, 41);
		// Item rows start at y 61 and are 20 apart, so index 6 is clicked at y 181.
		click(barX, 61 + index * 20);
	}

	static void type(String keys) {
		for (char key : keys.toCharArray()) {
			sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, 0));
			sketch.postEvent(new KeyEvent(null, 0, KeyEvent.RELEASE, 0, key, 0));
		}
	}

	static void createWithSocketField(String keys) {
		click(20, 40);
		// The click at (20, 40) focuses the field, and five backspaces clear the earlier value,
		// such as 12345, before the new keys.
		type("\b\b\b\b\b" + keys);
		click(CREATE_X, CREATE_Y);
	}

	// Waits for the line in the log, then drops the log up to it.
	static void expect(String line) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			// Matching with the newline keeps "port 1234" from matching a printed "port 12345".
			int at = log.indexOf(line + "\n");
			if (at >= 0) {
				// Deleting through the match means that waiting twice for the same text needs two
				// prints, as with the two "New client" lines.
				log.delete(0, at + line.length() + 1);
				return;
			}
			Thread.sleep(50);
		}
		fail("no log line \"" + line + "\" in:\n" + log);
	}

	static String read(InputStream in, int length) throws Exception {
		for (int i = 0; i < 100 && in.available() < length; i++) {
			Thread.sleep(50);
		}
		byte[] bytes = new byte[length];
		// Reads only the bytes already available, up to length, so a short arrival gives a shorter
		// string and the assert fails instead of blocking.
		return new String(bytes, 0, in.read(bytes, 0, Math.min(length, in.available())));
	}

	@Test
	@Order(1)
	void startThenPickPortAndSpeedAndCreate() throws Exception {
		assertEquals(370, sketch.width);
		assertEquals(330, sketch.height);
		click(CREATE_X, CREATE_Y);
		expect("> Please, select a serial port");
		pick(100, Arrays.asList(Serial.list()).indexOf(PORT));
		click(CREATE_X, CREATE_Y);
		expect("> Please, select a serial speed");
		pick(255, 6);
		click(CREATE_X, CREATE_Y);
		expect("Server is listening port 8080");
		expect("Connected to serial port " + PORT);
	}

	@Test
	@Order(2)
	void refreshListsEachPortOnce() throws Exception {
		String[] ports = Serial.list();
		click(300, 40);
		expect("Serial port list is updated");
		// ports.length is one row past the last item, so this click only closes the list; Create
		// then asks for a port again, which shows the refresh dropped the pick.
		pick(100, ports.length);
		click(CREATE_X, CREATE_Y);
		expect("> Please, select a serial port");
		pick(100, Arrays.asList(ports).indexOf(PORT));
		// A new port each time: the JDK may still hold a port just closed.
		createWithSocketField("8081");
		expect("Connected to serial port " + PORT);
	}

	@Test
	@Order(3)
	void serverPortMustBeBetween2And65535() throws Exception {
		// 1 and 65536 lie just outside 2..65535, and the empty text has no number at all.
		for (String port : new String[] { "1", "65536", "" }) {
			createWithSocketField(port);
			expect("> Please, set a server port number between 2 and 65535");
		}
	}

	@Test
	@Order(4)
	void socketFieldKeepsDigitsOfFiveCharactersAndCreateReplacesTheProxy() throws Exception {
		// The cap counts input characters, not kept digits.
		assertEquals("8080", sketch.guiManager.removeNotNumbersAndCheckMaxlength("80a808", 5));
		// The field is checked after each key, so the a never counts, the field ends at 12345, and
		// the 6 is refused.
		createWithSocketField("1a23456");
		expect("Removing server at port 8081");
		expect("Server is listening port 12345");
		expect("Removing connection to " + PORT);
		expect("Connected to serial port " + PORT);
	}

	@Test
	@Order(5)
	void serialToTcp() throws Exception {
		client = new Socket("localhost", 12345);
		expect("New client from 127.0.0.1");
		toDevice.write("hello".getBytes());
		assertEquals("hello", read(client.getInputStream(), 5));
	}

	@Test
	@Order(6)
	void tcpToSerial() throws Exception {
		client.getOutputStream().write("ping".getBytes());
		assertEquals("ping", read(fromDevice, 4));
	}

	@Test
	@Order(7)
	void secondClientIsRejectedUntilTheFirstLeaves() throws Exception {
		// While the first client stays connected, this one gets the 53-byte reject line and then
		// end of stream.
		try (Socket second = new Socket("localhost", 12345)) {
			second.setSoTimeout(5000);
			assertEquals("REJECTED: There are too many clients in this server.\n", read(second.getInputStream(), 53));
			assertEquals(-1, second.getInputStream().read());
		}
		expect("> Rejecting client from 127.0.0.1");
		// Once the first client leaves, the next one takes its place.
		client.close();
		// Gives the sketch time to see the close before the next client connects.
		Thread.sleep(500);
		try (Socket next = new Socket("localhost", 12345)) {
			expect("New client from 127.0.0.1");
			next.getOutputStream().write("pong".getBytes());
			assertEquals("pong", read(fromDevice, 4));
		}
	}

	@Test
	@Order(8)
	void logShowsEachMessage() throws Exception {
		click(300, 40);
		expect("Serial port list is updated");
		// setAccessible lets the test read the field whatever its declared access.
		Field area = sketch.guiManager.getClass().getDeclaredField("logTextarea");
		area.setAccessible(true);
		assertEquals(true, ((controlP5.Textarea) area.get(sketch.guiManager)).text().endsWith("Serial port list is updated\n"));
	}

	@Test
	@Order(9)
	void portInUseIsReported() throws Exception {
		// The refresh in the previous test cleared the pick, so PORT is chosen again.
		pick(100, Arrays.asList(Serial.list()).indexOf(PORT));
		// Holding 12346 open makes the sketch's server creation fail.
		try (ServerSocket busy = new ServerSocket(12346)) {
			createWithSocketField("12346");
			expect("> Error creating server at port 12346");
		}
	}

	@Test
	@Order(10)
	void serialPortThatCannotOpenLeavesClientDataUnsent() throws Exception {
		// With the device process gone the serial open fails, yet the server still starts, as the
		// next expects show.
		deviceProcess.destroy();
		deviceProcess.waitFor();
		createWithSocketField("12347");
		expect("Server is listening port 12347");
		expect(">> ERROR: Connecting to " + PORT);
		try (Socket late = new Socket("localhost", 12347)) {
			expect("New client from 127.0.0.1");
			late.getOutputStream().write("x".getBytes());
			expect(">> Client is sending data but not serial port is connected");
		}
	}
}
