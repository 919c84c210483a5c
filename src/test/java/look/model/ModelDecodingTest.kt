/*
 * Checks that JsonUtil decodes raw server JSON into the raw model types: a device profile, both
 * schedule kinds chosen by their type tag, and a script whose scenes carry layers and each widget
 * type. parseOrNull must give null, not throw, on an unknown tag, truncated input or missing
 * required fields.
 */
package look.model

import look.model.raw.DeviceProfile
import look.model.raw.RawCycleSchedule
import look.model.raw.RawSchedule
import look.model.raw.RawScript
import look.model.raw.RawWidgetButton
import look.model.raw.RawWidgetClock
import look.model.raw.RawWidgetLogo
import look.model.raw.RawWidgetText
import look.model.raw.RawWidgetTicker
import look.model.raw.RawWidgetWeather
import look.model.raw.RawWeekSchedule
import look.network.util.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelDecodingTest {

    private val jsonUtil = JsonUtil()

    @Test
    fun decodesADeviceProfile() {
        // The key unknown matches no field, yet the parse is expected to succeed. The
        // screenshotSchedule entry is decoded but not asserted.
        val profile = jsonUtil.parse(DeviceProfile.serializer(),
            """{"title":"Lobby","showWatermark":true,"tags":["hall"],"screenshotSchedule":["10:00"],"unknown":1}""")
        assertEquals("Lobby", profile.title)
        assertEquals(listOf("hall"), profile.tags)
        assertTrue(profile.showWatermark)
    }

    @Test
    fun decodesCycleAndWeekSchedulesByTheirType() {
        // The type value chooses the subclass: cycle gives RawCycleSchedule and schedule gives
        // RawWeekSchedule. If another class came back, the cast would throw and fail the test.
        val cycle = jsonUtil.parse(RawSchedule.serializer(), """{"type":"cycle","cycles":[{"cycleId":"c1",
            "startTime":"08:00","endTime":"20:00","contentTag":"t","contents":[{"contentId":"i1","type":"image",
            "blocked":false,"rule":null}]}]}""")
        assertEquals("i1", (cycle as RawCycleSchedule).cycles.single().contents.single().contentId)

        val week = jsonUtil.parse(RawSchedule.serializer(), """{"type":"schedule","schedule":{"_id":"s1",
            "week":{"monday":{"timelineId":"tl1","timelineTag":"x"}}}}""")
        // The JSON key _id is read into the _id property of the nested schedule. The property is
        // nullable, hence the ?.
        assertEquals("s1", (week as RawWeekSchedule).schedule?._id)
    }

    @Test
    fun decodesAScriptWithScenesLayersAndEveryWidgetType() {
        // The fourth opening quote is part of the text, so base starts with "title" and is spliced
        // in after a comma as the fields every widget shares.
        val base = """"title":"w","enabled":true,"x":0,"y":0,"width":10,"height":10"""
        val block = """{"useRss":false,"text":"Hi","textSize":12,"textColor":"#000000","textTransparency":0,
            "textAlign":"left","textVerticalAlign":"top","textFontId":"f","textFontTitle":null,"textFontVariantId":"v","textFontVariantTitle":null,"textLineHeight":1}"""
        // One object per type tag, in the same order as the classes in the assertion below. The
        // tag clocks decodes to RawWidgetClock.
        val widgets = listOf(
            """{"type":"text","widgetId":"1",$base,"fitToSize":false,"blocks":[$block]}""",
            """{"type":"button","widgetId":"2",$base}""",
            """{"type":"clocks","widgetId":"3",$base,"hourFormat":24,"showDate":true,"textColor":"#fff","textTransparency":0}""",
            """{"type":"logo","widgetId":"4",$base,"transparency":0}""",
            """{"type":"ticker","widgetId":"5",$base,"textSize":20,"textColor":"#000","textTransparency":0,
                "fitToSize":true,"isReversed":false,"textFontId":"f","textFontVariantId":"v"}""",
            """{"type":"weather","widgetId":"6",$base,"units":"metric","useDeviceLocation":true,"textColor":"#000",
                "textTransparency":0}"""
        ).joinToString(",")
        // Scene b has no isMain and no widgets, so decoding it shows both can be left out. The
        // JSON key sceneId ends up in _id, as the check below reads.
        val script = jsonUtil.parse(RawScript.serializer(), """{"scriptId":"sc","title":"Script","scenes":[
            {"sceneId":"a","isMain":true,"landscapeWidgets":[$widgets],"landscapeLayers":[{"layerId":"l1","isMain":true}]},
            {"sceneId":"b","landscapeLayers":[{"layerId":"l2","layers":["l3"]}]}]}""")

        assertEquals(listOf("a", "b"), script.scenes.map { it._id })
        assertEquals(listOf("l3"), script.scenes[1].landscapeLayers.single().layers)
        assertEquals(
            listOf(RawWidgetText::class, RawWidgetButton::class, RawWidgetClock::class, RawWidgetLogo::class,
                RawWidgetTicker::class, RawWidgetWeather::class),
            script.scenes[0].landscapeWidgets.map { it::class })
    }

    @Test
    fun rejectsMalformedData() {
        // Three rejections: an unknown schedule type, JSON cut off mid-value, and a script lacking
        // scriptId and sceneId whose text widget lacks the shared fields and blocks.
        assertNull(jsonUtil.parseOrNull(RawSchedule.serializer(), """{"type":"monthly"}"""))
        assertNull(jsonUtil.parseOrNull(RawScript.serializer(), """{"scriptId":"sc","scenes":[{"sceneId":"""))
        assertNull(jsonUtil.parseOrNull(RawScript.serializer(),
            """{"scenes":[{"landscapeWidgets":[{"type":"text","widgetId":"1"}]}]}"""))
    }
}
