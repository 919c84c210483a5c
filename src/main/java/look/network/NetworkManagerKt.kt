/*
 * Declares a file-private tag constant under the JVM class name NetworkManagerKt.
 */
@file:JvmName("NetworkManagerKt")

package look.network

private const val TAG = "NetworkManager"
