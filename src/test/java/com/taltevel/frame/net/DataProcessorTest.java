/*
 * Exercises the DataProcessor singleton against an HttpServer that starts on a free loopback port
 * before each test and stops after it. Every request is given the shared listener, which queues
 * each callback as a type, status, data triple. answer() takes the next triple off that queue and
 * checks its type, so a test reads callbacks in the order they fire. The server chooses its reply
 * by path, and /slow blocks on the release latch so a request stays in flight while a test cancels
 * or clears queues. The later tests also drive RequestGet, AsyncProcessor and SendSMS directly.
 */
package com.taltevel.frame.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.alratec.anl.AppHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltevel.frame.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataProcessor's calls against a server the test runs on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DataProcessorTest extends AppHost {

	private HttpServer server;
	/**
	 * Root URL built from the port the system chose; each test appends a path.
	 */
	private String base;
	/**
	 * Holds every /slow request until a test or stopServer counts it down; a single count opens it
	 * for good, so later /slow requests answer at once.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Thread-safe and unbounded, because callbacks arrive on worker threads while the test thread
	 * polls.
	 */
	private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();
	/**
	 * Only records callbacks, so the assertions run on the test thread, where a failure fails the
	 * test.
	 */
	private final CallbackListener listener = new CallbackListener() {
		public void callback(String type, int status, Object data) {
			answers.add(new Object[] { type, status, data });
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body = FileUtil.getBytesFromIS(exchange.getRequestBody());
				String answer = "";
				if (path.equals("/json")) {
					answer = "{\"a\": 1}";
				} else if (path.equals("/text")) {
					answer = "not json";
				} else if (path.equals("/echo")) {
					// Puts the posted body into the parameters array; for example, a body of hello
					// gives {"parameters": [{"echo": "hello"}]}. The tests post plain words only,
					// so the result stays valid JSON.
					answer = "{\"parameters\": [{\"echo\": \"" + new String(body, "UTF-8") + "\"}]}";
				} else if (path.equals("/none")) {
					answer = "{\"parameters\": []}";
				} else if (path.equals("/slow")) {
					try {
						// Waits at most 10 seconds, so a test that never counts down still ends;
						// an interrupt is ignored and the reply still goes out.
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
					answer = "late";
				} else if (path.startsWith("/file") || path.equals("/chunked")) {
					answer = "0123456789";
				}
				// Unlisted paths such as /empty and /missing keep the empty answer; of these, only
				// /missing is sent with 404.
				byte[] bytes = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200,
						path.equals("/chunked") ? 0 : bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Opens the latch before stopping, so a handler still waiting in /slow can finish.
		release.countDown();
		server.stop(0);
	}

	/** The data of the next callback, which must be of this type. */
	private Object answer(String type) throws Exception {
		// On timeout poll returns null and the index throws NullPointerException, which fails the
		// test.
		Object[] answer = answers.poll(15, TimeUnit.SECONDS);
		assertEquals(type, answer[0]);
		return answer[2];
	}

	@Test
	public void reqGetHandsBackTheJsonObjectOrNull() throws Exception {
		DataProcessor.getInstance().reqGet(base + "/json", "get", listener);
		assertEquals(1, ((JSONObject) answer("get")).getInt("a"));
		// /empty sends no body and /text sends non-JSON; both reach the listener as null data, not
		// as an error.
		DataProcessor.getInstance().reqGet(base + "/empty", "empty", listener);
		assertNull(answer("empty"));
		DataProcessor.getInstance().reqGet(base + "/text", "text", listener);
		assertNull(answer("text"));
	}

	@Test
	public void reqPostAndReqProcHandBackTheFirstParameter() throws Exception {
		DataProcessor.getInstance().reqPost(base + "/echo", "hello", 4, "post", false, listener);
		// The callback carries the first object of the reply's parameters array, not the whole
		// reply.
		assertEquals("hello", ((JSONObject) answer("post")).getString("echo"));
		DataProcessor.getInstance().reqProc(base + "/echo", "again", 5, "proc", false, listener);
		assertEquals("again", ((JSONObject) answer("proc")).getString("echo"));
		// An empty parameters array yields null.
		DataProcessor.getInstance().reqPost(base + "/none", "", 0, "none", false, listener);
		assertNull(answer("none"));
		DataProcessor.getInstance().reqPost(base + "/text", "", 0, "bad", false, listener);
		assertNull(answer("bad"));
		// Nothing listens on loopback port 1, so the failure comes back as the IOException itself
		// in the data slot.
		DataProcessor.getInstance().reqPost("http://127.0.0.1:1/echo", "", 0, "down", false, listener);
		assertTrue(answer("down") instanceof IOException);
	}

	@Test
	public void imageProcHandsBackTheBytesAndClearedQueuesStayQuiet() throws Exception {
		DataProcessor.getInstance().imageProc(base + "/file", 2, "image", "img", listener);
		// The callback data is the raw response bytes.
		assertArrayEquals("0123456789".getBytes("UTF-8"), (byte[]) answer("img"));

		DataProcessor.getInstance().imageProc(base + "/slow", 0, "map", "map", listener);
		DataProcessor.getInstance().imageProc(base + "/slow", 0, "image", "image", listener);
		// Gives both /slow requests time to reach the server before their queues are cleared.
		Thread.sleep(300);
		DataProcessor.getInstance().clearMapQueue();
		DataProcessor.getInstance().clearImageQueue();
		release.countDown();
		DataProcessor.getInstance().reqGet(base + "/json", "after", listener);
		// Waiting for this callback and then another 500 ms gives any late callback from the
		// cleared jobs time to land before the queue is checked.
		answer("after");
		Thread.sleep(500);
		assertTrue(answers.isEmpty());
	}

	@Test
	public void cancelledRequestsFireNoCallback() throws Exception {
		// imageProc returns the handler number that cancelHandler takes to drop that request.
		int slow = DataProcessor.getInstance().imageProc(base + "/slow", 0, "image", "slow", listener);
		Thread.sleep(300);
		DataProcessor.getInstance().cancelHandler(slow);
		DataProcessor.getInstance().reqPost(base + "/slow", "", 0, "cleared", false, listener);
		Thread.sleep(300);
		// The static clearHandler also silences the reqPost still waiting in /slow.
		DataProcessor.clearHandler();
		release.countDown();
		DataProcessor.getInstance().reqGet(base + "/json", "after", listener);
		answer("after");
		Thread.sleep(500);
		assertTrue(answers.isEmpty());

		// Cancelling an unused number still records it; the first check returns false and the
		// second true, so one check removes the mark.
		DataProcessor.getInstance().cancelHandler(1000);
		assertFalse(DataProcessor.getInstance().checkNoCancelQueue(1000));
		assertTrue(DataProcessor.getInstance().checkNoCancelQueue(1000));
	}

	@Test
	public void reqDownloadInBothFormsReportsItsStatus() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper());
		DataProcessor.getInstance().reqDownload(RuntimeEnvironment.getApplication(),
				base + "/file", "f.bin", "dl", 0, false, handler, listener, "packs");
		assertEquals(DataProcessor.DownloadStatus.NET_SUCCESS, answer("dl"));
		// A sized download lands in packs/<name>.tmp under FileUtil.APP_PATH with all ten bytes,
		// and isOpen from AppHost confirms the file was released.
		assertEquals(10, new File(FileUtil.APP_PATH + "/packs/f.bin.tmp").length());
		assertFalse(isOpen(new File(FileUtil.APP_PATH + "/packs/f.bin.tmp")));
		// /chunked has no Content-Length, so this checks that a download of unknown size still
		// writes the whole body.
		DataProcessor.getInstance().reqDownload(RuntimeEnvironment.getApplication(),
				base + "/chunked", "c.bin", "unsized", 0, false, handler, listener, "packs");
		assertEquals(DataProcessor.DownloadStatus.NET_SUCCESS, answer("unsized"));
		assertEquals("0123456789", new String(Files.readAllBytes(
				new File(FileUtil.APP_PATH + "/packs/c.bin.tmp").toPath()), "UTF-8"));

		// The other overload takes three numbers before the file name and no folder argument.
		DataProcessor.getInstance().reqDownload(RuntimeEnvironment.getApplication(),
				base + "/file2", 0, 0, 0, "g.bin", "dl2", false, handler, listener);
		assertEquals(DataProcessor.DownloadStatus.NET_SUCCESS, answer("dl2"));
		DataProcessor.getInstance().reqDownload(RuntimeEnvironment.getApplication(),
				base + "/missing", "h.bin", "dl3", 0, false, handler, listener, "packs");
		// A 404 reports NET_INTRUPT rather than NET_SUCCESS.
		assertEquals(DataProcessor.DownloadStatus.NET_INTRUPT, answer("dl3"));
	}

	@Test
	public void restartedHandlerRunsAgainUnderANewNumber() throws Exception {
		// Built directly instead of through reqGet, so the same request object can be handed in
		// again and again.
		RequestGet get = new RequestGet(base + "/json", 0, "again", false,
				DataProcessor.getInstance(), 0, listener);
		// The JSONObject cast below depends on this handler type.
		get.setHandlerType(DataHandler.DataTypeJson);
		for (int i = 0; i < 5; i++) {
			DataProcessor.getInstance().restartToProc(get);
			assertEquals(1, ((JSONObject) answer("again")).getInt("a"));
		}
		// Each restart assigns a new handler number, so after five runs the number is at least 5.
		assertTrue(get.getDataHandlerNo() >= 5);
	}

	@Test
	public void failedJobsLeaveThePoolItsSize() throws Exception {
		// Worker threads from the singleton or earlier tests may already be alive, so the check
		// below is relative to this count.
		final int before = workers();
		// One worker only, so the final job can run only if the pool still has a worker after
		// three jobs threw.
		AsyncProcessor pool = new AsyncProcessor(1);
		for (int i = 0; i < 3; i++) {
			pool.enqueueJob(new Runnable() {
				public void run() {
					throw new IllegalStateException("job fails");
				}
			});
		}
		final CountDownLatch done = new CountDownLatch(1);
		pool.enqueueJob(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// waitUntil from AppHost retries until exactly one worker more than before is alive,
		// matching the pool size of one.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return workers() == before + 1;
			}
		});
		// Disposed so its worker does not stay in the count for later tests.
		pool.dispose();
	}

	private static int workers() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matched by class name, because the nested worker class is not referenced directly.
			if (thread.isAlive() && thread.getClass().getName().endsWith("AsyncProcessor$Worker")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void sendSmsSendsTheTextAndCallsBack() throws Exception {
		DataProcessor.getInstance().sendSMS("555", "hello", 3, "sms", listener);
		assertEquals("SEND SMS SUCCESS", answer("sms"));
		// Robolectric's SmsManager shadow records the last text message instead of sending it.
		assertEquals("555", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getDestinationAddress());
		assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getText());
		// With an empty destination, sendSms returns the failure text directly; no callback is
		// read here.
		assertEquals("SEND SMS FAILURE", new SendSMS("", "x", 0, "sms",
				DataProcessor.getInstance(), 0, listener).sendSms("", "x"));
	}
}
