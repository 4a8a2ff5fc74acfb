/*
 * Holds which ChooseType the user picked, defaulting to PHOTO, in a ViewModel so the choice
 * survives configuration changes.
 */
package com.obralix.music.ui.photo.create_video.choose_photo

import androidx.lifecycle.ViewModel
import com.obralix.music.ui.photo.create_video.choose_photo.popup.ChooseType

class ChooseTypeViewModel : ViewModel() {

    private var selectedType : ChooseType = ChooseType.PHOTO
    fun getSelectedType() = selectedType
    fun setSelectedType(type: ChooseType) { selectedType = type }
}
