/*
 * Static helpers for deleting, copying, reading, writing, listing and sizing local files, plus
 * reading text from the app's assets. The copy, read and write helpers catch their own exceptions
 * and signal failure through the return value (-1 or 0 for copies, an empty string for reads) or a
 * printed stack trace. The path-based copy splits its destination and delegates to the File-based
 * copy. The delete, traversal and size helpers walk subfolders themselves, by recursion or by a
 * queue, and all logging goes through LogTracer under TAG.
 */
package com.master.sweeper.util

import android.content.Context
import android.text.TextUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.channels.FileChannel
import java.util.ArrayList
import java.util.LinkedList

object FileUtils {

    /**
     * The class's simple name, used as the log tag for every LogTracer message in this object.
     */
    private val TAG: String = FileUtils::class.java.simpleName

    /**
     * An empty path is skipped, and the file is deleted only if present. The result of delete is
     * ignored, so a failed delete, such as on a folder that still has contents, goes unreported.
     */
    fun deleteFileWithPath(filePath: String) {
        if (filePath.length > 0) {
            val f = File(filePath)
            if (f.exists()) f.delete()
        }
    }

    /**
     * Copies srcFile into destDir by channel transfer, under newFileName or the source's own name
     * when that is empty, and returns the source size in bytes. It returns -1 when the source or
     * the destination folder does not exist, and 0 when opening or transferring throws. A
     * 2048-byte source copied without error returns 2048. An existing target is overwritten,
     * because FileOutputStream truncates by default.
     */
    fun copyFile(srcFile: File, destDir: File, newFileName: String): Long {

        var size = -1L

        if (!srcFile.exists()) {
            LogTracer.print(TAG, "copyFile, srcFile is null")
            return size
        }

        if (!destDir.exists()) {
            LogTracer.print(TAG, "copyFile, destDir is null")
            return size
        }

        // Shadows the parameter so an empty name can be replaced by the source file's name.
        var newFileName = newFileName

        if (TextUtils.isEmpty(newFileName)) newFileName = srcFile.name

        var inCh: FileChannel? = null

        var outCh: FileChannel? = null

        try {
            inCh = FileInputStream(srcFile).channel

            outCh = FileOutputStream(File(destDir, newFileName)).channel

            // The returned size is the source length read here, not a count of bytes the transfer
            // reports.
            size = inCh.size()

            inCh.transferTo(0, inCh.size(), outCh)

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            size = 0L
        } catch (e: IOException) {
            e.printStackTrace()
            size = 0L
        } finally {

            // Both channels are closed whether or not the copy succeeded. A close failure is only
            // printed and leaves the returned size unchanged.
            try{
                inCh?.close()
                outCh?.close()

            }catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return size
    }

    /**
     * Splits destPath at its last separator into folder and file name, creates the folder if
     * needed, then delegates. "/a/b/c.txt" gives folder "/a/b" and name "c.txt", while "/a/b/"
     * gives an empty name, so the source's name is used. With no separator, lastIndex is -1 and
     * substring(0, -1) throws, which yields 0. A -1 from the delegate for a missing source is
     * passed through.
     */
    fun copyFile(srcPath: String, destPath: String): Long{
        var size = 0L
        try {
            val lastIndex = destPath.lastIndexOf(File.separator)
            val destDir = destPath.substring(0, lastIndex)
            val newFileName = destPath.substring(lastIndex + 1)
            val destDirFile = File(destDir)
            if(!destDirFile.exists()) destDirFile.mkdirs()
            val srcFile = File(srcPath)
            size = copyFile(srcFile, destDirFile,newFileName)
        }catch (e: Exception){
            size = 0L
        }
        return size
    }

    fun deleteDirectoryAllFile(directoryPath: String) {

        deleteDirectoryAllFile(File(directoryPath))
    }

    /**
     * First tries to delete the entry directly, which succeeds for a plain file or an empty
     * folder. When that fails, each child is removed in turn, recursing into subfolders so they
     * are emptied before their own delete.
     */
    fun deleteDirectoryAllFile(file: File) {

        if (!file.exists()) {

            return
        }

        var isSuccess = true

        if (!file.delete()) {

            // A plain file, or a folder that cannot be listed, has no children to remove.
            val files = file.listFiles().orEmpty()

            for (i in 0..files.size - 1) {

                if (files[i].isDirectory) {

                    deleteDirectoryAllFile(files[i])
                }

                // Each child overwrites isSuccess, so the log line below depends on the last
                // child's delete result.
                isSuccess = files[i].delete()
            }
        }

        if (!isSuccess) {

            LogTracer.print(TAG, "无法删除:" + file.name)
        }
    }

    /**
     * Reads an asset as text in the platform default charset. readLine drops line terminators, so
     * "a\nb" comes back as "ab". On any failure, such as a missing asset, whatever was read so far
     * is returned, which is empty when open fails.
     */
    fun getAssetsFile(context: Context, fileName: String) : String{
        val stringBuilder = StringBuilder()
        try {
            val assetsManager = context.resources.assets
            val inputStream = assetsManager.open(fileName)
            val inputStreamReader  = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            var line : String? = null
            // The lambda stores the next line and yields it, so the loop stops at the null
            // returned at end of stream.
            while ({ line = bufferedReader.readLine();line}() != null){
                stringBuilder.append(line)
            }
            bufferedReader.close()
            inputStreamReader.close()
            inputStream.close()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    /**
     * Builds filePath/fileName, creating parent folders as needed, and replaces any existing
     * content with the string's UTF-8 bytes. Failures other than the folder case below are only
     * printed.
     */
    fun writeLocalFile(data: String, filePath: String, fileName: String){
        try {
            val f = File(filePath + File.separator + fileName)
            val dir = File(filePath)
            if(!dir.exists()) dir.mkdirs()
            f.createNewFile()
            FileOutputStream(f).use { fos -> fos.write(data.toByteArray()) }
        }catch (e: FileNotFoundException){
            val f = File(filePath + File.separator + fileName)
            // Retry only once a directory occupying the target path has been removed
            if(f.isDirectory && f.delete())
                writeLocalFile(data, filePath, fileName)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Returns "" when the file is missing or reading fails. As with the asset reader, lines are
     * joined without their terminators.
     */
    fun readLocalFile(filePath: String, fileName: String) : String{
        var result = ""
        try {
            val f = File(filePath + File.separator + fileName)
            if(!f.exists()) return result
            val fileReader = FileInputStream(f)
            val bufferedReader = BufferedReader(InputStreamReader(fileReader))
            var line: String? = ""
            val stringBuilder = StringBuilder()
            while ({line = bufferedReader.readLine();line}() != null){
                stringBuilder.append(line)
            }
            bufferedReader.close()
            result = stringBuilder.toString()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return result
    }

    /**
     * Walks the tree level by level, using the LinkedList as a FIFO queue. Entries are sorted into
     * files, which are collected, and folders, which are queued; each dequeued folder is then
     * handled the same way. The result holds only files, shallower before deeper, so root/a.txt
     * and root/sub/b.txt give [a.txt, b.txt]. A missing path yields an empty list, and the folder
     * and file counts are only logged.
     */
    fun traverseFolderBreadthFirst(path: String?): List<File>{
        var folderCount = 0
        var fileCount = 0
        val result = ArrayList<File>()
        val folder = File(path)
        if (folder.exists()) {
            val list =  LinkedList<File>()
            val fileArr = folder.listFiles().orEmpty()
            for (file in fileArr) {
                if (file.isDirectory) {
                    // 是文件夹就加入到文件夹队列中
                    LogTracer.print(TAG, "folder:" + file.getAbsolutePath())
                    list.add(file)
                    folderCount++
                } else {
                    result.add(file)
                    LogTracer.print(TAG, "file:" + file.getAbsolutePath())
                    fileCount++
                }
            }

            while (!list.isEmpty()) {
                val childFolder = list.removeFirst()
                // A folder that cannot be listed is passed over.
                val files = childFolder.listFiles().orEmpty()
                for (file in files) {
                    if (file.isDirectory) {
                        LogTracer.print(TAG, "folder:" + file.getAbsolutePath())
                        list.add(file)
                        folderCount++
                    } else {
                        result.add(file)
                        LogTracer.print(TAG, "file:" + file.getAbsolutePath())
                        fileCount++
                    }
                }
            }
        } else {
            LogTracer.print(TAG, "File does not exist!")
        }
        LogTracer.print(TAG, "There are " + folderCount + " folders " + fileCount
                + " file in total.")
        return result
    }

    /**
     * Recurses into each subfolder as it is met, so that folder's files land before those of its
     * later siblings. Returns null when the folder at path exists but is empty or cannot be
     * listed, and an empty list when the path does not exist. An empty subfolder's null is skipped
     * by the let below.
     */
    fun traverseFolderDepthFirst(path: String?): List<File> ?{
        val result = ArrayList<File>()
        val folder = File(path)
        if (folder.exists()) {
            val files = folder.listFiles()
            if (files == null || files.isEmpty()) {
                LogTracer.print(TAG, "The folder is empty!")
                return null
            } else {
                for (file in files) {
                    if (file.isDirectory()) {
                        LogTracer.print(TAG, "folder:" + file.getAbsolutePath())
                        traverseFolderDepthFirst(file.getAbsolutePath())?.let { result.addAll(it) }
                    } else {
                        LogTracer.print(TAG, "file:" + file.getAbsolutePath())
                        result.add(file)
                    }
                }
            }
        } else {
            LogTracer.print(TAG, "File does not exist!")
        }
        return result
    }

    /**
     * Recursive sum of file lengths. A plain file gives its own length, and a folder that is
     * empty, unlistable or nonexistent gives 0. A folder holding a 100-byte file and a subfolder
     * with a 50-byte file totals 150.
     */
    fun getTotalSizeOfFilesInDir(file: File): Long {
        if(file.isFile) return file.length()
        val childFiles = file.listFiles() ?: return 0
        if(childFiles.isEmpty()) return 0
        var totalSize = 0L
        for (childFile in childFiles){
            totalSize += getTotalSizeOfFilesInDir(childFile)
        }
        return totalSize
    }

}
