package com.rennerio.honda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennerio.honda.utils.Constants;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends ServiceTest {

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/** Starts the login screen and lets its update check end. */
	static LoginActivity startLogin() {
		ShadowToast.reset();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		flush();
		return login;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sameVersionOrNoServiceFindsNoUpdate() {
		startLogin();
		assertEquals("No Update found", toast());
		service.stop();
		startLogin();
		assertEquals("No Update found", toast());
	}

	@Test
	public void newerVersionIsDownloadedAndChecked() throws Exception {
		Constants.vDirPath = storage.getRoot() + "/Download";
		service.versionCode = 2;
		startLogin();
		assertEquals("Update Failed...", toast());

		byte[] served = "a newer build".getBytes("UTF-8");
		service.apkFile = storage.newFile("served.apk").getPath();
		Files.write(new File(service.apkFile).toPath(), served);
		LoginActivity login = startLogin();
		assertEquals("Update files Corrupted...", toast());
		assertArrayEquals(served, Files.readAllBytes(new File(Constants.vDirPath, Constants.vFileName).toPath()));
		assertTrue(login.getDatabasePath("HONDA_DB").exists());
	}
}
