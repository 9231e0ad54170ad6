package app.media

import android.net.Uri
import com.braritia.ui.AccountActivity

/** The backup password's callback on restore: ActionCallback kind 0 (RestoreBackupTask) for the picked file. */
class BackupPasswordAction(kind: Int, activity: AccountActivity, uri: Uri) : Function1<Any?, Any?> by ActionCallback(kind, activity, uri)
