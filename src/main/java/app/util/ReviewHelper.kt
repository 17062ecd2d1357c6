package app.util

import android.app.Activity
import android.util.Log

import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Requests review info from the Play in-app review API and, once that request finishes
 * successfully, launches the review flow on the given activity. Both steps are asynchronous and
 * report through completion listeners; a failed request only logs its error code, and no flow is
 * started.
 */
object ReviewHelper {
    fun requestReview(activity: Activity) {
        val reviewManager = ReviewManagerFactory.create(activity)
        val request = reviewManager.requestReviewFlow()

        request.addOnCompleteListener { task ->
            onReviewInfoReceived(reviewManager, activity, task)
        }
    }

    private fun onReviewInfoReceived(
        reviewManager: ReviewManager,
        activity: Activity,
        task: Task<ReviewInfo>,
    ) {
        if (task.isSuccessful) {
            val reviewInfo = task.result
            val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { task -> onReviewFlowComplete(task) }
        } else {
            // The error code is null when the failure is not a ReviewException.
            val errorCode = (task.exception as? ReviewException)?.errorCode
            Log.d(javaClass.simpleName, "Review error code: $errorCode")
        }
    }

    private fun onReviewFlowComplete(task: Task<*>) {
        // This runs whatever the task outcome was, and the review API does not say whether the
        // user actually left a review.
        Log.d(javaClass.simpleName, "Review success")
    }
}
