/*
 * Contract to read, save and clear a single nullable AppInfo value.
 */
package look.repository

import look.model.AppInfo

interface RepositoryAppInfo {
    fun getInfo(): AppInfo?
    fun saveInfo(info: AppInfo?)
    fun clear()
}
