/*
 * Extends ILookCallback with a notification that permissions are required.
 */
package look

interface ILookCallbackAndroid: ILookCallback {
    fun onPermissionsRequired()
}
