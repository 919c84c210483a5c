/*
 * Contract to read, save and clear a single nullable AppState value.
 */
package look.repository

import look.model.AppState

interface RepositoryAppState {
    fun getState(): AppState?
    fun saveState(state: AppState?)
    fun clear()
}
