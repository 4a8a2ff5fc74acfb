/*
 * Builds the one-time work request for TransformWorker and passes the job's inputs through the
 * shared TransformerState singleton rather than the request's input data.
 */
package com.obralix.music.ui.photo.create_video.transformer

import android.net.Uri
import android.util.Size
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import com.obralix.music.ui.photo.merge_image.EffectType
import java.io.File

fun buildRequest(
    uriList: List<Uri>,
    outputFile: File,
    uri: Uri?,
    index: Int?,
    count: Int,
    effectTypes: List<EffectType>,
    size: Size?
): OneTimeWorkRequest {
    return OneTimeWorkRequestBuilder<TransformWorker>()
        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        .addTag("TAG_WORKER")
        .build()
        .apply {
            // The state is written when the request is built, not when it runs, so building
            // another request overwrites it.
            TransformerState.INSTANCE.uris = uriList
            TransformerState.INSTANCE.outputFile = outputFile
            TransformerState.INSTANCE.uri = uri
            TransformerState.INSTANCE.index = index
            TransformerState.INSTANCE.count = count
            TransformerState.INSTANCE.effects = effectTypes
            TransformerState.INSTANCE.size = size
        }
}
