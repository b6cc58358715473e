/*
 * Drives a real session against an in-memory central peer. setUp points PureUtils.rootDir at a new
 * temporary folder and clears the static shutdown flag and file cache, which outlive a session.
 * start writes the two conf files before building the session, because they are read again
 * whenever a setting is used. tearDown shuts down any session still open. Because the session
 * keeps its state in static fields, every test relies on setUp resetting them. The tests cover
 * priorities, files, reconnection, refused IDs, patch mismatch, two-way reads, a shutdown race and
 * the disk buffer.
 */
package com.me.opmanager.extranet.remote.communication.fw.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.PureUtils;
import com.me.opmanager.extranet.remote.communication.fw.CentralServerStandIn;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectBuffer;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.utils.common.XmlParseUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The session's jobs against the central server stand-in, with settings of the test's own: a
 * two-second WriteInterval, a one-second ReadInterval and two objects in memory per buffer.
 */
public class SPPRegionalSessionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private CentralServerStandIn central = null;
	private SPPRegionalSession session = null;

	@Before
	public void setUp()
	{
		// Every conf file and buffer folder is resolved under rootDir, so each test gets its own.
		PureUtils.rootDir = this.folder.getRoot().getPath();
		// SHUTDOWN is static, so a shutdown left over from the previous test would otherwise stop
		// the new session's threads at once.
		SPPRegionalSession.setShutdownFlag(false);
		// The file cache is static too; names left in it from an earlier test would otherwise be
		// uploaded by the next session.
		SPPRegionalSession.hpFileCache.clear();
	}

	@After
	public void tearDown() throws Exception
	{
		if (this.session != null)
		{
			stop();
		}
	}

	private void start(String mode, String customerID, String patchVersion) throws Exception
	{
		File conf = new File(PureUtils.rootDir, "conf");
		conf.mkdirs();
		// Mode 1 leaves readThread null and Mode 2 starts one, as the tests below assert; the
		// short intervals keep each wait to a second or two.
		Files.writeString(new File(conf, "communication.conf").toPath(), "MaxBufferSize=2\nMode=" + mode + "\nReadInterval=1\nWriteInterval=2\n");
		// The customer ID here is 7, so a test that passes 8 for central's ID gets a refusal.
		Files.writeString(new File(conf, "customer.conf").toPath(), "customerID=7\nprobeInstanceID=3\nregionID=5\n");
		// A null patchVersion leads to a match and "2" to a mismatch, as the tests that use them
		// show.
		this.central = new CentralServerStandIn(customerID, "3", patchVersion);
		this.session = new SPPRegionalSession("localhost", 9090, true, this.central);
	}

	/**
	 * Shuts the session down and checks that its threads end.
	 */
	private void stop() throws Exception
	{
		this.session.shutDown();
		for (Thread thread : new Thread[] {this.session.writeThread, this.session.readThread})
		{
			if (thread != null)
			{
				// The join is bounded at two seconds, so a thread that hangs fails the assertion
				// instead of blocking the run.
				thread.join(2000);
				assertFalse(thread.isAlive());
			}
		}
	}

	private static DataObject data(String name)
	{
		// An element with no attributes serializes as <Name/>, the form the assertions compare
		// against.
		return DataObjectUtil.getDataObject(XmlParseUtil.createNewDocument().createElement(name));
	}

	private List<String> received()
	{
		return this.central.getReceived().stream().map(DataObject::getElementData).collect(Collectors.toList());
	}

	private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		// The condition is evaluated again after the loop, so one that turns true right at the
		// deadline still counts.
		return condition.getAsBoolean();
	}

	@Test
	public void startsAndSendsAtEachPriority() throws Exception
	{
		start("1", "7", null);
		assertTrue(SPPRegionalSession.probeStarted && SPPRegionalSession.ID_REQUEST_STATUS && this.session.writeThread.isAlive());
		// Mode 1 is one-way, so no read thread exists.
		assertNull(this.session.readThread);
		assertFalse(this.session.sendDataToPeer(null, 100, 1));
		// Priorities run from 0 to 3; 4 is refused.
		assertFalse(this.session.sendDataToPeer(data("Invalid"), 100, 4));
		assertTrue(this.session.sendDataToPeer(data("P0"), 100, 0));
		// Priority 0 has already been written when sendDataToPeer returns, as this check right
		// after it shows.
		assertEquals(List.of("<P0/>"), received());
		assertTrue(this.session.sendDataToPeer(data("P2"), 100, 2));
		assertTrue(this.session.sendDataToPeer(data("P3"), 100));
		Thread.sleep(300);
		// After 300 ms only P0 has arrived, because P2 and P3 are still queued.
		assertEquals(1, received().size());
		// 2 and 3 wait for the timed flush, 1 is flushed at once
		assertTrue(waitFor(() -> received().size() == 3, 4000));
		assertTrue(this.session.sendDataToPeer(data("P1"), 100, 1));
		// 1000 ms is well under the two-second WriteInterval, so only a flush started at once can
		// meet it.
		assertTrue(waitFor(() -> received().size() == 4, 1000));
		// P1 comes last because P2 and P3 were already sent by the timed flush before P1 was
		// queued.
		assertEquals(List.of("<P0/>", "<P2/>", "<P3/>", "<P1/>"), received());
	}

	@Test
	public void sendsFilesAtPriorityOneOnly() throws Exception
	{
		start("1", "7", null);
		File file = this.folder.newFile("data.txt");
		Files.writeString(file.toPath(), "abc");
		// Files are taken only at priority 1; at priority 2 the call returns false.
		assertFalse(this.session.sendFileToPeer(file.getPath(), 100, 2));
		assertFalse(this.session.sendFileToPeer("", 100, 1));
		assertTrue(this.session.sendFileToPeer(file.getPath(), 100, 1));
		// The names are queued without a check that they exist, and central counts them among the
		// three uploads.
		assertTrue(this.session.sendFilesToPeer(new Vector<String>(List.of("two", "three")), 100, 1));
		assertTrue(waitFor(() -> this.central.getFiles().size() == 3, 1000));
		// central records the size for each path: "abc" is 3 bytes.
		assertEquals(Long.valueOf(3), this.central.getFiles().get(file.getPath()));
	}

	@Test
	public void keepsDataWhileCentralIsUnreachableAndReconnectsUnlessFailover() throws Exception
	{
		start("1", "7", null);
		this.central.setReachable(false);
		this.session.sendDataToPeer(data("Queued"), 100, 1);
		// With central unreachable the write fails, connectionLost runs, and communicationStatus
		// drops.
		assertTrue(waitFor(() -> !this.session.communicationStatus, 1000));
		this.session.setFailoverFlag(true);
		this.central.setReachable(true);
		Thread.sleep(2500);
		// With failover set, reconnect never checks, so even with central back the connection
		// stays down for 2500 ms, more than two ReadIntervals.
		assertFalse(this.session.communicationStatus);
		assertTrue(received().isEmpty());
		this.session.setFailoverFlag(false);
		// Once failover is cleared, the next reconnect check succeeds and a later flush sends the
		// queued object.
		assertTrue(waitFor(() -> received().equals(List.of("<Queued/>")), 6000));
		assertTrue(this.session.communicationStatus);
	}

	@Test
	public void refusedIDsShutTheRegionDown() throws Exception
	{
		start("1", "8", null);
		assertFalse(SPPRegionalSession.ID_REQUEST_STATUS);
		assertTrue(SPPRegionalSession.SHUTDOWN);
		assertFalse(SPPRegionalSession.probeStarted);
		// A refused ID leaves the session shut down and without a write thread before start
		// returns.
		assertNull(this.session.writeThread);
	}

	@Test
	public void patchVersionMismatchBlocksWrites() throws Exception
	{
		start("1", "7", "2");
		// Patch "2" makes central report a mismatch during the handshake.
		assertTrue(SPPRegionalSession.BLOCK_WRITE);
		this.session.sendDataToPeer(data("Blocked"), 100, 1);
		Thread.sleep(2500);
		// 2500 ms covers a full WriteInterval, yet nothing arrives because canWrite stays false.
		assertTrue(received().isEmpty());
	}

	@Test
	public void twoWayModeHandsCentralDataToItsListener() throws Exception
	{
		start("2", "7", null);
		assertFalse(SPPRegionalSession.BLOCK_WRITE);
		List<String> got = new CopyOnWriteArrayList<String>();
		// Notification type 50 routes central's object to this listener when the read thread
		// publishes it.
		this.session.registerForNotification(50, dataObject -> got.add(dataObject.getElementData()));
		DataObject order = data("Order");
		order.setNotificationType(50);
		this.central.queueForProbe(order);
		// The 3000 ms wait allows for the one-second ReadInterval before the read.
		assertTrue(waitFor(() -> got.equals(List.of("<Order/>")), 3000));
	}

	@Test
	public void shutDownEndsWhenAReadFinishesJustBeforeItWaits() throws Exception
	{
		start("2", "7", null);
		CountDownLatch reading = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// The transport is replaced by one whose read blocks until release is counted down, so the
		// read thread is held mid-read with READ_OPER true.
		this.session.setCommImpl(new CentralServerStandIn("7", "3", null)
		{
			@Override
			public DataObject read() throws Exception
			{
				reading.countDown();
				release.await();
				return null;
			}
		});
		assertTrue(reading.await(3, TimeUnit.SECONDS));
		Thread shutDown = new Thread(this.session::shutDown);
		shutDown.setDaemon(true);
		// shutDown has seen the read and the read ends before shutDown can wait
		synchronized (this.session.shutDownLock)
		{
			shutDown.start();
			// shutDown blocks on shutDownLock, which the test holds, as the BLOCKED state
			// confirms.
			assertTrue(waitFor(() -> shutDown.getState() == Thread.State.BLOCKED, 2000));
			// The read returns null, so the read thread goes on to its own shutDownLock block and
			// blocks there too.
			release.countDown();
			assertTrue(waitFor(() -> this.session.readThread.getState() == Thread.State.BLOCKED, 2000));
		}
		// Leaving the block lets both threads compete for the lock; shutDown must finish within
		// two seconds whichever thread takes it first.
		shutDown.join(2000);
		assertFalse(shutDown.isAlive());
		// Cleared so that tearDown does not shut the session down a second time.
		this.session = null;
	}

	@Test
	public void newSessionDeliversWhatTheLastLeftQueuedOnceTheBufferIsReset() throws Exception
	{
		start("1", "7", null);
		for (String name : List.of("A", "B", "C"))
		{
			// Priority 2 is not sent at once, so all three objects are still queued when stop runs
			// right after.
			this.session.sendDataToPeer(data(name), 100, 2);
		}
		stop();
		// Lost counts: only resetBuffer finds the queued files again.
		Files.write(new File(PureUtils.rootDir, "communication/highpriority/DataID.dmp").toPath(), new byte[16]);
		// stop left SHUTDOWN set, and it has to be cleared before a new session can start.
		SPPRegionalSession.setShutdownFlag(false);
		start("1", "7", null);
		// resetBuffer recounts the .dmp files, after which the timed flush sends A, B and C in
		// order.
		assertTrue(this.session.resetBuffer());
		assertTrue(waitFor(() -> received().equals(List.of("<A/>", "<B/>", "<C/>")), 4000));
	}

	@Test
	public void bufferIsFirstInFirstOutAcrossMemoryAndFilesAndRecountsItsFiles() throws Exception
	{
		String dir = this.folder.newFolder("buffer").getPath();
		// With maxCacheValue 2, A and B go to 0.dmp, C and D go to 1.dmp, and E stays in tail;
		// nextFile ends at 2.
		DataObjectBuffer buffer = new DataObjectBuffer(dir, 2, "DataID.dmp");
		for (String name : List.of("A", "B", "C", "D", "E"))
		{
			buffer.add(data(name));
		}
		// Polling loads 0.dmp into head and deletes the file, leaving B in head.
		assertEquals("<A/>", buffer.poll().getElementData());
		// close writes B back as 0.dmp, with firstFile lowered from 1 to 0, and E as 2.dmp, giving
		// counts 0 and 3.
		buffer.close();
		buffer = new DataObjectBuffer(dir, 2, "DataID.dmp");
		// The reopened buffer reads counts 0 and 3 from DataID.dmp, so B comes first again.
		assertEquals("<B/>", buffer.peek().getElementData());
		buffer.close();
		// Zeroed counts: the three files stay on disk, but peek sees none of them.
		Files.write(new File(dir, "DataID.dmp").toPath(), new byte[16]);
		buffer = new DataObjectBuffer(dir, 2, "DataID.dmp");
		assertNull(buffer.peek());
		// The recount finds 0.dmp to 2.dmp and sets the counts to 0 and 3.
		buffer.resetFileCounts();
		// F joins tail, behind every file, so it is polled last.
		buffer.add(data("F"));
		List<String> polled = new ArrayList<String>();
		for (DataObject dataObject = buffer.poll(); dataObject != null; dataObject = buffer.poll())
		{
			polled.add(dataObject.getElementData());
		}
		assertEquals(List.of("<B/>", "<C/>", "<D/>", "<E/>", "<F/>"), polled);
	}
}
