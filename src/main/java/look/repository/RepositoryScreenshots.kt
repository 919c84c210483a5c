/*
 * Contract for storing ScreenshotData by string id, with lookup, listing and removal.
 */
package look.repository

import look.utils.screenshot.ScreenshotData

interface RepositoryScreenshots {
    fun add(data: ScreenshotData)
    fun get(id: String): ScreenshotData?
    fun getAll(): List<ScreenshotData>
    fun remove(id: String)
    fun removeAll()
}
