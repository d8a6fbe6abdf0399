/*
 * Empties app data folders on the device and measures folder sizes. Everything lives in the
 * companion object, so the singleton from getDataCleanManager has no state and the methods are
 * reached through the class name. The clean methods for this app each empty one folder through
 * deleteFilesByDirectory, and cleanApplicationData runs them in turn; cleanOtherAppData instead
 * pipes shell commands to su to remove another package's folders. getFolderSize sums bytes
 * recursively, getFormatSize turns the sum into text, and sizeToLong reads such text back.
 */
package com.master.sweeper.model

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.master.sweeper.util.LogTracer
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.math.BigDecimal

/**
 * 清理app cache 管理类
 *
 */
class DataCleanManager private constructor() {

    companion object {
        /**
         * 单例模式
         */
        @Volatile
        private var mDataCleanManager: DataCleanManager? = null
        private val TAG = DataCleanManager::class.java.simpleName

        /**
         * Double-checked locking: the volatile field lets the unlocked first check see a fully
         * built instance, and the second check inside the lock keeps two threads from both
         * creating one.
         */
        fun getDataCleanManager(): DataCleanManager {

            if (null == mDataCleanManager) {
                synchronized(DataCleanManager::class.java) {
                    if (null == mDataCleanManager)
                        mDataCleanManager = DataCleanManager()
                }
            }
            return mDataCleanManager!!
        }

        /**
         * 清理清理内部缓存
         */
        fun cleanInternalCache(context: Context) {
            deleteFilesByDirectory(context.cacheDir)
        }

        /**
         * 清理本地数据库
         */
        fun cleanDatabases(context: Context) {
            // The folder path is joined from the package name under /data/data rather than taken
            // from the Context.
            deleteFilesByDirectory(
                File(
                    "/data/data/" + context.packageName +
                            "/databases"
                )
            )
        }

        /**
         * 清理shared_pref数据
         */
        fun cleanSharedPreference(context: Context) {
            deleteFilesByDirectory(
                File(
                    "/data/data/" + context.packageName +
                            "/shared_prefs"
                )
            )
        }

        /**
         * 按名字清理本地数据
         */
        fun cleanDatabaseByName(context: Context, dbName: String) {
            // Removes one named database of this app through the Context, whereas cleanDatabases
            // empties the whole databases folder.
            context.deleteDatabase(dbName)
        }

        /**
         * 清理/data/data/com.xxx.xxx/files下的内容
         */
        fun cleanFiles(context: Context) {
            deleteFilesByDirectory(context.filesDir)
        }

        /**
         * 清理外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
         */
        fun cleanExternalCache(context: Context) {
            // externalCacheDir can still be null here, which deleteFilesByDirectory accepts and
            // ignores.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                deleteFilesByDirectory(context.externalCacheDir)
            }
        }

        /**
         * 清理自定义路径下的文件，使用需小心，请不要误删。而且只支持目录下的文件删除
         */
        fun cleanCustomCache(filePath: String) {
            deleteFilesByDirectory(File(filePath))
        }

        /**
         * 清理本应用所有的数据
         * filepath可以不传
         * 不想删的时候 cleanApplicationData(context, "", "", "");
         */
        fun cleanApplicationData(context: Context, vararg filepath: String) {
            // Runs in this order: internal cache, external cache, databases, shared_prefs, files,
            // then each extra path; every step empties only the top level of its folder.
            cleanInternalCache(context)
            cleanExternalCache(context)
            cleanDatabases(context)
            cleanSharedPreference(context)
            cleanFiles(context)
            if (filepath.isNotEmpty()) {
                for (filePath in filepath) {
                    cleanCustomCache(filePath)
                }
            }
        }

        /**
         * 删除方法
         *
         * @param directory
         */
        private fun deleteFilesByDirectory(directory: File?) {
            // Only direct children are deleted. File.delete fails on a non-empty subdirectory, so
            // nested content stays. A null, missing or non-directory argument, or a folder that
            // cannot be listed, does nothing.
            if (directory != null && directory.exists() && directory.isDirectory) {
                for (item in directory.listFiles().orEmpty()) {
                    item.delete()

                }
            }
        }


        /**
         * 获取文件大小
         *
         * @param file
         * @return 文件大小
         */
        fun getFolderSize(file: File): Long {
            // Recurses into subfolders and adds file lengths, so a folder holding a 100-byte file
            // and a subfolder with a 50-byte file gives 150. A plain file or an unlistable folder
            // lists as null and adds 0, and an exception part way through returns the sum reached
            // so far.
            var size = 0L
            try {
                val fileList = file.listFiles()
                if (fileList != null) {
                    for (i in fileList.indices) {
                        if (fileList[i].isDirectory) {
                            size += getFolderSize(fileList[i])
                        } else {
                            size += fileList[i].length()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return size
        }

        /**
         * 删除指定目录下文件及目录
         *
         * @param filePath       文件
         * @param deleteThisPath boolean
         */
        fun deleteFolderFile(filePath: String?, deleteThisPath: Boolean) {
            // A null or empty path does nothing. Children are removed depth-first with
            // deleteThisPath true, so whole subtrees go; with false the given folder stays but its
            // contents are deleted.
            if (!TextUtils.isEmpty(filePath)) {
                try {
                    val file = File(filePath!!)
                    if (file.isDirectory) {// 如果是文件夹判断目录下是否有内容
                        val files = file.listFiles()
                        if (files != null) {
                            for (i in files.indices) {
                                deleteFolderFile(files[i].absolutePath, true)
                            }
                        }
                    }
                    if (deleteThisPath) {
                        if (!file.isDirectory) {// 如果是文件删除
                            file.delete()
                        } else {// 目录
                            // The folder itself goes only once it is empty, since File.delete
                            // cannot remove a folder that still has entries.
                            if (file.listFiles().size == 0) {// 目录下没有文件或者目录，删除
                                file.delete()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * 格式化单位
         *
         * @param size
         * @return format size
         */
        fun getFormatSize(size: Long): String {
            // Each unit is 1024 of the one below, and values from 1 KB up are rounded half up to
            // two decimals: 1536 gives 1.5 KB, shown as "1.50KB", and 5000000 gives 4882.8125 KB
            // or about 4.768 MB, shown as "4.77MB".
            if (size < 0) {
                return "Invalid Size"
            }
            // Below 1024 the byte count is shown whole, so 512 gives "512B".
            if (size < 1024) {
                return "" + size + "B"
            }
            val kiloByte = size / 1024.toDouble()
            val mb = kiloByte / 1024.toDouble()
            if (mb < 1) {
                // Building the BigDecimal from the Double's text keeps it to the printed digits
                // before rounding.
                return BigDecimal(kiloByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
            }
            val gigaByte = mb / 1024
            if (gigaByte < 1) {
                return BigDecimal(mb.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
            }
            val teraBytes = gigaByte / 1024
            if (teraBytes < 1) {
                return BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
            }
            return BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB"
        }

        /**
         * Roughly reverses getFormatSize: the suffix picks the multiplier, so "1.50KB" gives 1.5 ×
         * 1024 = 1536 and "4.77MB" gives 4.77 × 1048576 ≈ 5001707 after truncation to Long; the
         * rounding done in getFormatSize is not undone. A number part that does not parse throws
         * NumberFormatException.
         */
        fun sizeToLong(size: String): Long {
            if (size.endsWith("TB")) {
                val rawSize = size.replace("TB", "").toDouble()
                return (rawSize * 1024 * 1024 * 1024 * 1024).toLong()
            } else if (size.endsWith("GB")) {
                val rawSize = size.replace("GB", "").toDouble()
                return (rawSize * 1024 * 1024 * 1024).toLong()
            } else if (size.endsWith("MB")) {
                val rawSize = size.replace("MB", "").toDouble()
                return (rawSize * 1024 * 1024).toLong()
            } else if (size.endsWith("KB")) {
                val rawSize = size.replace("KB", "").toDouble()
                return (rawSize * 1024).toLong()
            } else if (size.endsWith("B")) {
                val rawSize = size.replace("B", "").toDouble()
                return (rawSize).toLong()
            }
            return 0
        }


        /**
         * 获取目录文件大小
         *
         * @param file
         * @return dir size
         */
        fun getCacheSize(file: File): String {
            // For example, a folder totalling 2048 bytes gives "2.00KB".
            return getFormatSize(getFolderSize(file))
        }

        /**
         * 清除其他应用程序的缓存目录
         *
         * @param packageName 包名
         * @return
         */
        fun cleanOtherAppData(packageName: String): Boolean {

            // If File.exists reports no such folder, no command runs and false is returned.
            val cachePath = "/data/data/$packageName"
            val cacheDir = File(cachePath)

            LogTracer.print(TAG, "package is called：$packageName")
            if (cacheDir.exists()) {
                var dos: DataOutputStream? = null
                var pro: Process? = null
                try {

                    // exec throws IOException when su cannot be started, which the catch below
                    // turns into false.
                    pro = Runtime.getRuntime().exec("su")

                    dos = DataOutputStream(pro.outputStream)

                    // Permissions are changed before the rm commands, which run in the same su
                    // session, and the folder's own mode is put back after them.
                    dos.writeBytes("mode=$(stat -c %a /data/data/$packageName/) \n")
                    dos.writeBytes("chmod 777 /data/data/$packageName/ \n")
                    dos.flush()

                    // Each of these four folders is removed by its own rm line; the shell reads
                    // one command per line, so every write ends in a newline.
                    val list = ArrayList<String>()
                    list.add("cache")
                    list.add("databases")
                    list.add("files")
                    list.add("shared_prefs")

                    for (i in list.indices) {
                        dos.writeBytes("rm -rif /data/data/$packageName/${list[i]}\n")
                        dos.flush()
                    }
                    // The dollar sign is escaped so Kotlin does not treat it as a template, and
                    // the shell expands the mode saved by the first command.
                    dos.writeBytes("chmod \$mode /data/data/$packageName/ \n")

                    //提交命令
                    dos.writeBytes("exit\n")
                    dos.flush()


                    // Closing the stream after exit gives su end of input.
                    dos.close()

                    // su runs the commands after reading them: wait for it, and report its failure.
                    val exitCode = pro.waitFor()
                    pro.destroy()
                    if (exitCode != 0) return false


                } catch (e: IOException) {

                    if (dos != null) {
                        try {
                            dos.close()
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }

                    }

                    pro?.destroy()
                    return false
                }

                // Reached only when su exited with code 0.
                return true
            }
            return false
        }
    }
}
