/*
 * Exercises the app tab's download manager against the test server: each test adds tasks through
 * add and then waits on their sizes, statuses and the manager's task list. AppStoreTest's net()
 * object is shared state: setting hold keeps downloads from finishing, and error receives the
 * server's failure message. Finished downloads are checked through the APK file manager's list.
 * The restart test rebuilds a DownloadManager and an APKFileManager from the same app to read back
 * what the stopped tasks left.
 */
package com.obvovik.xiaoyulian;

import static com.obvovik.xiaoyulian.AppStoreTest.xy;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.obvovik.downloadmanager.APKFileManager;
import com.obvovik.downloadmanager.DownloadManager;
import com.obvovik.downloadmanager.DownloadTask;

/** The rules of the app tab's downloads: resume, two at once, failure, the lists across a restart. */
public class DownloadTest extends AppTest {

	/**
	 * Each test starts from the same fresh process that AppStoreTest sets up.
	 */
	@Before
	public void newProcess() {
		new AppStoreTest().newProcess();
	}

	/**
	 * The name is "游戏" plus the id, so id 10 gives "游戏10", which the restart test checks after the
	 * list is restored.
	 */
	static DownloadTask add(String gid) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("id", gid);
		m.put("name", "游戏" + gid);
		xy().getDownloadManager().addTask(m);
		return xy().getDownloadManager().getTask(gid);
	}

	/** The stand-in counts only downloads of the whole file. */
	static int downloads(String gid) throws Exception {
		// Reads data.downNum from the game's info answer.
		return new JSONObject(stub("/api/client/gameinfo?gid=" + gid)).getJSONObject("data").getInt("downNum");
	}

	@Test
	public void resumesFromTheBytesOnDisk() throws Exception {
		// The whole file, asked for with an open range from byte 0, is the expected result of the
		// resumed download.
		URLConnection c = new URL("http://api.gamehub.example/download/game-5.apk").openConnection();
		c.setRequestProperty("Range", "bytes=0-");
		byte[] apk = c.getInputStream().readAllBytes();
		// Only the first 10000 bytes go into the .tmp file, so the manager must fetch the rest and
		// join it on.
		File tmp = new File(DownloadManager.SDPATH + DownloadManager.App + "5.apk.tmp");
		tmp.getParentFile().mkdirs();
		Files.write(tmp.toPath(), Arrays.copyOf(apk, 10000));
		int before = downloads("5");
		add("5");
		assertArrayEquals(apk, Files.readAllBytes(new File(AppStoreTest.started().getData().getPath()).toPath()));
		// Resuming from a partial file leaves the count unchanged.
		assertEquals(before, downloads("5"));
		assertEquals("com.gamehub.game5", xy().getAPKFileManager().getApkFile("5").getPackageName());
	}

	@Test
	public void runsTwoAtOnceAndQueuesTheRest() throws Exception {
		AppStoreTest.Net net = AppStoreTest.net();
		// Held downloads receive bytes but do not finish, so the first two keep their places.
		net.hold = true;
		DownloadTask a = add("6"), b = add("7"), c = add("8"), d = add("9"), e = add("10");
		waitFor(() -> a.getCurrentSize() > 0 && b.getCurrentSize() > 0);
		assertEquals(2, c.status);
		assertEquals(2, d.status);
		// Stopping task 6 frees a place, so c, next in line, starts.
		xy().getDownloadManager().stop("6");
		waitFor(() -> c.getCurrentSize() > 0);
		assertEquals(2, d.status);
		xy().getDownloadManager().removeTask(b); // a cancelled download hands its place on
		waitFor(() -> d.getCurrentSize() > 0);
		assertEquals(2, e.status);
		// a completed download hands its place on too
		net.hold = false;
		waitFor(() -> xy().getDownloadManager().getTaskList().size() == 1);
		assertEquals(a, xy().getDownloadManager().getTaskList().get(0));
		assertEquals(3, xy().getAPKFileManager().getApkList().size());
	}

	@Test
	public void aFailedDownloadStaysPaused() throws Exception {
		AppStoreTest.Net net = AppStoreTest.net();
		DownloadTask t = add("99");
		// Id 99 is unknown to the server, so the download fails with its message.
		waitFor(() -> net.error != null);
		assertEquals("游戏不存在", net.error);
		assertEquals(1, t.status);
		assertEquals(Arrays.asList(t), xy().getDownloadManager().getTaskList());
	}

	@Test
	public void theListsOutliveARestart() throws Exception {
		// Held, so no task finishes before the simulated end of the process.
		AppStoreTest.net().hold = true;
		DownloadTask a = add("10"), b = add("11");
		add("12");
		waitFor(() -> a.getCurrentSize() > 0 && b.getCurrentSize() > 0);
		for (DownloadTask t : xy().getDownloadManager().getTaskList())
			t.TaskStop(); // the app's process ends
		// the next start of the app restores the list and restarts the downloads
		List<DownloadTask> tasks = new DownloadManager(app(), xy()).getTaskList();
		assertEquals("游戏10", tasks.get(0).getName());
		assertEquals(3, tasks.size());
		// The restored tasks finish and leave the list, and a new APKFileManager then finds three
		// files on disk.
		waitFor(() -> tasks.isEmpty());
		assertEquals(3, new APKFileManager(app()).getApkList().size());
	}
}
