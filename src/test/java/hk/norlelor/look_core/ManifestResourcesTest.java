/*
 * Checks, under Robolectric, that the manifest and the generated resources fit together: the TV
 * launcher intent resolves to a single starter activity, and a dashboard item layout inflates with
 * the expected root type, ids, string format and library color.
 */
package hk.norlelor.look_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManifestResourcesTest {

    @Test
    public void launcherIntentResolvesToTheStarterActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(app.getPackageName());
        // The query is limited to the app's own package, so exactly one of its activities must
        // declare the leanback launcher category.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(home, 0);
        assertEquals(1, found.size());
        assertEquals("hk.norlelor.look_core.ui.AndroidTvStarterActivity", found.get(0).activityInfo.name);
    }

    @Test
    public void generatedIdsInflateTheLayoutsViews() {
        Application app = RuntimeEnvironment.getApplication();
        // Inflating with a null parent leaves the root unattached, and getId() then reads the id
        // set on the layout's own root element.
        View item = LayoutInflater.from(app).inflate(R.layout.layout_permission_dashboard_item, null);
        assertTrue(item instanceof RelativeLayout);
        assertEquals(R.id.id_item_root, item.getId());
        assertTrue(item.findViewById(R.id.id_setup_btn) instanceof TextView);
        // The label resource is a format string; 42L is passed as a Long, and the expected text is
        // what it yields for 42.
        assertEquals("Downloading… 42%", String.format(app.getString(R.string.s_download_bar_label_percent), 42L));
        assertEquals(0x7f06002c, androidx.cardview.R.color.cardview_light_background);
        assertEquals(app.getColor(androidx.cardview.R.color.cardview_light_background), 0xFFFFFFFF);
    }
}
