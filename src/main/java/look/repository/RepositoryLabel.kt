package look.repository

import look.model.LabelData

interface RepositoryLabel {
    fun updateLabelData(data: LabelData)
    /**
     * Returns non-null LabelData, so callers need no null check.
     */
    fun getLabelData(): LabelData
    fun clear()
}
