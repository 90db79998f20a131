/*
 * Stand-in for the password recovery e-mail service at https://recovery-mail.example/email_service
 * that Main's RecoveryEmailRequester posts to; written for this host, not the real service.
 * A POST of the form fields `email` and `password` composes a message telling that address its
 * password and delivers it as one .eml file into a local mailbox folder (system property
 * recovery.mail.dir, default <java.io.tmpdir>/recovery-mail/mailbox), then answers
 * {"result":"send email ok"}; with no address, one that is not an e-mail address, or a failed
 * delivery it answers {"result":"send email failed"}. It listens on 127.0.0.1:443 with the key that
 * the build makes in target/tls; the runs reach it under its own name through the JVM hosts file
 * stubs/hosts. Start it on its own with: java stubs/example/recoverymail/RecoveryMailServer.java
 */
package example.recoverymail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RecoveryMailServer {
	public static final String PATH = "/email_service";
	private static final Pattern ADDRESS = Pattern.compile("[^@\\s<>\"]+@[^@\\s<>\"]+\\.[^@\\s<>\"]+");
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final AtomicInteger sent = new AtomicInteger();

	private RecoveryMailServer() {
	}

	/** The mailbox folder named by recovery.mail.dir, or its default. */
	public static File mailbox() {
		return new File(System.getProperty("recovery.mail.dir",
				new File(System.getProperty("java.io.tmpdir"), "recovery-mail/mailbox").getPath()));
	}

	/** Starts the service on 127.0.0.1:443 with the key in target/tls/stub-key.p12, delivering into the given folder. */
	public static HttpServer start(final File mailbox) throws Exception {
		KeyStore keys = KeyStore.getInstance(new File("target/tls/stub-key.p12"), "changeit".toCharArray());
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext(PATH, exchange -> handle(exchange, mailbox));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		File mailbox = mailbox();
		start(mailbox);
		System.out.println("recovery mail service on https://127.0.0.1:443" + PATH + ", mail lands in " + mailbox);
	}

	private static void handle(HttpExchange exchange, File mailbox) throws IOException {
		if (!exchange.getRequestMethod().equals("POST")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		Charset charset = StandardCharsets.ISO_8859_1; // what a form without a charset is sent in
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher m = CHARSET.matcher(type == null ? "" : type);
		if (m.find())
			charset = Charset.forName(m.group(1));
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		String result = send(mailbox, form.get("email"), form.get("password")) ? "send email ok" : "send email failed";
		byte[] body = ("{\"result\":\"" + result + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Composes the recovery message and delivers it into the mailbox; false when it cannot. */
	static boolean send(File mailbox, String address, String password) {
		if (address == null || !ADDRESS.matcher(address.trim()).matches())
			return false;
		address = address.trim();
		String message = "From: IsAiZan <no-reply@recovery-mail.example>\r\n"
				+ "To: <" + address + ">\r\n"
				+ "Subject: =?UTF-8?B?" + Base64.getEncoder().encodeToString("IsAiZan 記帳密碼".getBytes(StandardCharsets.UTF_8)) + "?=\r\n"
				+ "Date: " + new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()) + "\r\n"
				+ "MIME-Version: 1.0\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n"
				+ "Content-Transfer-Encoding: 8bit\r\n"
				+ "\r\n"
				+ "您好，\r\n\r\n您在 IsAiZan 記帳設定的密碼是：" + (password == null ? "" : password) + "\r\n\r\n"
				+ "如果您沒有要求寄送密碼，請忽略這封信。\r\n";
		try {
			Files.createDirectories(mailbox.toPath());
			String name = System.currentTimeMillis() + "-" + sent.incrementAndGet() + ".eml";
			Files.write(new File(mailbox, name).toPath(), message.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
