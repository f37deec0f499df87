// Replacement for Cloud Firestore, which no registry here serves. A document
// <collection>/<document> is read from the JSON file <firestore.dir>/<collection>/<document>.json,
// where firestore.dir is a Java system property. With no such folder the read fails, as with an
// unreachable server; with no such file the snapshot does not exist.
package com.google.firebase.firestore

import android.os.AsyncTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseFirestore()
    }
}

class CollectionReference internal constructor(private val path: String) {
    fun document(documentPath: String) = DocumentReference("$path/$documentPath")
}

class DocumentReference internal constructor(private val path: String) {
    fun get(): Task<DocumentSnapshot> = Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, Callable {
        val folder = System.getProperty("firestore.dir")?.let { File(it) }
        if (folder == null || !folder.isDirectory) {
            throw IOException("Firestore is unreachable: no folder in firestore.dir")
        }
        val file = File(folder, "$path.json")
        DocumentSnapshot(if (file.isFile) toMap(JSONObject(file.readText())) else null)
    })

    private fun toMap(json: JSONObject): Map<String, Any?> =
            json.keys().asSequence().associateWith { toValue(json.get(it)) }

    private fun toValue(value: Any?): Any? = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { toValue(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}

class DocumentSnapshot internal constructor(val data: Map<String, Any?>?) {
    fun exists() = data != null
}
