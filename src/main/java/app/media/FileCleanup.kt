package app.media

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

class FileCleanup(
    private val owner: GoLiveViewModel,
    private val file: File,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>? = null,
) : Function2<CoroutineScope, Continuation<in Unit>, Any?> {
    suspend operator fun invoke() {
        // Passing a null callback means no completion or failure is reported.
        owner.encryptAndUpload(file, null)
    }

    /** Launched on the view model's scope (ActivityActionFunction kind 1) once a motion clip is written. */
    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { invoke() }.startCoroutineUninterceptedOrReturn(completion)
}
