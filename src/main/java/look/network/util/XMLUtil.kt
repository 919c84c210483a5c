package look.network.util

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Reads RSS feeds.
 */
class XMLUtil {

    /**
     * The text of the given field (title, description, …) of each item of the feed, in feed order; items
     * without it are skipped.
     */
    fun rssItems(xml: String, field: String): List<String> {
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream())
        val items = document.getElementsByTagName("item")
        return (0 until items.length).mapNotNull { i ->
            (items.item(i) as Element).getElementsByTagName(field).item(0)?.textContent?.trim()
        }
    }
}
