package look.model

/**
 *
 *  @param syncSoftware : 是否更新插件
 *  @param syncSchedule : 只拉取schedule配置
 *  @param syncProfile : 只拉取profile配置
 *  @param sendStatus : 只发送播放信息
 */
data class ServerSyncData(
    val syncSoftware: Boolean = false,
    val syncSchedule: Boolean = false,
    val syncProfile: Boolean = false,
    val sendStatus: Boolean = false,
)
