/*
 * Drives the login commands through a shell whose output is captured in memory, against a stub
 * cloud service that accepts one key and secret pair. Setup copies the install folder into a
 * temporary folder and points the install directory and user home there, so the token and public
 * key land in that folder. Tests that restart the stub reuse its port so the saved service URL
 * still reaches it. The shell, buffers and stub are shared by all tests, so each run of a command
 * first empties the buffers.
 */
package com.ibm.appscan.cli.cloud.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.cli.cloud.auth.handlers.LogoutHandler;
import com.ibm.appscan.cli.cloud.auth.providers.AuthenticationProvider;
import com.ibm.appscan.cli.common.DefaultShell;
import com.ibm.appscan.common.utils.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.cloud.CloudServiceStub;

/**
 * api_login, scx_login, the token check and get_pubkey against the cloud service stand-in.
 */
public class LoginTest {

	private static File s_dir;
	private static CloudServiceStub s_stub;
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();
	private static DefaultShell s_shell;

	@BeforeClass
	public static void start() throws Exception {
		// Copying the install lets get_pubkey write into dist/config without touching the real
		// install.
		s_dir = Files.createTempDirectory("login").toFile();
		FileUtils.copyDirectory(new File(System.getProperty("appscan.install.dir")), new File(s_dir, "dist"));
		System.setProperty("appscan.install.dir", new File(s_dir, "dist").getPath());
		// The token file is resolved under user.home, as the .appscan/cli.token path in the tests
		// shows.
		System.setProperty("user.home", s_dir.getPath());
		s_stub = CloudServiceStub.start(0, Map.of("key", "secret"));
		System.setProperty("BLUEMIX_SERVER", s_stub.getUrl());
		// Empty input means any read by a command hits end of stream at once instead of waiting.
		s_shell = new DefaultShell(new ByteArrayInputStream(new byte[0]), OUT, ERR);
	}

	@AfterClass
	public static void stop() throws Exception {
		s_stub.stop();
		FileUtils.deleteDirectory(s_dir);
	}

	/**
	 * Returns standard output followed by standard error, so a message is found whichever stream
	 * it went to.
	 */
	private static String run(String... args) {
		OUT.reset();
		ERR.reset();
		s_shell.exec(args);
		return OUT.toString(StandardCharsets.UTF_8) + ERR.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Each login command must first report an error for the wrong secret, then succeed with the
	 * right one.
	 */
	@Test
	public void loginFailsWithWrongSecretAndSucceedsWithTheRightOne() {
		Path token = s_dir.toPath().resolve(".appscan/cli.token");
		String text = run("api_login", "-u", "key", "-P", "wrong", "-service_url", s_stub.getUrl());
		assertTrue(text, text.contains(Messages.getMessage("login.error", s_stub.getUrl())));
		text = run("api_login", "-u", "key", "-P", "secret", "-service_url", s_stub.getUrl());
		assertTrue(text, text.contains(Messages.getMessage("login.success")));
		assertTrue(Files.isRegularFile(token));
		text = run("scx_login", "-u", "key", "-P", "wrong", "-service_url", s_stub.getUrl());
		assertTrue(text, text.contains(Messages.getMessage("login.error", s_stub.getUrl())));
		text = run("scx_login", "-u", "key", "-P", "secret", "-service_url", s_stub.getUrl());
		assertTrue(text, text.contains(Messages.getMessage("login.success")));
	}

	@Test
	public void tokenCheckAsksTheServerAndPersistedLoginsLogInAgain() throws Exception {
		AuthenticationProvider provider = AuthenticationProvider.getInstance();
		run("api_login", "-u", "key", "-P", "secret", "-service_url", s_stub.getUrl());
		assertFalse(provider.isTokenExpired());
		// With EXPIRE set, a login made without -persist is reported as expired.
		System.setProperty("EXPIRE", "true");
		assertTrue("not persisted: stays expired", provider.isTokenExpired());

		run("api_login", "-u", "key", "-P", "secret", "-service_url", s_stub.getUrl(), "-persist");
		int port = s_stub.getPort();
		// A restarted stub starts with no tokens, so the old token is no longer known to it.
		s_stub.stop();
		s_stub = CloudServiceStub.start(port, Map.of("key", "secret"));
		// With -persist, the provider logs in again on its own and the token counts as valid.
		assertFalse("the restarted service knows no token: logs in again", provider.isTokenExpired());
	}

	@Test
	public void logoutAfterTheServiceForgotTheTokenLogsOutWithTheNewOneAndForgets() throws Exception {
		run("api_login", "-u", "key", "-P", "secret", "-service_url", s_stub.getUrl(), "-persist");
		int port = s_stub.getPort();
		s_stub.stop();
		s_stub = CloudServiceStub.start(port, Map.of("key", "secret"));
		// Logout must still succeed against the restarted service, and the token file must be gone
		// afterward.
		assertTrue(new LogoutHandler().logoutAndForget());
		assertFalse(Files.exists(s_dir.toPath().resolve(".appscan/cli.token")));
	}

	@Test
	public void publicKeyIsSavedInTheConfigFolderAndCopied() throws Exception {
		File copy = new File(s_dir, "keys");
		copy.mkdirs();
		// The key is saved under the copied install's config folder and copied into the folder
		// given with -d.
		run("get_pubkey", "-d", copy.getPath());
		File saved = new File(s_dir, "dist/config/rsa.pub");
		assertNotNull(CryptoUtils.readPublicKey(saved.getPath()));
		assertTrue(new File(copy, "rsa.pub").isFile());
	}
}
