/*
 * Drives a 1-to-100 progress count for scanning screens. startRaisingThread launches a worker
 * thread that bumps a shared counter every 20 ms and posts a message per step. A main-thread
 * handler turns those messages into onUpdateProgress calls and, at 100, an onFinishProgress call
 * on the subclass. onDestroy interrupts the thread and resets the counter.
 */
package com.master.sweeper.activity

import android.os.Handler
import android.os.Message
import com.master.sweeper.util.LogTracer

abstract class BaseScanningActivity : BaseActivity() {
    /**
     * Built with the no-argument Handler constructor during activity construction, so it is bound
     * to the main looper and its callbacks run on the UI thread.
     */
    protected val handler = UpdateProcessHandler()

    private var updateProcessThread: UpdateProcessThread? = null

    /**
     * Written by the worker thread and read in handleMessage, so the number shown is the value
     * current when the message is handled, not when it was sent.
     */
    private var processNumber = 1

    override fun onDestroy() {
        super.onDestroy()

        processNumber = 1

        updateProcessThread?.let {
            it.interrupt()
        }
    }

    abstract fun onUpdateProgress(processNumber: Int)
    abstract fun onFinishProgress()

    protected fun startRaisingThread() {
        updateProcessThread = UpdateProcessThread()
        updateProcessThread?.start()
    }

    inner class UpdateProcessHandler : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                MESSAGE_WHAT_UPDATE_PROCESS -> {
                    // Messages can still be queued after the screen closes; they are dropped so
                    // subclasses never touch views of a finished activity.
                    if (isDestroyed || isFinishing) {
                        return
                    } else {
                        LogTracer.print(TAG, "UpdateProcessHandler, MESSAGE_WHAT_UPDATE_PROCESS")
                        onUpdateProgress(processNumber)
                    }
                }

                MESSAGE_WHAT_FINISH -> {
                    if (isDestroyed || isFinishing) {
                        return
                    } else {
                        LogTracer.print(TAG, "UpdateProcessHandler, MESSAGE_WHAT_FINISH")

                        onFinishProgress()
                    }
                }
            }
        }

    }

    private inner class UpdateProcessThread : Thread() {

        override fun run() {
            LogTracer.print(TAG, "UpdateProcessThread, processNumber = $processNumber")

            try {
                // Starting from 1, the loop runs 99 times at 20 ms each, so 100 is reached after
                // about two seconds. An interrupt from onDestroy makes sleep throw, and the catch
                // ends the thread without a finish message.
                while (processNumber < 100) {
                    sleep(20)

                    processNumber += 1

                    val message = handler.obtainMessage(MESSAGE_WHAT_UPDATE_PROCESS)

                    handler.sendMessage(message)
                }

                if (processNumber != 100) {
                    processNumber = 1
                } else {
                    val message = handler.obtainMessage(MESSAGE_WHAT_FINISH)

                    handler.sendMessage(message)
                }
            } catch (e: Exception) {
                LogTracer.print(TAG, "UpdateProcessThread, e.getMessage() = ${e.message}")
            }
        }
    }

    companion object {
        private const val MESSAGE_WHAT_UPDATE_PROCESS = 0x1100
        private const val MESSAGE_WHAT_FINISH = 0x1101
        /**
         * 15 * 60 * 1000 = 900,000 ms, that is 15 minutes.
         */
        const val INTERVAL_LAST_BOOST_TIME = 15 * 60 * 1000L
    }
}
