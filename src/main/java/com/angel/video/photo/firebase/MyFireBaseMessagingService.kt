package com.angel.video.photo.firebase

/**
 * Holds the FastSave key under which MainActivity stores the push token.
 */
class MyFireBaseMessagingService {
    companion object {
        const val FIRE_BASE_TOKEN = "FIRE_BASE_TOKEN"
    }
}
