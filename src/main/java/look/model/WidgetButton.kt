/*
 * Holds the settings for one button widget: where it sits and how big it is, its background, text
 * style, optional image backing, click action, font, border and shadow. It extends BaseWidget and
 * overrides the properties shared by all widgets.
 */
package look.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization builds the serializer for this class. A field with a default value may be
 * left out of the input. A field with no default, even a nullable one such as bgColor or action,
 * must be present under the default settings.
 */
@Serializable
data class WidgetButton(
    //基础属性
    override val id: String,
    override val title: String,
    override val enabled: Boolean,

    //位于屏幕的位置
    override val x: Float,
    override val y: Float,

    //长宽高
    override val width: Float,
    override val height: Float,

    //旋转角
    override val rotationAngle: Int? = null,

    //背景色
    override val bgColor: String?,

    //背景透明度
    override val bgTransparency: Int?,

    //触摸整个屏幕
    val touchAllScreen: Boolean,

    //文字
    val text: String? = null,

    //文字颜色
    val textColor: String? = null,

    //text透明度
    val textTransparency: Int? = null,

    //文字大小
    val fontSize: FontSize?,

    //圆角
    val radius: Int? = null,

    //使用图片为背板
    val useImage: Boolean = false,

    //使用图片原大小
    val useImageSize: Boolean = false,

    //图片
    val image: Graphics? = null,

    //点击操作
    val action: CloseableBaseAction?,

    //字体
    val font: Font?,

    //边框
    val border: Border? = null,

    //阴影
    val shadow: Shadow? = null,
) : BaseWidget()
