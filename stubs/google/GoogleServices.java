/*
 * Stands in for the Google services behind the app's backup to Google Documents (MainView menu
 * items 34 and 35, Util's URLs, SavingMasterDatabaseService.uploadToGoogleDocuments and
 * downloadFromGoogleDocuments): the OAuth 1.0a endpoints at https://www.google.com/accounts/,
 * the documents list feed at https://docs.google.com/feeds/default/private/full and the
 * spreadsheet export at https://spreadsheets.google.com/feeds/download/spreadsheets/Export.
 * One HTTPS server answers for all three host names (the JVM's hosts file points them here).
 * Tokens and documents are kept in memory; every request signed with OAuth is checked by
 * recomputing its HMAC-SHA1 signature with signpost, with the secrets this server issued.
 * The anonymous consumer (key and secret "anonymous") is the only one it knows.
 */
package google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import oauth.signpost.OAuth;
import oauth.signpost.commonshttp.HttpRequestAdapter;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.signature.HmacSha1MessageSigner;

import org.apache.http.client.methods.HttpRequestBase;

public class GoogleServices {
	static final String CONSUMER = "anonymous";
	static final String DOCUMENTS = "/feeds/default/private/full";
	static final String EXPORT = "/feeds/download/spreadsheets/Export";

	/** A request token (access == false) until it is traded, then an access token. */
	private static class Token {
		String secret, callback, verifier, scope;
		boolean access;
	}

	private static class Document {
		String key, title;
		byte[] content;
	}

	private static final Token NO_TOKEN = new Token();
	private final Map<String, Token> tokens = new LinkedHashMap<String, Token>();
	private final Map<String, Document> documents = new LinkedHashMap<String, Document>();
	private final SecureRandom random = new SecureRandom();
	private final HttpsServer server;

	/** Serves on 127.0.0.1:port with the key in a PKCS12 key store. */
	public GoogleServices(int port, File keyStore, String password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password.toCharArray());
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: [port, default 443] [key store, default target/tls/stub-key.p12 with password changeit]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		File keyStore = new File(args.length > 1 ? args[1] : "target/tls/stub-key.p12");
		new GoogleServices(port, keyStore, "changeit");
		System.out.println("Google stand-in on https://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getRawPath();
			HttpParameters query = OAuth.decodeForm(x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			if (path.equals("/accounts/OAuthGetRequestToken"))
				requestToken(x, query, body);
			else if (path.equals("/accounts/OAuthAuthorizeToken"))
				authorize(x, query);
			else if (path.equals("/accounts/OAuthGetAccessToken"))
				accessToken(x, query, body);
			else if (path.equals(DOCUMENTS) || path.startsWith(DOCUMENTS + "/") || path.equals(EXPORT))
				documents(x, path, query, body);
			else
				reply(x, 404, "Not found");
		} catch (Exception e) {
			reply(x, 500, String.valueOf(e));
		}
	}

	private void requestToken(HttpExchange x, HttpParameters query, byte[] body) throws Exception {
		HttpParameters oauth = new HttpParameters();
		if (oauth(x, query, body, oauth) != NO_TOKEN) {
			reply(x, 401, "Invalid consumer or signature");
			return;
		}
		String callback = oauth.getFirst(OAuth.OAUTH_CALLBACK, true);
		if (callback == null || query.getFirst("scope", true) == null) {
			reply(x, 400, "oauth_callback and scope are needed");
			return;
		}
		Token token = new Token();
		token.secret = random();
		token.callback = callback;
		token.scope = query.getFirst("scope", true);
		String key = random();
		tokens.put(key, token);
		reply(x, 200, "application/x-www-form-urlencoded", "oauth_token=" + OAuth.percentEncode(key) + "&oauth_token_secret="
				+ OAuth.percentEncode(token.secret) + "&oauth_callback_confirmed=true");
	}

	/** The authorization page: the user approves, and it sends the browser to the callback with a verifier. */
	private void authorize(HttpExchange x, HttpParameters query) throws IOException {
		String key = query.getFirst(OAuth.OAUTH_TOKEN, true);
		Token token = key == null ? null : tokens.get(key);
		if (token == null || token.access) {
			reply(x, 400, "The page you requested is invalid.");
			return;
		}
		token.verifier = random();
		String back = token.callback + (token.callback.contains("?") ? "&" : "?") + "oauth_token=" + OAuth.percentEncode(key)
				+ "&oauth_verifier=" + OAuth.percentEncode(token.verifier);
		x.getResponseHeaders().set("Location", back);
		reply(x, 302, "text/html; charset=UTF-8", "<html><body>Access granted to " + escape(token.scope)
				+ ". <a href=\"" + escape(back) + "\">Continue</a></body></html>");
	}

	private void accessToken(HttpExchange x, HttpParameters query, byte[] body) throws Exception {
		HttpParameters oauth = new HttpParameters();
		Token request = oauth(x, query, body, oauth);
		if (request == null || request == NO_TOKEN || request.access || request.verifier == null
				|| !request.verifier.equals(oauth.getFirst(OAuth.OAUTH_VERIFIER, true))) {
			reply(x, 401, "Invalid request token or verifier");
			return;
		}
		tokens.values().remove(request);
		Token token = new Token();
		token.secret = random();
		token.scope = request.scope;
		token.access = true;
		String key = random();
		tokens.put(key, token);
		reply(x, 200, "application/x-www-form-urlencoded",
				"oauth_token=" + OAuth.percentEncode(key) + "&oauth_token_secret=" + OAuth.percentEncode(token.secret));
	}

	private void documents(HttpExchange x, String path, HttpParameters query, byte[] body) throws Exception {
		Token token = oauth(x, query, body, new HttpParameters());
		String url = url(x).replaceFirst(":[0-9]+/", "/");
		boolean inScope = false;
		for (String scope : token == null || !token.access ? new String[0] : token.scope.split(" "))
			inScope |= url.startsWith(scope);
		if (!inScope) {
			reply(x, 401, "Token invalid");
			return;
		}
		String method = x.getRequestMethod();
		if (path.equals(EXPORT) && method.equals("GET")) {
			Document document = documents.get(String.valueOf(query.getFirst("key", true)));
			if (document == null)
				reply(x, 404, "No such document");
			else if (!"csv".equals(query.getFirst("exportFormat", true)))
				reply(x, 400, "Only exportFormat=csv is served here");
			else
				reply(x, 200, "text/csv; charset=UTF-8", document.content);
		} else if (path.equals(DOCUMENTS) && method.equals("GET")) {
			String title = query.getFirst("title", true);
			boolean exact = "true".equals(query.getFirst("title-exact", true));
			StringBuilder feed = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n"
					+ "<feed xmlns='http://www.w3.org/2005/Atom'>"
					+ "<title>Available Documents</title>");
			for (Document document : documents.values())
				if (title == null || (exact ? document.title.equalsIgnoreCase(title)
						: document.title.toLowerCase().contains(title.toLowerCase())))
					feed.append(entry(document));
			reply(x, 200, "application/atom+xml; charset=UTF-8", feed.append("</feed>").toString());
		} else if (path.equals(DOCUMENTS) && method.equals("POST")) {
			String type = x.getRequestHeaders().getFirst("Content-Type");
			String slug = x.getRequestHeaders().getFirst("Slug");
			if (type == null || !type.startsWith("text/csv") || slug == null) {
				reply(x, 400, "A text/csv body with a Slug is needed");
				return;
			}
			Document document = new Document();
			document.key = random();
			document.title = slug.contains(".") ? slug.substring(0, slug.lastIndexOf('.')) : slug;
			document.content = body;
			documents.put(document.key, document);
			reply(x, 201, "application/atom+xml; charset=UTF-8", "<?xml version='1.0' encoding='UTF-8'?>\n"
					+ entry(document).replace("<entry>", "<entry xmlns='http://www.w3.org/2005/Atom'>"));
		} else if (path.startsWith(DOCUMENTS + "/") && method.equals("DELETE")) {
			boolean gone = documents.remove(path.substring(DOCUMENTS.length() + 1)) != null;
			reply(x, gone ? 200 : 404, gone ? "" : "No such document");
		} else
			reply(x, 405, "Method not allowed");
	}

	/** An Atom entry; its resourceId is in the gd namespace declared as the element's default, so its name reads resourceId. */
	private static String entry(Document document) {
		String src = "https://spreadsheets.google.com" + EXPORT + "?key=" + document.key;
		return "<entry><id>https://docs.google.com" + DOCUMENTS + "/spreadsheet%3A" + document.key + "</id><title>"
				+ escape(document.title) + "</title><content type='text/csv' src='" + src + "'/>"
				+ "<resourceId xmlns='http://schemas.google.com/g/2005'>spreadsheet:" + document.key + "</resourceId></entry>";
	}

	/**
	 * Checks the OAuth Authorization header as signpost writes it: consumer, token and HMAC-SHA1
	 * signature over the method, URL, query and header parameters (and a form body). Puts the
	 * header's parameters into `oauth`; returns the signing token, NO_TOKEN when the request was
	 * signed without one, or null when the check fails.
	 */
	private Token oauth(HttpExchange x, HttpParameters query, byte[] body, HttpParameters oauth) throws Exception {
		oauth.putAll(OAuth.oauthHeaderToParamsMap(x.getRequestHeaders().getFirst(OAuth.HTTP_AUTHORIZATION_HEADER)), false);
		String signature = oauth.getFirst(OAuth.OAUTH_SIGNATURE, true);
		String key = oauth.getFirst(OAuth.OAUTH_TOKEN, true);
		Token token = key == null ? NO_TOKEN : tokens.get(key);
		if (token == null || signature == null || !CONSUMER.equals(oauth.getFirst(OAuth.OAUTH_CONSUMER_KEY, true))
				|| !"HMAC-SHA1".equals(oauth.getFirst(OAuth.OAUTH_SIGNATURE_METHOD, true)))
			return null;
		HttpParameters signed = new HttpParameters();
		signed.putAll(oauth, false);
		signed.putAll(query, true);
		String type = x.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith(OAuth.FORM_ENCODED))
			signed.putAll(OAuth.decodeForm(new String(body, StandardCharsets.UTF_8)), true);
		signed.remove(OAuth.OAUTH_SIGNATURE);
		signed.remove("realm");
		HmacSha1MessageSigner signer = new HmacSha1MessageSigner();
		signer.setConsumerSecret(CONSUMER);
		signer.setTokenSecret(token.secret);
		final String method = x.getRequestMethod();
		HttpRequestBase request = new HttpRequestBase() {
			public String getMethod() {
				return method;
			}
		};
		request.setURI(URI.create(url(x)));
		return signer.sign(new HttpRequestAdapter(request), signed).equals(signature) ? token : null;
	}

	/** The URL the client asked for, as it signed it. */
	private static String url(HttpExchange x) {
		return "https://" + x.getRequestHeaders().getFirst("Host") + x.getRequestURI().getRawPath();
	}

	private String random() {
		byte[] bytes = new byte[18];
		random.nextBytes(bytes);
		return java.util.Base64.getUrlEncoder().encodeToString(bytes);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static void reply(HttpExchange x, int status, String text) throws IOException {
		reply(x, status, "text/plain; charset=UTF-8", text);
	}

	private static void reply(HttpExchange x, int status, String type, String text) throws IOException {
		reply(x, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
		x.close();
	}
}
