/*
 * Loads the plan list on the IO dispatcher and picks one to show: the plan with id "monthly", else
 * the first in the list. The pick goes into activity.plan, which the pay click reads later, and
 * into showPlan. The class can also be called as a suspend function of a CoroutineScope, which
 * just runs run(); the continuation argument is unused.
 */
package app.media

import app.api.Plan
import com.braritia.ui.GoPremiumActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchPlansTask(val activity: GoPremiumActivity, @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val plans: List<Plan>
        try {
            val obj = withContext(Dispatchers.IO) { fetchPlans(activity) }
            as List<Plan>
            plans = obj
        } catch (e: Exception) {
            activity.showError("Could not reach the server: " + e.message)
            // Returning here means plans is only read once it has been assigned.
            return
        }
        try {
            var prevMonthly = plans.find { it.planId == "monthly" }
            if (prevMonthly == null) {
                prevMonthly = if (plans.isNotEmpty()) {
                    plans[0]
                } else {
                    null
                }
            }
            // An empty list leaves activity.plan as it was and reports that no plans exist.
            if (prevMonthly == null) {
                activity.showError("No plans available")
            } else {
                activity.plan = prevMonthly
                activity.showPlan(prevMonthly)
            }
        } catch (e2: Exception) {
            activity.showError("Could not reach the server: " + e2.message)
        }
    }
}
