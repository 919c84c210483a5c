package look.model.ui

import kotlinx.serialization.Serializable

/**
 * Logo: Elemento de imagen estática que muestra un logotipo a partir de una única imagen.
 */
@Serializable
data class UIWidgetLogo(
    override val id: String,
    override val type: WidgetType = WidgetType.Logo,
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override val rotationAngle: Int = 0,

    // Color de fondo del widget y su transparencia
    override val bgColor: String,
    override val bgTransparency: Int,

    // Indica si la imagen se ajusta al tamaño del widget o usa su tamaño original
    val useImageSize: Boolean = false,

    // Transparencia de la imagen
    val transparency: Int,

    // Ruta de la imagen
    val imagePath: String
) : UIWidget() {

    /**
     * Companion constants are not serialized; the constructor does not apply them, so callers must
     * pass bgColor and bgTransparency explicitly.
     */
    companion object {
        /**
         * Same "#rrggbb" hex string format that bgColor holds.
         */
        const val DEFAULT_BG_COLOR = "#ffffff"
        const val DEFAULT_BG_TRANSPARENCY = 0
    }
}
