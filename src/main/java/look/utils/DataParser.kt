/*
 * Converts the raw model objects from look.model.raw into the app's model types: schedules and
 * timelines of cycles, scripts with their scenes, layers, widgets and actions, content items and
 * the device profile. Public methods take a nullable raw value and return null for null input;
 * they hand each nested piece to a private helper. The helpers normalise colours and transparency
 * percentages into "#rrggbb" strings and 0..255 alpha values, and parse time strings into
 * DateTimeSpan values. Entries missing a required field are dropped by returning null. DataParser
 * keeps no state, so its methods can be called in any order and from any caller.
 */
package look.utils

import com.soywiz.klock.DateFormat
import com.soywiz.klock.DateTimeSpan
import com.soywiz.klock.parse
import java.util.Locale
import look.model.ActionType
import look.model.BaseAction
import look.model.BaseWidget
import look.model.Border
import look.model.BrightnessSetting
import look.model.CloseButton
import look.model.CloseImage
import look.model.CloseableBaseAction
import look.model.ContentData
import look.model.ContentEventAction
import look.model.ContentMode
import look.model.ContentType
import look.model.CustomLocationSetting
import look.model.DateTimeInterval
import look.model.FSEventAction
import look.model.Features
import look.model.Font
import look.model.FontSize
import look.model.ForeignAppSetting
import look.model.LabelData
import look.model.Layer
import look.model.ModifierLayerAction
import look.model.ModifierWidgetAction
import look.model.PinSetting
import look.model.PluginInfo
import look.model.ProfileData
import look.model.RSS
import look.model.RecoveryModeSetting
import look.model.RestartMode
import look.model.RestartType
import look.model.Scene
import look.model.SceneEventAction
import look.model.Schedule
import look.model.ScheduleCycleData
import look.model.ScheduleType
import look.model.ScreenOrientation
import look.model.Script
import look.model.Shadow
import look.model.SocialPluginType
import look.model.TimeInterval
import look.model.TimeModeSetting
import look.model.Timeline
import look.model.TimelineMark
import look.model.VolumeSetting
import look.model.WebSettings
import look.model.WebhookData
import look.model.WebhookType
import look.model.WeekDays
import look.model.WidgetButton
import look.model.WidgetClock
import look.model.WidgetLogo
import look.model.WidgetText
import look.model.WidgetTicker
import look.model.WidgetWeather
import look.model.raw.Action
import look.model.raw.ActionLinkedType
import look.model.raw.ActionTargetType
import look.model.raw.Content
import look.model.raw.Cycle
import look.model.raw.DeviceProfile
import look.model.raw.ModifierProperties
import look.model.raw.RawBorder
import look.model.raw.RawCloseButton
import look.model.raw.RawCloseImage
import look.model.raw.RawCycleSchedule
import look.model.raw.RawLayer
import look.model.raw.RawScene
import look.model.raw.RawSchedule
import look.model.raw.RawScript
import look.model.raw.RawShadow
import look.model.raw.RawTimeInterval
import look.model.raw.RawTimeLineMark
import look.model.raw.RawTimeline
import look.model.raw.RawWeek
import look.model.raw.RawWeekSchedule
import look.model.raw.RawWidgetBase
import look.model.raw.RawWidgetButton
import look.model.raw.RawWidgetClock
import look.model.raw.RawWidgetLogo
import look.model.raw.RawWidgetText
import look.model.raw.RawWidgetTicker
import look.model.raw.RawWidgetWeather
import look.model.raw.TextBlock
import look.utils.screenshot.ScreenshotScheduleItem

class DataParser {

    /**
     * Keys each plugin by its type; if two entries share a type, associate keeps the later one.
     */
    fun pluginInfo(raw: List<PluginInfo>?): Map<String, PluginInfo>? {
        return raw?.associate { it.type to it }
    }

    /**
     * The when has no else branch, so it covers every RawSchedule subtype. A new subtype will need
     * its own branch here. A cycle schedule goes through Schedule.default, and a null cycle list
     * becomes empty.
     */
    fun schedule(raw: RawSchedule?): Schedule? {
        return when (raw) {
            is RawCycleSchedule -> {
                Schedule.default(cycles(raw.cycles).orEmpty())
            }
            is RawWeekSchedule -> {
                // A week schedule whose inner schedule is missing still yields a Schedule, with an
                // empty id and an empty day map.
                Schedule(
                    id = raw.schedule?._id ?: "",
                    type = ScheduleType.Week,
                    week = week(raw.schedule),
                )
            }
            null -> null
        }
    }

    /**
     * Returns null only when raw is null; a null cycle list inside it becomes an empty list.
     */
    fun timeline(mark: TimelineMark, raw: RawTimeline?): Timeline? {
        return if (raw != null) {
            Timeline(mark = mark, cycles = cycles(raw.list).orEmpty())
        } else {
            null
        }
    }

    /**
     * A day is present in the result only if its mark has a timelineId, so callers must expect
     * missing weekdays. Example: only monday and friday carry ids, which gives a two-entry map.
     */
    private fun week(raw: RawWeek?): MutableMap<WeekDays, TimelineMark> {
        val week = raw?.week ?: return mutableMapOf()
        val days = mutableMapOf<WeekDays, TimelineMark>()
        timelineMark(week.monday)?.let { days[WeekDays.Monday] = it }
        timelineMark(week.tuesday)?.let { days[WeekDays.Tuesday] = it }
        timelineMark(week.wednesday)?.let { days[WeekDays.Wednesday] = it }
        timelineMark(week.thursday)?.let { days[WeekDays.Thursday] = it }
        timelineMark(week.friday)?.let { days[WeekDays.Friday] = it }
        timelineMark(week.saturday)?.let { days[WeekDays.Saturday] = it }
        timelineMark(week.sunday)?.let { days[WeekDays.Sunday] = it }
        return days
    }

    /**
     * The timelineId is required and the tag is passed through as is. A mark without an id counts
     * as no mark for that day.
     */
    private fun timelineMark(raw: RawTimeLineMark?): TimelineMark? {
        val id = raw?.timelineId
        return if (raw != null && id != null) {
            TimelineMark(
                id = id,
                tag = raw.timelineTag,
            )
        } else {
            null
        }
    }

    /**
     * The input is reversed before mapping, so [A, B, C] comes out as [C, B, A]. Start and end
     * times go through timeSpanForCycle, so an end of "24:00" becomes a one-day span rather than a
     * parse failure. The lifetime exists only when validateTime is set and both bounds are
     * present.
     */
    private fun cycles(raw: List<Cycle>?): List<ScheduleCycleData>? {
        return raw?.reversed()
            ?.map {
                ScheduleCycleData(
                    cycleId = it.cycleId,
                    contentTag = it.contentTag,
                    blocked = it.blocked,
                    lifetime =
                        lifetime(
                            isEnabled = it.validateTime,
                            from = it.validFrom,
                            till = it.validTill,
                        ),
                    rule = it.rule,
                    contents = contents(it.contents).orEmpty(),
                    layoutId = it.layoutId,
                    layoutTag = it.layoutTag,
                    startTime = timeSpanForCycle(it.startTime),
                    endTime = timeSpanForCycle(it.endTime),
                    position = it.cyclePosition,
                )
            }
    }

    /**
     * Converts each content in order; a null list stays null.
     */
    fun contents(raw: List<Content>?): List<ContentData>? {
        return raw?.mapNotNull { content(it) }
    }

    /**
     * Scenes keep their input order. Actions that cannot be built are dropped by actions(). The
     * lifetime follows the same rule as cycles: the flag must be set and both bounds present.
     */
    fun script(raw: RawScript?): Script? {
        return raw?.let {
            Script(
                scriptID = it.scriptID,
                title = it.title,
                areOrientationsLinked = it.areOrientationsLinked,
                scenes = scenes(it.scenes),
                actions = actions(it.actions),
                autoRotation = it.autoRotation,
                lifetime =
                    lifetime(
                        isEnabled = it.validateTime,
                        from = it.validFrom,
                        till = it.validTill,
                    ),
                blocked = it.blocked,
                rule = it.rule,
            )
        }
    }

    private fun scenes(raw: List<RawScene>): List<Scene> {
        return raw.map { scene(it) }
    }

    /**
     * Widgets and layers are reversed separately for each orientation, so the last raw entry comes
     * first in every list.
     */
    private fun scene(raw: RawScene): Scene {
        return Scene(
            id = raw._id,
            title = raw.title,
            isMain = raw.isMain,
            layerTag = raw.layerTag,
            widgetTag = raw.widgetTag,
            landscapeWidgets = reverseWidgets(raw.landscapeWidgets),
            portraitWidgets = reverseWidgets(raw.portraitWidgets),
            landscapeLayers = reverseLayers(raw.landscapeLayers),
            portraitLayers = reverseLayers(raw.portraitLayers),
        )
    }

    /**
     * Maps first and then reverses, which gives the same order as reverseLayers. A null list stays
     * null.
     */
    fun layers(raw: List<RawLayer>?): List<Layer>? {
        return raw?.map { layer(it) }?.reversed()
    }

    /**
     * Unlike the scene lists, this list keeps the input order. Invalid widgets are still filtered
     * out by widgets().
     */
    fun widgetList(rawList: List<RawWidgetBase>?): List<BaseWidget>? {
        return rawList?.let { widgets(it) }
    }

    /**
     * Missing settings fall back to 100 for volume and brightness, false for the flags and 0 for
     * the cookie delay. Silence mode is switched on by adaptiveVolume together with silenceTime.
     * The timezone offset string becomes a signed span through offsetSpan. A missing features
     * object becomes a default Features().
     */
    fun profile(raw: DeviceProfile?): ProfileData? {
        return raw?.let {
            ProfileData(
                title = it.title,
                showWatermark = it.showWatermark,
                timeOffset = offsetSpan(it.timezone?.offset),
                volume =
                    VolumeSetting(
                        volume = it.settings?.volume ?: 100L,
                        silenceMode = timeMode(isEnabled = it.settings?.adaptiveVolume, interval = it.silenceTime),
                    ),
                brightness =
                    BrightnessSetting(
                        isAdaptiveBrightness = it.settings?.adaptiveBrightness ?: false,
                        brightness = it.settings?.brightness ?: 100L,
                    ),
                screenOrientation = orientation(it.settings?.screenOrientation),
                contentMode = ContentMode.get(it.settings?.contentMode),
                restartMode =
                    restartMode(
                        isEnabled = it.settings?.shouldRestart,
                        time = it.settings?.restartAt,
                        type = it.settings?.restartType,
                    ),
                sleepTimeMode = timeMode(isEnabled = it.settings?.sleepTimeMode, interval = it.sleepTime),
                downloadTimeMode = timeMode(isEnabled = it.settings?.downloadTimeMode, interval = it.downloadTime),
                defaultContent = content(it.defScreen),
                foreignApp =
                    ForeignAppSetting(
                        isEnabled = it.areExtAppsEnabled,
                        appName = it.extAppName,
                        idleTimeout = it.extAppIdleTimeout,
                    ),
                labelData = labelData(it.whiteLabelLogo, it.whiteLabelColor),
                tags = it.tags.orEmpty(),
                screenshotSchedule = screenshotSchedule(it.screenshotSchedule),
                webSettings =
                    WebSettings(
                        useWebCache = it.settings?.useWebCache ?: false,
                        clearWebCookie = it.settings?.clearWebCookie ?: false,
                        clearWebCookieDelay = it.settings?.clearWebCookieDelay ?: 0,
                    ),
                customLocation =
                    CustomLocationSetting(
                        isEnabled = it.settings?.useCustomLocation ?: false,
                        value = it.settings?.customLocation,
                    ),
                pin =
                    PinSetting(
                        isEnabled = it.settings?.usePin ?: false,
                        value = it.settings?.pin,
                    ),
                recoveryMode =
                    recoveryMode(
                        isEnabled = it.settings?.recoveryMode,
                        timeout = it.settings?.recoveryIdleTimeout,
                    ),
                features = it.features ?: Features(),
            )
        }
    }

    /**
     * Recovery mode is on only when the flag is true and a timeout is present. Otherwise the
     * no-argument RecoveryModeSetting is used.
     */
    private fun recoveryMode(
        isEnabled: Boolean?,
        timeout: Int?,
    ): RecoveryModeSetting {
        return if (isEnabled == true && timeout != null) {
            RecoveryModeSetting(true, timeout)
        } else {
            RecoveryModeSetting()
        }
    }

    /**
     * Restart needs the flag and both a time and a type. The time is parsed with the default
     * "HH:mm:ss" pattern, so "03:00:00" gives 3 hours.
     */
    private fun restartMode(
        isEnabled: Boolean?,
        time: String?,
        type: String?,
    ): RestartMode {
        return if (isEnabled == true && time != null && type != null) {
            RestartMode(
                true,
                timeSpan(time),
                restartType(type),
            )
        } else {
            RestartMode()
        }
    }

    /**
     * The match is case-sensitive against the lowercased string form of RestartType.Hard. Only
     * that exact lowercase text selects Hard, and any other value, including a capitalised one,
     * falls back to Soft.
     */
    private fun restartType(type: String): RestartType {
        return if (type == RestartType.Hard.toString().lowercase()) {
            RestartType.Hard
        } else {
            RestartType.Soft
        }
    }

    /**
     * Both logo and colour are required; if either is missing, the label stays at its default.
     */
    private fun labelData(
        logo: String?,
        color: String?,
    ): LabelData {
        return if (logo != null && color != null) {
            LabelData(
                true,
                logo,
                color,
            )
        } else {
            LabelData()
        }
    }

    /**
     * Each entry keeps its original string and a span parsed as "HH:mm", sorted earliest first.
     * Example: ["18:30", "09:00"] comes out ordered 09:00, then 18:30. klock's parse throws on
     * text that does not match the pattern.
     */
    private fun screenshotSchedule(rawList: List<String>?): List<ScreenshotScheduleItem> {
        return if (rawList != null) {
            rawList
                .map { ScreenshotScheduleItem(it, timeSpan(it, format = "HH:mm")) }
                .sortedBy { it.plannedTime }
        } else {
            emptyList()
        }
    }

    /**
     * Shared by silence, sleep and download modes. The mode is enabled only when the flag is true
     * and an interval exists, and both ends are parsed as "HH:mm:ss".
     */
    private fun timeMode(
        isEnabled: Boolean?,
        interval: RawTimeInterval?,
    ): TimeModeSetting {
        return if (isEnabled == true && interval != null) {
            TimeModeSetting(
                true,
                TimeInterval(
                    timeSpan(interval.startTime),
                    timeSpan(interval.endTime),
                ),
            )
        } else {
            TimeModeSetting()
        }
    }

    /**
     * Maps degrees to an orientation; null and any angle other than 0, 90, 180 or 270 give
     * Landscape.
     */
    private fun orientation(orientation: Int?): ScreenOrientation {
        return when (orientation) {
            0 -> ScreenOrientation.Landscape
            90 -> ScreenOrientation.Portrait
            180 -> ScreenOrientation.ReverseLandscape
            270 -> ScreenOrientation.ReversePortrait
            else -> ScreenOrientation.Landscape
        }
    }

    // Parses a signed "hh:mm" offset whose first character is the sign
    private fun offsetSpan(raw: String?): DateTimeSpan {
        // Null or empty input gives a zero span.
        return if ((raw?.length ?: 0) > 0) {
            // The first character is always dropped before parsing, even if it is '+'. The hours
            // and minutes are then negated together. Example: "-05:30" gives -5 hours and -30
            // minutes, while "+05:30" gives 5 hours and 30 minutes.
            val isNegative = (raw!![0] == '-')
            val span = DateFormat("hh:mm").parse(raw.substring(1))
            DateTimeSpan(
                hours = if (isNegative) span.hours * -1 else span.hours,
                minutes = if (isNegative) span.minutes * -1 else span.minutes,
            )
        } else {
            DateTimeSpan()
        }
    }

    private fun timeSpan(
        raw: String,
        format: String = "HH:mm:ss",
    ): DateTimeSpan {
        // Only the hours, minutes and seconds of the parsed value are kept, which leaves a pure
        // time-of-day span. Example: "03:15:20" gives 3h 15m 20s.
        val span = DateFormat(format).parse(raw)
        return DateTimeSpan(
            hours = span.hours,
            minutes = span.minutes,
            seconds = span.seconds,
        )
    }

    // "24:00" marks the end of the day and cannot be parsed as a time
    private fun timeSpanForCycle(raw: String): DateTimeSpan {
        // Only the exact text "24:00" takes this branch and becomes a one-day span.
        return if (raw == "24:00") {
            DateTimeSpan(days = 1)
        } else {
            // The pattern has no seconds field, so the seconds are zero here. Example: "08:45"
            // gives 8h 45m.
            val span = DateFormat("HH:mm").parse(raw)
            DateTimeSpan(
                hours = span.hours,
                minutes = span.minutes,
                seconds = span.seconds,
            )
        }
    }

    /**
     * Reverses before mapping; the order matches layers().
     */
    private fun reverseLayers(layerList: List<RawLayer>): List<Layer> {
        return layerList.reversed().map { layer(it) }
    }

    /**
     * Main layers are forced to black and fully opaque by layerColor and layerAlpha. Nested layers
     * are only reversed, while nested widgets keep their order. Content, border and shadow go
     * through their helpers, each of which can yield null.
     */
    private fun layer(layer: RawLayer): Layer {
        return Layer(
            layerId = layer.layerId,
            title = layer.title,
            enabled = layer.enabled,
            isMain = layer.isMain,
            contentMode = layer.contentMode,
            x = layer.x,
            y = layer.y,
            width = layer.width,
            height = layer.height,
            rotationAngle = layer.rotationAngle,
            bgColor = layerColor(layer),
            bgTransparency = layerAlpha(layer),
            layerTag = layer.layerTag,
            widgetTag = layer.widgetTag,
            contentTag = layer.contentTag,
            content = content(layer.content),
            hasWidgets = layer.hasWidgets,
            hasLayers = layer.hasLayers,
            layers = layer.layers.reversed(),
            widgets = layer.widgets,
            muteEnabled = layer.muteEnabled,
            border = border(layer.border),
            shadow = layer.shadowSettings?.let { shadow(layer.shadowSettings) },
            radius = layer.radius,
        )
    }

    /**
     * Converts first and then reverses, so widgets dropped by widgets() do not affect the order of
     * the rest.
     */
    private fun reverseWidgets(rawList: List<RawWidgetBase>): List<BaseWidget> {
        return widgets(rawList).reversed()
    }

    /**
     * Widgets flagged invalid are removed before conversion. The when has no else, so it covers
     * every RawWidgetBase subtype. mapNotNull drops the logos without a graphic and the buttons
     * whose action cannot be built.
     */
    private fun widgets(rawList: List<RawWidgetBase>): List<BaseWidget> {
        return rawList
            .filter { !it.invalid }
            .mapNotNull {
                when (it) {
                    is RawWidgetWeather -> {
                        widgetWeather(it)
                    }
                    is RawWidgetText -> {
                        widgetText(it)
                    }
                    is RawWidgetLogo -> {
                        widgetLogo(it)
                    }
                    is RawWidgetTicker -> {
                        widgetTicker(it)
                    }
                    is RawWidgetClock -> {
                        widgetClock(it)
                    }
                    is RawWidgetButton -> {
                        widgetButton(it)
                    }
                }
            }
    }

    /**
     * A missing colour falls back to white for the background and black for the text. A missing
     * transparency falls back to fully opaque.
     */
    private fun widgetWeather(raw: RawWidgetWeather): WidgetWeather {
        return WidgetWeather(
            id = raw.widgetId,
            title = raw.title,
            enabled = raw.enabled,
            x = raw.x,
            y = raw.y,
            width = raw.width,
            height = raw.height,
            rotationAngle = raw.rotationAngle,
            bgColor = color(raw.bgColor, fallback = "#ffffff"),
            bgTransparency = alpha(raw.bgTransparency),
            textColor = color(raw.textColor, fallback = "#000000"),
            textTransparency = alpha(raw.textTransparency),
            units = raw.units,
            useDeviceLocation = raw.useDeviceLocation,
            location = raw.location,
        )
    }

    private fun widgetText(raw: RawWidgetText): WidgetText {
        // Only the first text block is used. An empty blocks list makes this index lookup throw.
        val textBlock = raw.blocks[0]
        // The font is always built here, and the font size uses the block's size with the widget's
        // fitToSize flag. Buttons, by contrast, can end up with a null font and size.
        return WidgetText(
            id = raw.widgetId,
            title = raw.title,
            enabled = raw.enabled,
            x = raw.x,
            y = raw.y,
            width = raw.width,
            height = raw.height,
            rotationAngle = raw.rotationAngle,
            bgColor = color(raw.bgColor, fallback = "#ffffff"),
            bgTransparency = alpha(raw.bgTransparency),
            useRss = textBlock.useRss,
            rss = rss(textBlock),
            text = textBlock.text,
            fontSize = FontSize(textBlock.textSize, raw.fitToSize),
            color = color(textBlock.textColor, fallback = "#000000"),
            transparency = alpha(textBlock.textTransparency),
            font =
                Font(
                    textBlock.textFontId,
                    textBlock.textFontTitle,
                    textBlock.textFontVariantId,
                    textBlock.textFontVariantTitle,
                ),
            horizontalAlign = textBlock.textAlign,
            verticalAlign = textBlock.textVerticalAlign,
            lineHeight = textBlock.textLineHeight,
        )
    }

    /**
     * The early return inside the argument list exits the whole function, so a logo without a
     * graphic yields null and is left out.
     */
    private fun widgetLogo(raw: RawWidgetLogo): WidgetLogo? {
        return WidgetLogo(
            id = raw.widgetId,
            title = raw.title,
            enabled = raw.enabled,
            x = raw.x,
            y = raw.y,
            width = raw.width,
            height = raw.height,
            rotationAngle = raw.rotationAngle,
            bgColor = color(raw.bgColor, fallback = "#ffffff"),
            bgTransparency = alpha(raw.bgTransparency),
            useImageSize = raw.useImageSize,
            transparency = alpha(raw.transparency),
            image = raw.graphic ?: return null,
        )
    }

    /**
     * Same colour and alpha defaults as the other widgets. The RSS settings come from the ticker
     * itself rather than from a text block.
     */
    private fun widgetTicker(raw: RawWidgetTicker): WidgetTicker {
        return WidgetTicker(
            id = raw.widgetId,
            title = raw.title,
            enabled = raw.enabled,
            x = raw.x,
            y = raw.y,
            width = raw.width,
            height = raw.height,
            rotationAngle = raw.rotationAngle,
            bgColor = color(raw.bgColor, fallback = "#ffffff"),
            bgTransparency = alpha(raw.bgTransparency),
            useRss = raw.useRss,
            rss = rss(raw),
            text = raw.text,
            fontSize = FontSize(raw.textSize, raw.fitToSize),
            color = color(raw.textColor, fallback = "#000000"),
            transparency = alpha(raw.textTransparency),
            font =
                Font(
                    raw.textFontId,
                    raw.textFontTitle,
                    raw.textFontVariantId,
                    raw.textFontVariantTitle,
                ),
            speed = raw.speed,
            isReversed = raw.isReversed,
        )
    }

    /**
     * Only the colours and transparencies are normalised; hourFormat and showDate pass through
     * unchanged.
     */
    private fun widgetClock(raw: RawWidgetClock): WidgetClock {
        return WidgetClock(
            id = raw.widgetId,
            title = raw.title,
            enabled = raw.enabled,
            x = raw.x,
            y = raw.y,
            width = raw.width,
            height = raw.height,
            rotationAngle = raw.rotationAngle,
            bgColor = color(raw.bgColor, fallback = "#ffffff"),
            bgTransparency = alpha(raw.bgTransparency),
            hourFormat = raw.hourFormat,
            showDate = raw.showDate,
            textColor = color(raw.textColor, fallback = "#000000"),
            textTransparency = alpha(raw.textTransparency),
        )
    }

    /**
     * The whole button is dropped when action() returns null. The font size and font may be null
     * when their required fields are missing. The border and shadow are null unless they are
     * enabled and complete.
     */
    private fun widgetButton(raw: RawWidgetButton): WidgetButton? {
        return WidgetButton(
            id = raw.widgetId,
            title = raw.title,
            enabled = raw.enabled,
            x = raw.x,
            y = raw.y,
            width = raw.width,
            height = raw.height,
            rotationAngle = raw.rotationAngle,
            bgColor = color(raw.bgColor, fallback = "#ffffff"),
            bgTransparency = alpha(raw.bgTransparency),
            touchAllScreen = raw.touchAllScreen,
            text = raw.text,
            textColor = color(raw.textColor, fallback = "#000000"),
            textTransparency = alpha(raw.textTransparency),
            fontSize = fontSize(raw.textSize, raw.fitToSize),
            radius = raw.radius,
            useImage = raw.useImage,
            useImageSize = raw.useImageSize,
            image = raw.graphic,
            font =
                font(
                    raw.textFontId,
                    raw.textFontTitle,
                    raw.textFontVariantId,
                    raw.textFontVariantTitle,
                ),
            action = action(raw) ?: return null,
            border = border(raw.border),
            shadow = shadow(raw.shadowSettings),
        )
    }

    /**
     * RSS needs useRss, a URL, a field and a refresh timeout; a missing timeout also gives null
     * through the early return. The !! operators are there because the earlier null checks do not
     * smart-cast these properties.
     */
    private fun rss(textBlock: TextBlock): RSS? {
        return if (!textBlock.useRss || textBlock.rssUrl == null || textBlock.rssField == null) {
            null
        } else {
            RSS(
                url = textBlock.rssUrl!!,
                field = textBlock.rssField!!,
                refreshTimeout = textBlock.rssRefreshTimeout ?: return null,
            )
        }
    }

    /**
     * Same rules as the text-block version, applied to the ticker's own fields.
     */
    private fun rss(raw: RawWidgetTicker): RSS? {
        return if (!raw.useRss || raw.rssUrl == null || raw.rssField == null) {
            null
        } else {
            RSS(
                url = raw.rssUrl!!,
                field = raw.rssField!!,
                refreshTimeout = raw.rssRefreshTimeout ?: return null,
            )
        }
    }

    /**
     * Both the size and the fit flag must be present, otherwise the result is null.
     */
    private fun fontSize(
        size: Float?,
        fitToSize: Boolean?,
    ): FontSize? {
        return if (size != null && fitToSize != null) {
            FontSize(size, fitToSize)
        } else {
            null
        }
    }

    /**
     * The font id and variant id are required and the titles are optional. Example: an id with no
     * variant id gives null.
     */
    private fun font(
        fontId: String?,
        fontTitle: String?,
        fontVariantId: String?,
        fontVariantTitle: String?,
    ): Font? {
        return when {
            fontId == null -> null
            fontVariantId == null -> null
            else ->
                Font(
                    fontId = fontId,
                    fontTitle = fontTitle,
                    variantId = fontVariantId,
                    variantTitle = fontVariantTitle,
                )
        }
    }

    /**
     * Main layers are always fully opaque; other layers convert their transparency, defaulting to
     * 255.
     */
    private fun layerAlpha(layer: RawLayer): Int {
        return if (layer.isMain) 255 else alpha(layer.bgTransparency)
    }

    /**
     * A missing value falls back to 255 by default, which is fully opaque.
     */
    private fun alpha(
        param: Int?,
        fallback: Int = 255,
    ): Int =
        alphaOrNull(param)
            ?: fallback

    // Converts a transparency percentage into an alpha value in 0..255
    private fun alphaOrNull(param: Int?): Int? {
        // Example: a transparency of 20 gives 80/100*255 = 204. A transparency of 30 gives 178.5,
        // which toInt truncates to 178.
        return param?.let { (100 - param) / 100f * 255 }?.toInt()
    }

    // Converts an opacity percentage into an alpha value in 0..255
    private fun opacityOrNull(param: Int?): Int? {
        // Example: an opacity of 40 gives 40/100*255 = 102.
        return param?.let { param / 100f * 255 }?.toInt()
    }

    /**
     * Main layers always use black; other layers use their own colour, or black when it is missing
     * or unusable.
     */
    private fun layerColor(layer: RawLayer): String {
        return if (layer.isMain) "#000000" else color(layer.bgColor, fallback = "#000000")
    }

    private fun color(
        color: String?,
        fallback: String,
    ): String =
        colorOrNull(color)
            ?: fallback

    /**
     * Strips one leading '#' and normalises the colour to "#rrggbb". Three or four characters
     * double the first three, and the fourth is dropped. Six are kept, and eight keep only the
     * first six. Examples: "#abc" gives "#aabbcc", "f0a1" gives "#ff00aa", and "12345678" gives
     * "#123456". Any other length, or a result with non-hex characters, gives null. The case of
     * the letters is preserved.
     */
    private fun colorOrNull(rawColor: String?): String? {
        return rawColor
            ?.let {
                if (it.indexOf('#') == 0) {
                    it.substring(1, it.length)
                } else {
                    it
                }
            }
            ?.let {
                when (it.length) {
                    3, 4 -> {
                        "#" + it[0] + it[0] + it[1] + it[1] + it[2] + it[2]
                    }
                    6 -> "#$it"
                    8 -> "#" + it.substring(0, 6)
                    else -> null
                }
            }
            ?.takeIf { cololor -> cololor.matches(Regex("#([0-9a-f]{3}|[0-9a-f]{6})", RegexOption.IGNORE_CASE)) }
    }

    /**
     * Actions of unsupported kinds, or with a missing required link or content, are dropped.
     */
    private fun actions(actions: List<Action>): List<BaseAction> {
        return actions.mapNotNull { action(it) }
    }

    /**
     * The outer when has no else, so it covers every ActionType. Each inner when returns null for
     * link or target types it does not handle. A missing idleTimeout becomes 0 in every branch.
     */
    private fun action(action: Action): BaseAction? {
        return when (action.actionType) {
            ActionType.event -> {
                when (action.linkedType) {
                    ActionLinkedType.scene -> {
                        // The linked scene id is required; without it the action is dropped.
                        SceneEventAction(
                            id = action._id,
                            title = action.title,
                            enabled = action.enabled,
                            idleTimeout = action.idleTimeout ?: 0,
                            closeButton = closeButton(action.closeButton),
                            closeImage = closeImage(action.closeImage),
                            sceneId = action.linkedSceneId ?: return null,
                        )
                    }
                    ActionLinkedType.content -> {
                        when (action.target) {
                            ActionTargetType.layer -> {
                                // Kotlin evaluates the arguments in the order written, so the
                                // sceneId line returns null before the targetLayer!! line runs
                                // when targetLayer is missing. The linked content must also
                                // convert.
                                ContentEventAction(
                                    id = action._id,
                                    title = action.title,
                                    enabled = action.enabled,
                                    idleTimeout = action.idleTimeout ?: 0,
                                    closeButton = closeButton(action.closeButton),
                                    closeImage = closeImage(action.closeImage),
                                    sceneId = action.targetLayer?.sceneId ?: return null,
                                    layerId = action.targetLayer!!.layerId,
                                    content = content(action.linkedContent) ?: return null,
                                )
                            }
                            ActionTargetType.screen -> {
                                // A full-screen content action needs only converted content, with
                                // no scene or layer.
                                FSEventAction(
                                    id = action._id,
                                    title = action.title,
                                    enabled = action.enabled,
                                    idleTimeout = action.idleTimeout ?: 0,
                                    closeButton = closeButton(action.closeButton),
                                    closeImage = closeImage(action.closeImage),
                                    content = content(action.linkedContent) ?: return null,
                                )
                            }
                            else -> {
                                null
                            }
                        }
                    }
                    else -> {
                        null
                    }
                }
            }
            ActionType.modifier -> {
                when (action.linkedType) {
                    ActionLinkedType.layer -> {
                        // A missing modifiedProperties becomes a default ModifierProperties. As in
                        // the content branch, the sceneId check runs before linkedLayer!! and
                        // exits on null.
                        ModifierLayerAction(
                            id = action._id,
                            title = action.title,
                            enabled = action.enabled,
                            idleTimeout = action.idleTimeout ?: 0,
                            props = action.modifiedProperties ?: ModifierProperties(),
                            sceneId = action.linkedLayer?.sceneId ?: return null,
                            layerId = action.linkedLayer!!.layerId,
                        )
                    }
                    ActionLinkedType.widget -> {
                        // The same pattern applies with linkedWidget: the sceneId check runs
                        // before widgetId is read.
                        ModifierWidgetAction(
                            id = action._id,
                            title = action.title,
                            enabled = action.enabled,
                            idleTimeout = action.idleTimeout ?: 0,
                            props = action.modifiedProperties ?: ModifierProperties(),
                            sceneId = action.linkedWidget?.sceneId ?: return null,
                            widgetId = action.linkedWidget!!.widgetId,
                        )
                    }
                    else -> {
                        null
                    }
                }
            }
        }
    }

    /**
     * Builds a button's click action from the widget's own fields, with the widget id as the
     * action id. Unlike the script actions, it carries a contentMode and has no modifier branch.
     * Any other linked type gives null, which drops the button.
     */
    private fun action(widget: RawWidgetButton): CloseableBaseAction? {
        return when (widget.linkedType) {
            ActionLinkedType.scene -> {
                SceneEventAction(
                    id = widget.widgetId,
                    title = widget.title,
                    enabled = widget.enabled,
                    idleTimeout = widget.idleTimeout,
                    closeButton = closeButton(widget.closeButton),
                    closeImage = closeImage(widget.closeImage),
                    sceneId = widget.linkedScene ?: return null,
                )
            }
            ActionLinkedType.content -> {
                when (widget.target) {
                    ActionTargetType.layer -> {
                        // The sceneId check comes before targetLayer!!, so a missing target layer
                        // returns null before the !! is reached.
                        ContentEventAction(
                            id = widget.widgetId,
                            title = widget.title,
                            enabled = widget.enabled,
                            idleTimeout = widget.idleTimeout,
                            closeButton = closeButton(widget.closeButton),
                            closeImage = closeImage(widget.closeImage),
                            contentMode = ContentMode.get(widget.contentMode),
                            sceneId = widget.targetLayer?.sceneId ?: return null,
                            layerId = widget.targetLayer!!.layerId,
                            content = content(widget.linkedContent) ?: return null,
                        )
                    }
                    ActionTargetType.screen -> {
                        FSEventAction(
                            id = widget.widgetId,
                            title = widget.title,
                            enabled = widget.enabled,
                            idleTimeout = widget.idleTimeout,
                            closeButton = closeButton(widget.closeButton),
                            closeImage = closeImage(widget.closeImage),
                            contentMode = ContentMode.get(widget.contentMode),
                            content = content(widget.linkedContent) ?: return null,
                        )
                    }
                    else -> {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * A missing symbol colour becomes black and a missing background colour becomes "#cccccc". A
     * missing transparency means fully opaque.
     */
    private fun closeButton(raw: RawCloseButton?): CloseButton? {
        return if (raw != null) {
            CloseButton(
                diameter = raw.diameter,
                x = raw.x,
                y = raw.y,
                symbolColor = color(raw.symbolColor, fallback = "#000000"),
                symbolTransparency = alpha(raw.symbolTransparency),
                bgColor = color(raw.bgColor, fallback = "#cccccc"),
                bgTransparency = alpha(raw.bgTransparency),
                rotationAngle = raw.rotationAngle,
            )
        } else {
            null
        }
    }

    /**
     * A null input gives null; otherwise the fields are copied with no normalisation.
     */
    private fun closeImage(raw: RawCloseImage?): CloseImage? {
        return if (raw != null) {
            CloseImage(
                x = raw.x,
                y = raw.y,
                width = raw.width,
                height = raw.height,
                useImageSize = raw.useImageSize,
                image = raw.graphic,
                rotationAngle = raw.rotationAngle,
            )
        } else {
            null
        }
    }

    /**
     * Returns null only for a null input. The type is derived from both the type string and the
     * plugin type. The lifetime needs validateTime and both bounds.
     */
    fun content(raw: Content?): ContentData? {
        return raw?.let {
            ContentData(
                contentId = it.contentId,
                contentTag = it.contentTag,
                duration = it.duration,
                title = it.title,
                type = contentType(it.type, it.socialPluginType),
                socialPluginType = socialPluginType(it.socialPluginType),
                config = it.config,
                url = it.url,
                fileSize = it.fileSize,
                blocked = it.blocked,
                lifetime =
                    lifetime(
                        isEnabled = it.validateTime,
                        from = it.validFrom,
                        till = it.validTill,
                    ),
                rule = it.rule,
                contentPosition = it.contentPosition,
                webhook =
                    it.webhook?.let {
                        // The webhook type is lowercased with the default locale and resolved with
                        // valueOf, which throws if no constant has that name. A missing type falls
                        // back to the title of WebhookType.start, and a missing webhook becomes
                        // the default WebhookData().
                        WebhookData(
                            enabled = it.enabled,
                            type = WebhookType.valueOf(it.type?.lowercase(Locale.getDefault()) ?: WebhookType.start.title),
                        )
                    } ?: WebhookData(),
                dependentContent = it.dependentContent,
                dependentContentTag = it.dependentContentTag,
            )
        }
    }

    private fun contentType(
        type: String?,
        socialPluginType: String?,
    ): ContentType {
        // The constant is chosen by matching its title exactly against the type string.
        var contentType: ContentType? =
            ContentType.values()
                .firstOrNull { it.title == type }

        if (contentType != null) {
            // An HTMLZIP item that names a plugin type is treated as a Plugin. Example: type
            // HTMLZIP's title with socialPluginType "x" gives Plugin, while the same type with
            // null stays HTMLZIP.
            if (contentType == ContentType.HTMLZIP && socialPluginType != null) {
                contentType = ContentType.Plugin
            }
        } else {
            // An unknown or null type becomes ContentType.None.
            contentType = ContentType.None
        }
        return contentType
    }

    /**
     * Never returns null; when no title matches, SocialPluginType.None is returned.
     */
    private fun socialPluginType(socialPluginType: String?): SocialPluginType? {
        return SocialPluginType.values()
            .firstOrNull { it.title == socialPluginType } ?: SocialPluginType.None
    }

    /**
     * The interval exists only when validation is enabled and both bounds are present. The bounds
     * are passed through unchanged, with no check that from comes before till.
     */
    private fun lifetime(
        isEnabled: Boolean,
        from: Long?,
        till: Long?,
    ): DateTimeInterval? {
        return if (isEnabled && from != null && till != null) {
            DateTimeInterval(from, till)
        } else {
            null
        }
    }

    private fun border(raw: RawBorder?): Border? {
        // Only a border whose enabled flag is true counts; a null flag counts as disabled. The
        // colour must be valid, the width must be above 0 and the opacity must be present,
        // otherwise the result is null. Example: an opacity of 50 gives 127.
        return raw?.takeIf { it.enabled ?: false }?.let {
            Border(
                color = colorOrNull(it.color) ?: return null,
                width = it.width?.takeIf { width -> width > 0 } ?: return null,
                opacity = opacityOrNull(it.opacity) ?: return null,
            )
        }
    }

    private fun shadow(raw: RawShadow?): Shadow? {
        // Every field must be present and the colour valid; any gap makes the shadow null rather
        // than partly filled.
        return raw?.takeIf { it.enabled ?: false }?.let {
            Shadow(
                offsetX = it.offsetX ?: return null,
                offsetY = it.offsetY ?: return null,
                blur = it.blur ?: return null,
                color = colorOrNull(it.color) ?: return null,
                opacity = opacityOrNull(it.opacity) ?: return null,
            )
        }
    }
}
