package look.repository

import look.model.LabelData

interface RepositoryLabel {
    fun updateLabelData(data: LabelData?)
    /**
     * Null until label data is stored.
     */
    val labelData: LabelData?
    fun clear()
}
