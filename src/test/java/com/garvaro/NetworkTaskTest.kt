/*
 * Drives the app's network tasks against a local MockWebServer under Robolectric and checks what
 * reaches the listener and what the server received. Each test enqueues a canned response, builds
 * and starts a task, and waits in Heard.await for onSuccess or onFailed before it takes the
 * recorded request. The server is started before each test and shut down after it. failureFor may
 * shut it down early, so that the request finds no server.
 */
package com.garvaro

import com.master.sweeper.AppMetaDataParser
import com.master.sweeper.Phone
import com.master.sweeper.network.BaseNetworkTask
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class NetworkTaskTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Port 0 in start lets the system choose a free port, so server.url is the only valid base for
     * requests.
     */
    private val server = MockWebServer()

    /** The app's server, at the address its HOST_IP setting names. */
    @Before
    fun startTheLocalServer() = server.start(InetAddress.getByName(AppMetaDataParser.getHostIP(Phone.app)), 0)

    @After
    fun stopTheLocalServer() = server.shutdown()

    /** A network task as the app writes one: successes are passed on, failures mapped by BaseNetworkTask. */
    class AppTask : BaseNetworkTask() {
        // Passes each success on unchanged. The tests expect the raw response body to arrive as
        // extraData.
        override fun handleRequestSuccess(resultCode: Int, resultDetail: String) = notifyRequestSuccess(resultCode, resultDetail)
    }

    /**
     * Records every callback: progress percentages in arrival order, and the latest success or
     * failure as a triple of task type, code and payload.
     */
    class Heard : NetworkTaskListener {
        val progress = mutableListOf<Float>()
        var success: Triple<Int, Int, Any>? = null
        var failure: Triple<Int, Int, String>? = null
        override fun inProgress(taskType: Int, percentage: Float, bytesWritten: Long, totalSize: Long) { progress.add(percentage) }
        override fun onSuccess(taskType: Int, resultCode: Int, extraData: Any) { success = Triple(taskType, resultCode, extraData) }
        override fun onFailed(taskType: Int, errorCode: Int, errorMsg: String) { failure = Triple(taskType, errorCode, errorMsg) }
        /**
         * Fails the test unless idleUntil reports that a success or failure arrived within 5000
         * ms. It returns this, so calls can chain into success or failure.
         */
        fun await(): Heard = also { assertTrue(Phone.idleUntil(5_000, realPace = true) { success != null || failure != null }) }
    }

    /**
     * Every task built here points at the mock server and carries task type 7, which is why the
     * expected triples start with 7.
     */
    private fun task(path: String, heard: Heard) = AppTask().apply {
        setUrl(server.url(path).toString())
        setTaskType(7)
        setNetworkTaskListener(heard)
    }

    @Test
    fun postSendsTheParamsTheJsonAndTheHeadersAndHandsOnTheBody() {
        server.enqueue(MockResponse().setBody("""{"ok":true}"""))
        val heard = Heard()
        task("/feedback", heard).apply {
            setParamsMap(mutableMapOf("lang" to "en"))
            setParamJson("""{"text":"hi"}""")
            setHeaderParams(mutableMapOf("Token" to "abc"))
        }.startNetworkTask()
        assertEquals(Triple(7, ResultCode.SUCCESS, """{"ok":true}"""), heard.await().success)
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // The params map lands in the query string even for a POST, while the JSON string forms
        // the body.
        assertEquals("/feedback?lang=en", request.path)
        assertEquals("""{"text":"hi"}""", request.body.readUtf8())
        assertEquals("abc", request.getHeader("Token"))
    }

    @Test
    fun getSendsTheParamsInTheQueryWithTheHeaders() {
        server.enqueue(MockResponse().setBody("list"))
        val heard = Heard()
        task("/apps", heard).apply {
            setParamsMap(mutableMapOf("page" to "2"))
            setHeaderParams(mutableMapOf("Token" to "abc"))
        }.startNetworkTaskByGet()
        assertEquals(Triple(7, ResultCode.SUCCESS, "list"), heard.await().success)
        val request = server.takeRequest()
        assertEquals("GET", request.method)
        assertEquals("/apps?page=2", request.path)
        assertEquals("abc", request.getHeader("Token"))
    }

    private fun failureFor(response: MockResponse?): Triple<Int, Int, String>? {
        val heard = Heard()
        val task = task("/fail", heard)
        // A null response stands for no connection: the server is shut down before the task
        // starts, so the request cannot connect.
        if (response == null) server.shutdown() else server.enqueue(response)
        task.startNetworkTask()
        return heard.await().failure
    }

    @Test
    fun failuresAreMappedAsBaseNetworkTaskSays() {
        // Pins the failure mapping. A bare 500 gives code 4 with a fixed message, and an errorInfo
        // field in the JSON becomes the message. A JSON body without errorInfo gives an empty
        // message, and a body that is not JSON is passed through as the message.
        assertEquals(Triple(7, 4, "The server had an internal error"), failureFor(MockResponse().setResponseCode(500)))
        assertEquals(Triple(7, 14, "gone"), failureFor(MockResponse().setResponseCode(404).setBody("""{"errorInfo":"gone"}""")))
        assertEquals(Triple(7, 11, ""), failureFor(MockResponse().setResponseCode(400).setBody("""{"resultCode":3}""")))
        assertEquals(Triple(7, 11, "not json"), failureFor(MockResponse().setResponseCode(401).setBody("not json")))
        assertEquals(Triple(7, 12, "bad gateway"), failureFor(MockResponse().setResponseCode(502).setBody("""{"errorInfo":"bad gateway"}""")))
        // A long body cut by DISCONNECT_DURING_RESPONSE_BODY makes reading fail after the status
        // line has arrived. The expected message is the exception's toString, under code 12.
        val cut = MockResponse().setBody("x".repeat(100_000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        assertEquals(Triple(7, 12, "java.net.ProtocolException: unexpected end of stream"), failureFor(cut))
        assertEquals(Triple(7, 12, "No internet connection"), failureFor(null))
    }

    @Test
    fun downloadSavesTheFileIntoTheFolderWithProgress() {
        // The bytes cycle through 0..250 (index modulo 251), so a shifted or truncated copy would
        // not match.
        val content = ByteArray(100_000) { (it % 251).toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(content)))
        val heard = Heard()
        val folder = File(folder.root, "downloads")
        DownloadFileTask(server.url("/files/report.bin").toString(), folder.path, heard).apply { setTaskType(3) }.startDownload()
        val saved = File(folder, "report.bin")
        assertEquals(Triple(3, ResultCode.SUCCESS, saved.path), heard.await().success)
        assertTrue(saved.readBytes().contentEquals(content))
        // Progress is given in percent and must end at exactly 100. Comparing the list with its
        // sorted copy checks that it never goes down.
        assertEquals(100f, heard.progress.last())
        assertEquals(heard.progress, heard.progress.sorted())
    }

    @Test
    fun aFailedDownloadReachesOnFailed() {
        server.enqueue(MockResponse().setResponseCode(404).setBody("no such file"))
        val heard = Heard()
        DownloadFileTask(server.url("/files/none.bin").toString(), folder.root.path, heard).startDownload()
        // No setTaskType call is made, so the type is 0. A 404 here maps to SERVER_NOT_FOUND with
        // the raw body as the message.
        assertEquals(Triple(0, ResultCode.SERVER_NOT_FOUND, "no such file"), heard.await().failure)
    }

    @Test
    fun uploadSendsTheFileAsUploadFileWithTheHeaders() {
        server.enqueue(MockResponse().setBody("stored"))
        val file = folder.newFile("log.txt").apply { writeText("sweeper log") }
        val heard = Heard()
        UploadFileTask().apply {
            setUploadUrl(server.url("/upload").toString())
            setUploadFilePath(file.path)
            setHeaderParams(mutableMapOf("Token" to "abc"))
            setTaskType(5)
            setNetworkTaskListener(heard)
        }.startUpload()
        // For uploads the success payload is the local file path, not the server's body.
        assertEquals(Triple(5, ResultCode.SUCCESS, file.path), heard.await().success)
        assertEquals(100f, heard.progress.last())
        val request = server.takeRequest()
        assertEquals("abc", request.getHeader("Token"))
        val body = request.body.readUtf8()
        // The multipart part must be named uploadFile and carry the file's own name and contents.
        assertTrue(body.contains("""name="uploadFile"; filename="log.txt"""") && body.contains("sweeper log"))
    }

    @Test
    fun anUploadWhoseReplyIsCutReachesOnFailed() {
        server.enqueue(MockResponse().setBody("x".repeat(100_000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        val heard = Heard()
        UploadFileTask().apply {
            setUploadUrl(server.url("/upload").toString())
            setUploadFilePath(folder.newFile("log.txt").path)
            setNetworkTaskListener(heard)
        }.startUpload()
        // The upload task reports a cut reply under ResultCode.PROTOCOL_EXCEPTION, with the
        // exception text as the message.
        assertEquals(Triple(0, ResultCode.PROTOCOL_EXCEPTION, "java.net.ProtocolException: unexpected end of stream"), heard.await().failure)
    }

    @Test
    fun uploadWithoutAUrlFailsAtOnceWithCode15() {
        val heard = Heard()
        UploadFileTask().apply { setNetworkTaskListener(heard) }.startUpload()
        // This is read without await, so a missing URL must be reported synchronously inside
        // startUpload, with code 15.
        assertEquals(Triple(0, 15, "Upload url is null!"), heard.failure)
        UploadFileTask().apply { setUploadUrl(""); setNetworkTaskListener(heard) }.startUpload()
        // An empty URL must also stop the upload early. Zero requests on the server shows that
        // neither attempt went out.
        assertEquals(0, server.requestCount)
    }
}
