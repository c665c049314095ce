/*
 * Title, description and image URL text produced for one workout post.
 */
package com.aldano.everywhererun.social.facebook.share.workoutresult.repository

data class PostData(
    val title: String,
    val description: String,
    val imageUrl: String
)
