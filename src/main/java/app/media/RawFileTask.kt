package app.media

import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * The block launched on the view model's scope when a recording stops: encrypts the raw file into its
 * folder (and uploads it), then tells onResult whether it reached the cloud.
 */
class RawFileTask(
    private val vm: GoLiveViewModel,
    private val file: File,
    private val onResult: Function1<Any?, Any?>?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<in Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        suspend { vm.encryptAndUpload(file) { onResult?.invoke(it) } }.startCoroutineUninterceptedOrReturn(completion)
}
