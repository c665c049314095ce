/*
 * Assembles the data for sharing a workout. It loads the WorkoutItem from the tracks database,
 * builds the post text, creates a Branch short link from that text, and maps the item to a
 * ShareWorkoutResultDomain. That object carries the first track point and the link as an Open
 * Graph URL. All of this runs on Dispatchers.Default, and a missing link aborts the call with an
 * exception.
 */
package com.aldano.everywhererun.social.facebook.share.workoutresult.repository

import android.app.Application
import com.aldano.everywhererun.branch.BranchUtils
import com.aldano.everywhererun.db.ITracksDbAdapter
import com.aldano.everywhererun.db.WorkoutItem
import com.aldano.everywhererun.result.Payload
import com.aldano.everywhererun.social.facebook.share.domain.OpenGraphURLDomain
import com.aldano.everywhererun.social.facebook.share.workoutresult.domainmodel.ShareWorkoutResultDomain
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareWorkoutResultRepositoryImpl(
        private val databaseAdapter: ITracksDbAdapter,
        private val postContentBuilder: ResultPostContentBuilder,
        private val application: Application
) : ShareWorkoutResultRepository<Payload> {

    // Builds a Branch short link for the post, or null when the link data cannot be created
    private fun getShortUrl(postData: PostData): String? {

        val universalObject = BranchUtils.postToUniversalObject(postData)
        val linkProperties = BranchUtils.postToLinkProperties(postData, application, "result_post_fb", "sharing", "fb_result_post_android")

        // Both Branch objects must be non-null; otherwise the caller receives null and treats it
        // as a failure.
        if (universalObject != null && linkProperties != null) {
            return universalObject.getShortUrl(application, linkProperties, false)
        }

        return null
    }

    private fun getWorkoutFirstCoordinate(databaseAdapter: ITracksDbAdapter, workoutItemId: Long): Pair<Double, Double>? {
        val points = databaseAdapter.getPointItemByWorkoutItemId(workoutItemId, 1, 0)

        var coordinate: Pair<Double, Double>? = null

        // An empty list and a null first element both leave the coordinate null, so a workout
        // without points can still be shared.
        if (points.isNotEmpty()) {
            points[0]?.let { point ->
                coordinate = Pair(point.latitude, point.longitude)
            }
        }

        return coordinate
    }

    /**
     * Copies the stored figures only. startCoordinate and ogUrl start as null and are set
     * afterwards in getWorkoutPostData.
     */
    private fun mapToDomainObject(workoutItem: WorkoutItem): ShareWorkoutResultDomain {

        return ShareWorkoutResultDomain(
                distanceAsMeters = workoutItem.distance,
                durationAsSeconds = workoutItem.duration,
                avgSpeedAsKmH = workoutItem.avgSpeed,
                calories = workoutItem.calories,
                startCoordinate = null,
                ogUrl = null
        )
    }

    override suspend fun getWorkoutPostData(workoutItemId: Long): ShareWorkoutResultDomain {

        return withContext(Dispatchers.Default) {

            // Opens the adapter before both queries below, the workout lookup and the first-point
            // lookup.
            databaseAdapter.open()
            val workoutItem = databaseAdapter.getWorkoutItem(workoutItemId)
            val postData = postContentBuilder.getPostData(workoutItem, application)
            // The link is created before the domain object is built, so a missing link throws
            // before the point query runs.
            val shortUrl = getShortUrl(postData) ?: throw RuntimeException("Cannot retrieve a branch link")

            val shareWorkoutResultDomain = mapToDomainObject(workoutItem)
            shareWorkoutResultDomain.startCoordinate = getWorkoutFirstCoordinate(databaseAdapter, workoutItemId)
            // URL(shortUrl) throws MalformedURLException if the link text is not a valid URL, and
            // the caller then sees a failure.
            shareWorkoutResultDomain.ogUrl = OpenGraphURLDomain(URL(shortUrl))
            shareWorkoutResultDomain
        }
    }
}
