/*
 * Provides FullSync, a ServerSyncData with all four flags set true.
 */
@file:JvmName("ServerSyncDataKt")

package look.model

val FullSync = ServerSyncData(true, true, true, true)
