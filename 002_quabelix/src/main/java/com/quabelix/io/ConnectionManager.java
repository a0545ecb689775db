/*
 * Copies the model's proxy parameters into the JVM's networking system properties and runs two
 * background tasks. One compares the application version with a version file read from the
 * application website; the other uploads the logged lines about once a week. initApplicationCheck
 * sets the proxy first so later requests use it. Both tasks store their last run time in model
 * parameters, skip the first start, and when started at launch wait 60 seconds on a daemon thread.
 */
package com.quabelix.io;

import com.quabelix.model.Model;

import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/** 
 * Manages the internet connections at a global level.
 */
public class ConnectionManager {
	/**
	 * Names of model parameters; times are stored as decimal millisecond timestamps.
	 */
	public static final String LAST_UPDATE_CHECK = "LastUpdateCheck";
	public static final String CHECK_UPDATE_FREQUENCY = "CheckUpdateFrequency";
	public static final String PROXY_HOST = "ProxyHost";
	public static final String PROXY_PORT = "ProxyPort";
	public static final String NON_PROXY_HOSTS = "NonProxyHosts";
	public static final String PROXY_USER = "ProxyUser";
	public static final String PROXY_PASSWORD = "ProxyPassword";
	public static final String PROXY_TYPE = "ProxyType";
	public static final String SEND_ANONYMOUS_DATA = "SendAnonymousData";
	public static final String LAST_SEND_ANONYMOUS_DATA = "LastSendAnonymousData";

	private final Model model;

	public ConnectionManager(Model model) {
		this.model = model;
	}

	/* Update the proxy settings, once the field's own listener has stored the new text */
	public void initProxySettings(String str) {
		// The argument is ignored. Queuing with invokeLater makes this run after the event
		// currently being handled.
		SwingUtilities.invokeLater(this::initProxySettings);
	}

	/* Update the proxy settings */
	public void initProxySettings() {
		String proxyType = model.getParam(PROXY_TYPE);
		// "none" forces a direct setup, "" or "system" uses the operating system's proxies, and
		// any other value reads the manual host, port, exclusions and credentials.
		boolean none = proxyType.equals("none");
		// First clear proxy settings
		System.clearProperty("http.proxyHost");
		System.clearProperty("https.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyPort");
		System.clearProperty("http.nonProxyHosts");
		System.clearProperty("https.nonProxyHosts");
		System.clearProperty("http.proxyUser");
		System.clearProperty("https.proxyUser");
		if (none) {
			System.clearProperty("http.proxyPassword");
			System.clearProperty("https.proxyPassword");
		}

		if (none) {
			// Forced none fake proxy
		} else if (proxyType.isEmpty() || proxyType.equals("system")) {
			System.setProperty("java.net.useSystemProxies", "true");
		} else { // Manual proxy settings
			String hostname = model.getParam(PROXY_HOST);
			// The same host, port, exclusions, user and password apply to both http and https.
			System.setProperty("http.proxyHost", hostname);
			System.setProperty("https.proxyHost", hostname);
			String port = model.getParam(PROXY_PORT);
			if (port.isEmpty()) {
				port = "80";
			}
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", port);
			String nonHosts = model.getParam(NON_PROXY_HOSTS);
			System.setProperty("http.nonProxyHosts", nonHosts);
			System.setProperty("https.nonProxyHosts", nonHosts);
			String user = model.getParam(PROXY_USER);
			if (!user.isEmpty()) {
				System.setProperty("http.proxyUser", user);
				System.setProperty("https.proxyUser", user);
			}
			String password = model.getParam(PROXY_PASSWORD);
			if (!password.isEmpty()) {
				System.setProperty("http.proxyPassword", password);
				System.setProperty("https.proxyPassword", password);
			}
			// The check reads the password system property rather than the parameter, so a
			// password set by an earlier call also enables authentication.
			if (!user.isEmpty() && (System.getProperty("http.proxyPassword") != null)) {
				// authentication setup
				Authenticator.setDefault(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						// Only proxy challenges are answered. The password is read from the
						// property at request time, while the user name is fixed when the
						// authenticator is installed.
						if (getRequestorType() != RequestorType.PROXY) {
							return null;
						}
						return new PasswordAuthentication(user, System.getProperty("http.proxyPassword").toCharArray());
					}
				});
			}
		}
	}

	public static void initApplicationCheck(Model model) {
		// Check update and send data
		ConnectionManager connectionManager = new ConnectionManager(model);
		connectionManager.initProxySettings(); // get preferences
		connectionManager.checkUpdateLater();
		connectionManager.sendAnonymousDataLater();
	}

	public void checkUpdateLater() {
		if (model.getApp().isApplet()) {
			return; // Update only for real applications
		}
		// The first start only records the time, so the first check happens on a later start.
		String lastTime = model.getParam(LAST_UPDATE_CHECK);
		if (lastTime.isEmpty()) {
			model.setParam(LAST_UPDATE_CHECK, String.valueOf(System.currentTimeMillis()));
			return; // do not check update on first start
		}
		long time = Long.parseLong(lastTime);
		// Whole days, truncated: 10 days and 5 hours gives 10.
		long days = (System.currentTimeMillis() - time) / (60 * 60 * 24 * 1000);
		String freq = model.getParam(CHECK_UPDATE_FREQUENCY);
		// Check update when needed, monthly by default
		if (!freq.equals("never") && ((!freq.isEmpty() && !freq.equals("every month")) || (days >= 31)) && (!freq.equals("every week") || (days >= 7))) {
			checkForUpdate(60000, this::promptDownload); // Delay after start
		}
	}

	public void checkForUpdate(long delay, Consumer<String> consumer) {
		if (model.getApp().isApplet()) {
			return; // Update only for real applications
		}
		// The time is stored before the request, so a failed request still postpones the next
		// automatic check.
		model.setParam(LAST_UPDATE_CHECK, String.valueOf(System.currentTimeMillis()));
		SwingWorker<String, String> worker = new SwingWorker<String, String>() {
			@Override
			protected final String doInBackground() throws Exception {
				String version = URLUtils.readUrl(new URL("https://" + model.getRscString("Application.Website") + "/version.txt"));
				return version;
			}
			@Override
			protected final void done() {
				// On any failure version stays null. equals(null) is false, so the consumer gets
				// null, and it gets "" when the versions match.
				String version = null;
				try {
					version = get();
				} catch (Exception ex) {
					// Ignore error
				}
				boolean isLatest = model.getRscString("Application.Version").equals(version);
				consumer.accept(isLatest ? "" : version);
			}
		};
		// With a delay, a daemon thread sleeps and then starts the worker, so it never keeps the
		// JVM alive; an interruption cancels the check.
		if (delay > 0) {
			Thread thread = new Thread(() -> {
				try {
					Thread.currentThread().sleep(delay);
					worker.execute();
				} catch (InterruptedException ex) {
					// Nothing
				}
			});
			thread.setDaemon(true);
			thread.start();
		} else {
			worker.execute();
		}
	}

	private void promptDownload(String newVersion) {
		// done runs on the event thread, so the confirmation dialog below is shown there.
		if ((newVersion == null) || newVersion.isEmpty()) {
			return; // No need to disturb the user
		}
		String message = "New version available: " + newVersion + ". Download it ?";
		int result = JOptionPane.showConfirmDialog(model.getApp().getMainFrame(), message, "Download update ?", JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION) {
			Action browse = model.getActionContext().getBrowseAction("Homepage");
			// The action registered under "Homepage" is run with a null event.
			browse.actionPerformed(null);
		}
	}

	public void sendAnonymousDataLater() {
		String lastTime = model.getParam(LAST_SEND_ANONYMOUS_DATA);
		if (lastTime.isEmpty()) {
			// The first start only stores the time; the data is sent from the next start on.
			model.setParam(LAST_SEND_ANONYMOUS_DATA, String.valueOf(System.currentTimeMillis()));
			return; // do not send on first start
		}
		// The thread sleeps 60 s before sending. Any exception, including an unparsable stored
		// time, is only logged.
		Thread thread = new Thread("Send Anonymous Data") {
			@Override
			public void run() {
				try {
					Thread.currentThread().sleep(60000);
					sendAnonymousData();
				} catch (Exception ex) {
					LogManager.logError(ex);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public void sendAnonymousData() {
		String sendData = model.getParam(SEND_ANONYMOUS_DATA);
		if (sendData.isEmpty()) {
			// Set default value: Yes if not Pro
			model.setParam(SEND_ANONYMOUS_DATA, String.valueOf(!model.getApp().isPro()));
		}
		if (!model.getBoolParam(SEND_ANONYMOUS_DATA, !model.getApp().isPro())) {
			return; // Do not send anonymous data
		}
		String lastTime = model.getParam(LAST_SEND_ANONYMOUS_DATA);
		// The parameter holds milliseconds since the epoch; 0 means no time has been stored.
		long lastTimeInSeconds = lastTime.isEmpty() ? 0 : Long.parseLong(lastTime);
		// Update every week
		if (System.currentTimeMillis() - lastTimeInSeconds < 7 * 24 * 3600 * 1000) {
			return;
		}
		List<String> logsAfter = LogManager.getAllLogs(lastTimeInSeconds);
		// The time is stored before sending, so logs from a failed send are not sent again.
		model.setParam(LAST_SEND_ANONYMOUS_DATA, String.valueOf(System.currentTimeMillis()));
		String data = logsAfter.stream().collect(Collectors.joining("\n"));
		if (!data.isEmpty()) {
			sendData(data);
		}
	}

	public void sendData(String data) {
		String applisToken = obfuscate(data); // to make sure the data is not readable
		// The form body is feedback=<token>. It is UTF-8 encoded, and its length is fixed before
		// connecting; any error is only logged.
		String urlParameters = "feedback=" + applisToken;
		String request = "https://www.vendor.example/feedback.php";
		try {
			URL url = new URL(request);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("POST");	
			conn.setDoOutput(true);
			byte[] postData = urlParameters.getBytes(StandardCharsets.UTF_8);
			conn.setFixedLengthStreamingMode(postData.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.connect();
			try (OutputStream os = conn.getOutputStream()) {
				os.write(postData);
			}
		} catch (Exception ex) {
			LogManager.logError(ex);
		}
	}

	private String obfuscate(String input) {
		StringBuilder output = new StringBuilder(input.length());
		for (char c : input.toCharArray()) {
			// Characters 33 '!' to 79 'O' move up by 47 and 80 'P' to 126 '~' move down by 47, so
			// printable ASCII maps onto itself and a second pass restores the input. Spaces,
			// control characters and non-ASCII characters are unchanged. Example: 'A' (65) becomes
			// 'p' (112), and 'p' becomes 'A'.
			if ((c > 32) && (c <= 'O')) {
				c += 47;
			} else if ((c >= 'P') && (c <= '~')) {
				c -= 47;
			}
			output.append(c);
		}
		String tmp = output.toString();
		String encoded = Base64.getEncoder().encodeToString(tmp.getBytes(StandardCharsets.UTF_8));
		// One random lowercase letter is added at each end, so the token is two characters longer
		// than the Base64 text.
		char start = (char)('a' + new Random().nextInt(26));
		char end = (char)('a' + new Random().nextInt(26));
		// Base64 padding '=' is replaced by '.'
		return start + encoded.replace('=', '.') + end;
	}
}
