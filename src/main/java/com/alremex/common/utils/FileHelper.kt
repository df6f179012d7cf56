/*
 * Gathers file helpers for raw resources, app-private storage, HTTP downloads, recursive deletion,
 * filename cleanup and sharing with other apps. Sharing runs from shareFile(content, ...) to
 * writeFile, which asks MainActivity for storage permission and writes into the external
 * "download" folder. The written file then goes to shareFile(file, ...), which opens it through a
 * FileProvider content URI. Downloads and shares report their outcome through GenericCallback
 * objects instead of return values. The class holds no state besides a log tag.
 */
package com.alremex.common.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Log

import androidx.core.content.FileProvider

import com.alremex.common.GenericCallback
import com.alremex.common.PermissionHandler
import com.alremex.common.activities.MainActivity

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Common methods for dealing with files.
 */
class FileHelper {

    fun readRawFile(id: Int, context: Context): String {
        // Reads a raw resource as UTF-8 text.
        return context.resources.openRawResource(id).use { inputStream ->
            inputStream.bufferedReader().use {
                it.readText()
            }
        }
    }

    /**
     * Walks the tree depth-first, logging a missing path, a plain file's path, or "Listing" before
     * a directory's children; a null child list (unreadable directory) ends that branch quietly.
     */
    private fun listFiles(root: File) {
        val path = root.absolutePath
        when {
            !root.exists() -> {
                Log.d(LOG_TAG, "$path does not exist")
            }

            !root.isDirectory -> {
                Log.d(LOG_TAG, path)
            }

            else -> {
                Log.d(LOG_TAG, "Listing $path")
                val children = root.listFiles()
                children?.forEach { listFiles(it) }
            }
        }
    }

    fun printFile(file: File) {
        printFile(file) { line -> Log.d(LOG_TAG, line) }
    }

    /**
     * Each line reaches sink without its line terminator; an IOException is logged and swallowed,
     * so sink may already have received part of the file.
     */
    fun printFile(file: File, sink: (line: String) -> Unit) {
        try {
            FileReader(file).use { fileReader ->
                BufferedReader(fileReader).use { reader ->
                    reader.forEachLine(sink)
                }
            }
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Error reading ${file.path}", e)
        }
    }

    /**
     * getUriForFile throws IllegalArgumentException when the file lies outside the paths
     * configured for this authority.
     */
    fun getUri(file: File, context: Context): Uri {
        // Gets a content URI for the file
        return FileProvider
            .getUriForFile(context, context.packageName + ".fileprovider", file)
    }

    /**
     * With decode true, content is Base64 decoded with default flags, and malformed input throws
     * IllegalArgumentException rather than IOException; otherwise the text is written as UTF-8
     * bytes. MODE_PRIVATE replaces any existing file of that name.
     */
    @Throws(IOException::class)
    fun saveFile(filename: String, content: String, decode: Boolean, context: Context) {
        // Saves the given content to a file
        val data = when (decode) {
            true -> Base64.decode(content, 0)
            false -> content.toByteArray()
        }
        context.openFileOutput(filename, Context.MODE_PRIVATE).use {
            it.write(data)
        }
    }

    /**
     * Builds a fresh OkHttpClient on every call; enqueue returns at once and both callbacks later
     * run on an OkHttp worker thread, not the caller's thread.
     */
    fun downloadFile(
        url: String,
        filename: String,
        context: Context,
        callback: GenericCallback<File>?,
        error: GenericCallback<Throwable>?
    ) {
        // Downloads the specified file from a URL.
        val client = OkHttpClient.Builder()
            .readTimeout(90, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        val request: Request = Request.Builder()
            .url(url)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                error?.done(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status or missing body is reported as an IOException carrying the
                // response description, and the body is closed so the connection is released.
                if (!response.isSuccessful || response.body() == null) {
                    response.body()?.close()
                    error?.done(IOException("Failed to download file: $response"))
                } else {
                    val downloaded = File(context.filesDir, filename)
                    try {
                        FileOutputStream(downloaded).use {
                            // bytes() buffers the whole body in memory before writing, and any
                            // existing file in filesDir is overwritten. callback runs after flush
                            // but before the stream is closed.
                            it.write(response.body()!!.bytes())
                            it.flush()
                            callback?.done(downloaded)
                        }
                    } catch (e: IOException) {
                        error?.done(e)
                    }
                }
            }
        })
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory; delete
     * results are ignored, so failures leave files behind silently.
     */
    fun deleteFile(fileOrDirectory: File) {
        // Deletes the given file or directory and all of its contents
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles() ?: emptyArray()) deleteFile(child)
        }
        fileOrDirectory.delete()
    }

    /**
     * Every outcome, whether success, denied permission, unmounted storage or a thrown exception,
     * ends in exactly one call to callback or error.
     */
    private fun writeFile(
        data: ByteArray,
        filename: String,
        activity: MainActivity,
        callback: GenericCallback<File>,
        error: GenericCallback<Throwable>
    ) {
        // Writes data to the external download directory once storage permission is granted.
        activity.checkPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "External storage permission is needed to share the " +
                    "document with another app",
            object : PermissionHandler {
                override fun getRequestCode() = 39489

                override fun permissionResult(granted: Boolean) {
                    if (granted) {
                        try {
                            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                                val saveDirectory = File(
                                    Environment.getExternalStorageDirectory().absolutePath
                                            + "/download"
                                )
                                // mkdirs' result is ignored; a missing directory surfaces as an
                                // exception from FileOutputStream, which is caught below and
                                // passed to error.
                                saveDirectory.mkdirs()
                                val mapFile = File(saveDirectory, filename)
                                FileOutputStream(mapFile).use {
                                    it.write(data)
                                    it.flush()
                                }
                                // Confirms that the write produced a file before callback receives
                                // it.
                                when (mapFile.exists()) {
                                    true -> {
                                        // Logs under a fixed tag instead of LOG_TAG.
                                        Log.d("PropertyForce", "Wrote ${mapFile.length()} bytes")
                                        callback.done(mapFile)
                                    }

                                    false -> {
                                        error.done(IOException("Unable to save map image"))
                                    }
                                }
                            } else {
                                error.done(IllegalStateException("Storage not available"))
                            }
                        } catch (e: Exception) {
                            error.done(e)
                        }
                    } else {
                        error.done(IllegalStateException("Permission denied"))
                    }
                }
            })
    }

    fun shareFile(
        content: String,
        filename: String,
        mimeType: String,
        title: String,
        activity: MainActivity,
        error: GenericCallback<Throwable>
    ) {
        // A malformed Base64 string throws here, straight to the caller, before any permission
        // request.
        val data = Base64.decode(content, 0)
        writeFile(data, filename, activity, KUtils.callback { file ->
            try {
                // Failures while building the URI or starting the chooser are routed to error
                // instead of escaping the callback.
                shareFile(file, mimeType, title, activity)
            } catch (e: Exception) {
                error.done(e)
            }
        }, error)
    }

    fun shareFile(
        file: File,
        mimeType: String,
        title: String,
        activity: Activity
    ) {
        val imageUri = getUri(file, activity)
        // ACTION_VIEW plus the read grant lets the chosen app open the content URI without storage
        // permission of its own.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            this.setDataAndType(imageUri, mimeType)
            this.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(intent, title))
    }

    fun cleanFileName(name: String): String {
        // Every character outside letters, digits, underscore, dot and hyphen becomes an
        // underscore, e.g. "my file (1).pdf" gives "my_file__1_.pdf".
        return name.replace("[^a-zA-Z0-9_.-]".toRegex(), "_")
    }

    /**
     * Keeps only uppercase letters, digits and underscores; lowercase letters are dropped, not
     * converted, and the prefix is not filtered. Example: prefix "IMG_" and "Ab-9c" give "IMG_A9".
     */
    fun conditionFilename(rawFilename: String, prefix: String): String {
        return StringBuilder(prefix).also { builder ->
            rawFilename.forEachIndexed { index, _ ->
                if (validFileChar(rawFilename[index])) {
                    builder.append(rawFilename[index])
                }
            }
        }.toString()
    }

    fun fileExists(fname: String, context: Context): Boolean {
        return try {
            // getFileStreamPath throws IllegalArgumentException for a name containing a path
            // separator, which is reported as not existing.
            val file = context.getFileStreamPath(fname)
            file.exists()
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    private fun validFileChar(inChar: Char): Boolean {
        return (inChar in 'A'..'Z') || (inChar in '0'..'9') || inChar == '_'
    }

    companion object {
        /**
         * Resolves to "FileHelper" from the class's simple name.
         */
        private var LOG_TAG = FileHelper::class.java.simpleName
    }
}
