/*
 * Builds and holds an ExoPlayer for playing media from a path or URI string. The companion hands
 * the private constructor to SingletonHolder. create builds a player on the application context,
 * wraps the parsed URI in a progressive media source, prepares it and stores it. getPlayer then
 * returns whatever create last stored. The context passed to the constructor is not read by these
 * methods.
 */
package com.notification.saver.manager

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.notification.saver.R
import com.notification.saver.common.SingletonHolder
import com.notification.saver.service.MyApplication

class MediaPlayerManager private constructor(private var context: Context) {

    /**
     * Null until create runs; getPlayer returns it unchanged.
     */
    var simpleExoPlayer: SimpleExoPlayer? = null

    val NOTIFICATION_CHANNEL_ID = "10001"

    private val default_notification_channel_id = "default"

     suspend fun create(path: String) : SimpleExoPlayer? {
         simpleExoPlayer = SimpleExoPlayer.Builder(MyApplication.applicationContext()).build()

         val dataSourceFactory = DefaultDataSourceFactory(
             MyApplication.applicationContext(),
             Util.getUserAgent(MyApplication.applicationContext(), MyApplication.applicationContext()?.resources?.getString(R.string.app_name).orEmpty())
         )

         val mediaSource =
             ProgressiveMediaSource.Factory(dataSourceFactory)
                 .createMediaSource(MediaItem.fromUri(Uri.parse(path)))
         simpleExoPlayer?.addMediaSource(mediaSource)

         // Preparing starts loading the source; playback still depends on the caller.
         simpleExoPlayer?.prepare()

        return simpleExoPlayer
    }

    fun getPlayer() : SimpleExoPlayer? {
        return simpleExoPlayer
    }

    companion object : SingletonHolder<MediaPlayerManager, Context>(::MediaPlayerManager)
}
