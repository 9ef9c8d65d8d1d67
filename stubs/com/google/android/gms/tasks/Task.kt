// Stand-in for com.google.android.gms.tasks (Task and its listeners) of Google Play services: a
// task that is already complete, as the stand-in services answer at once.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> { fun onComplete(task: Task<T>) }
fun interface OnSuccessListener<T> { fun onSuccess(result: T) }
fun interface OnFailureListener { fun onFailure(exception: Exception) }

class Task<T> private constructor(private val value: T?, val exception: Exception?) {
    val isComplete: Boolean get() = true
    val isSuccessful: Boolean get() = exception == null

    @Suppress("UNCHECKED_CAST")
    val result: T get() = if (exception == null) value as T else throw RuntimeException(exception)

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> = apply { listener.onComplete(this) }
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> = apply { if (isSuccessful) listener.onSuccess(result) }
    fun addOnFailureListener(listener: OnFailureListener): Task<T> = apply { exception?.let(listener::onFailure) }

    companion object {
        fun <T> forResult(value: T): Task<T> = Task(value, null)
        fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}
