/*
 * Decides whether a content item and everything it pulls in is ready to show, and whether a
 * content item holds a given content, graphic or font item. Content is looked up by id through the
 * content manager. Cycles and scripts are expanded through the cache model, and dependent content
 * is followed recursively. Readiness combines validity, download state, required dependencies,
 * status and, for cycles and scripts, the readiness of their members. The forRotation flag relaxes
 * several of these checks from "all must pass" to "one is enough".
 */
package look.utils.composite

import look.data.memorycache.CacheModel
import look.model.ContentData
import look.model.Font
import look.model.Graphics
import look.model.util.items
import look.utils.kodein
import look.utils.items.ContentManager
import look.utils.items.DownloadItem
import look.utils.items.FontManager
import look.utils.items.GraphicManager
import look.utils.items.ItemStatusCode
import look.utils.items.Validator

import org.kodein.di.erased.instance

object ContentComposite {
  /**
   * Resolved lazily from the kodein container on first use, like the managers below.
   */
  private val cacheModel: CacheModel by kodein.instance()
  private val contentManager: ContentManager by kodein.instance()
  private val graphicManager: GraphicManager by kodein.instance()
  private val fontManager: FontManager by kodein.instance()
  internal val validator = Validator()

  /**
   * Registers the one listener with all three managers, so it hears events for every item kind.
   * Each registration is undone only by removeListener.
   */
  fun addListener(listener: CompositeListener) {
    contentManager.addListener(listener)
    graphicManager.addListener(listener)
    fontManager.addListener(listener)
  }

  fun removeListener(listener: CompositeListener) {
    contentManager.removeListener(listener)
    graphicManager.removeListener(listener)
    fontManager.removeListener(listener)
  }

  /**
   * A cycle expands to its member contents without filtering them for validity. Any other content
   * comes back as a one-element list. An unknown id gives an empty list.
   */
  fun getSourceContent(contentId: String): List<ContentData> {
    val content = contentManager.getContent(contentId)
    content?.let {
      return if (content.isCycle()) cycleContent(contentId) else listOf(content)
    }
    return emptyList()
  }

  /**
   * An id the content manager does not know is never ready.
   */
  fun isReady(contentId: String, forRotation: Boolean = false): Boolean {
    val content = contentManager.getContent(contentId)
    return content != null && isItemReady(content, forRotation)
  }

  /**
   * Searches depth first: the content's own id, then its dependent content, then cycle members or
   * the content items of a script.
   */
  fun containsContentItem(content: ContentData, itemId: String): Boolean {
    if (content.id() == itemId) {
      return true
    }
    content.dependentContent?.firstOrNull {
      val c = contentManager.getContent(it.contentId)
      c != null && containsContentItem(c, itemId)
    }?.let {
      return true
    }
    when {
      content.isCycle() -> {
        cycleContent(content.id()).forEach {
          if (containsContentItem(it, itemId)) {
            return true
          }
        }
      }
      content.isScript() -> {
        scriptItems<ContentData>(content.id()).forEach {
          if (containsContentItem(it, itemId)) {
            return true
          }
        }
      }
    }
    return false
  }

  /**
   * Unlike containsContentItem, the content's own id is not compared. Graphics match only inside
   * scripts, either directly by graphicId or within nested content.
   */
  fun containsGraphicItem(content: ContentData, itemId: String): Boolean {
    content.dependentContent?.firstOrNull {
      val c = contentManager.getContent(it.contentId)
      c != null && containsGraphicItem(c, itemId)
    }?.let {
      return true
    }
    when {
      content.isCycle() -> {
        return cycleContent(content.id()).any { containsGraphicItem(it, itemId) }
      }
      content.isScript() -> {
        return scriptItems<Graphics>(content.id()).any { it.graphicId == itemId }
          || scriptItems<ContentData>(content.id()).any { containsGraphicItem(it, itemId) }
      }
    }
    return false
  }

  /**
   * Same walk as containsGraphicItem, with fonts matched by id().
   */
  fun containsFontItem(content: ContentData, itemId: String): Boolean {
    content.dependentContent?.firstOrNull {
      val c = contentManager.getContent(it.contentId)
      c != null && containsFontItem(c, itemId)
    }?.let {
      return true
    }
    when {
      content.isCycle() -> {
        return cycleContent(content.id()).any { containsFontItem(it, itemId) }
      }
      content.isScript() -> {
        return scriptItems<Font>(content.id()).any { it.id() == itemId }
          || scriptItems<ContentData>(content.id()).any { containsFontItem(it, itemId) }
      }
    }
    return false
  }

  /**
   * The cycle is used only if the validator accepts it; a missing or rejected cycle gives an empty
   * list. Entries whose contentId is in ignoreIds are dropped, and with validContentOnly so are
   * invalid entries.
   */
  private fun cycleContent(cycleId: String, validContentOnly: Boolean = false, ignoreIds: Set<String> = LinkedHashSet()): List<ContentData> {
    return cacheModel.getCycle(cycleId) { validator.isValidCycle(it) }?.contents
      ?.filter { !ignoreIds.contains(it.contentId) }
      ?.filter { !validContentOnly || validator.isValid(it) }
      ?: emptyList()
  }

  /**
   * True when the cycle is missing or none of its entries is valid. The cycle itself is not passed
   * through isValidCycle here.
   */
  private fun isCycleEmpty(cycleId: String): Boolean {
    return cacheModel.getCycle(cycleId)?.contents?.any { validator.isValid(it) }?.not() ?: true
  }

  /**
   * T is reified so the is and as checks work at runtime. After the same ignore and validity
   * filters as cycleContent, duplicates are removed by id, keeping the first.
   */
  private inline fun <reified T : DownloadItem> scriptItems(scriptId: String, validContentOnly: Boolean = false, ignoreIds: Set<String> = LinkedHashSet()): List<T> {
    val script = cacheModel.getScript(scriptId) { validator.isValidScript(it) } ?: return emptyList()
    return script.items(cacheModel, { it is T })
      ?.map { it as T }
      ?.filter { !ignoreIds.contains(it.id()) }
      ?.filter { !(validContentOnly && it is ContentData && !validator.isValid(it)) }
      ?.distinctBy { it.id() }
      ?: emptyList()
  }

  /**
   * ignoreIds is shared down the recursion and collects each cycle or script id before its members
   * are checked, so members already entered are skipped. For example, in cycle A with members A
   * and B, A is recorded first and only B is checked. The cheap checks come first and
   * short-circuit before any recursion.
   */
  fun isItemReady(item: DownloadItem, forRotation: Boolean = false, ignoreIds: MutableSet<String> = LinkedHashSet()): Boolean {
    return when (item) {
      is ContentData -> {
        validator.isValid(item)
          && contentManager.isDownloaded(item)
          && isDependenciesReady(item, forRotation)
          && isStatusReady(item, forRotation)
          && when {
            item.isCycle() -> {
              ignoreIds.add(item.id())
              isCycleReady(item, forRotation, ignoreIds)
            }
            item.isScript() -> {
              ignoreIds.add(item.id())
              isScriptReady(item, forRotation, ignoreIds)
            }
            else -> true
          }
      }
      is Graphics -> graphicManager.isReady(item)
      is Font -> fontManager.isReady(item)
      else -> false
    }
  }

  /**
   * Content with no dependentContent list counts as ready. Only required dependencies count. For
   * rotation, one ready required dependency is enough; otherwise all must be ready. Each
   * dependency is checked with default flags and a fresh ignore set.
   */
  private fun isDependenciesReady(item: ContentData, forRotation: Boolean = false): Boolean {
    return item.dependentContent
      ?.let { dependencies ->
        val required = dependencies.filter { it.required }
        if (forRotation) {
          required.isEmpty() || required.any {
            val c = contentManager.getContent(it.contentId)
            c != null && isItemReady(c)
          }
        } else {
          required.all {
            val c = contentManager.getContent(it.contentId)
            c != null && isItemReady(c)
          }
        }
      } ?: true
  }

  /**
   * For rotation, any status except StatusNotFound passes; otherwise only StatusOK passes.
   */
  private fun isStatusReady(item: ContentData, forRotation: Boolean = false): Boolean {
    return if (forRotation) {
      contentManager.getStatus(item) != ItemStatusCode.StatusNotFound
    } else {
      contentManager.getStatus(item) == ItemStatusCode.StatusOK
    }
  }

  private fun isCycleReady(item: ContentData, forRotation: Boolean = false, ignoreIds: MutableSet<String> = LinkedHashSet()): Boolean {
    val contents = cycleContent(item.contentId, true, ignoreIds)
    return if (forRotation) {
      if (contents.isNotEmpty()) {
        contents.any { isItemReady(it, true, ignoreIds) }
      } else {
        // Everything left was ignored; check the cycle again without the ignored ids
        cycleContent(item.contentId, true).isNotEmpty()
      }
    } else {
      // If every valid member was ignored, the cycle passes as long as it has at least one valid
      // member at all.
      if (contents.isEmpty()) {
        cycleContent(item.contentId, true).isNotEmpty()
      } else {
        contents.all { isItemReady(it, false, ignoreIds) }
      }
    }
  }

  /**
   * Returns false at the first member that is not ready. A nested cycle with no valid entries is
   * treated as ready. A missing or rejected script has no items and so passes.
   */
  private fun isScriptReady(item: ContentData, forRotation: Boolean = false, ignoreIds: MutableSet<String> = LinkedHashSet()): Boolean {
    scriptItems<DownloadItem>(item.id(), true, ignoreIds).forEach {
      if (when (it) {
        is ContentData -> if (it.isCycle()) isCycleEmpty(it.id()) || isItemReady(it, forRotation, ignoreIds) else isItemReady(it, forRotation, ignoreIds)
        else -> {
          isItemReady(it, forRotation, ignoreIds)
        }
      }.not()) {
        return false
      }
    }
    return true
  }
}
