/*
 * Small helpers for connectivity, image display and colour lookup. loadImage picks its source by
 * the string's scheme: web addresses go on the shared FormRequest queue and are drawn when the
 * answer arrives, while anything else is read at once as a file path on the calling thread.
 */
package com.evrania.telehealth.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.android.volley.Response
import com.android.volley.toolbox.ImageRequest
import com.evrania.telehealth.network.FormRequest

/** Connectivity, image loading and colours. */
object NetworkUtils {

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null, and null == true gives false;
        // AppDriver.offline relies on this.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Loads an http(s) URL on the shared request queue, or decodes a local file path. */
    fun loadImage(urlOrPath: String, imageView: ImageView) {
        if (urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://")) {
            // A maximum width and height of 0 asks Volley for the full-size bitmap, with no
            // scaling.
            val request = ImageRequest(
                urlOrPath,
                Response.Listener<Bitmap> { bitmap -> imageView.setImageBitmap(bitmap) },
                0,
                0,
                ImageView.ScaleType.CENTER_CROP,
                Bitmap.Config.ARGB_8888,
                null
            )
            FormRequest.getQueue(imageView.context).add(request)
        } else {
            // A path BitmapFactory cannot decode yields null, which clears the view.
            imageView.setImageBitmap(BitmapFactory.decodeFile(urlOrPath))
        }
    }

    fun getColor(context: Context, colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }
}
