package hk.norlelor.look_core.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import look.model.PageEnum;

/**
 * The activity of each page, as the applications register them.
 */
public class PageHelper {

    public interface IPageProvider {
        Class getPage();

        PageEnum getPageType();
    }

    private static final Map<PageEnum, Class> sPages = new ConcurrentHashMap<>();

    public static void addProvider(IPageProvider provider) {
        sPages.put(provider.getPageType(), provider.getPage());
    }

    public static Class getActivity(PageEnum page) {
        return sPages.get(page);
    }

    /** The activity's fully-qualified class name, as an updater outside the app starts it. */
    public static String getActivityName(PageEnum page) {
        Class activity = getActivity(page);
        return activity != null ? activity.getName() : null;
    }
}
