/*
 * Tests DeviceModelHelper.applyForBrand, which stores a device model under the deviceModel
 * preference according to the brand it is given. For two brands the helper queries a content
 * provider by authority. The test registers VendorProvider under both authorities, so each query
 * returns the row a vendor's device would. For a third brand the model comes from the system
 * property ro.product.vendor.model, and a brand the helper does not handle leaves the stored value
 * untouched.
 */
package tv.scene.extscreenad.opensdk.config;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import tv.scene.extscreenad.opensdk.image.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelHelperTest {
    private static final String TCL = "com.tcl.xian.StartandroidService.MyContentProvider";
    private static final String CHANGHONG = "com.changhong.dmt.itv.userloginmanager.userinfo";

    /** Stands where the vendors' own providers are on their devices. */
    public static class VendorProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (TCL.equals(uri.getAuthority())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"deviceid", "devicemodel"});
                cursor.addRow(new Object[]{"d1", "TCL-CN-T972-D10"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"devid", "devModel"});
            cursor.addRow(new Object[]{"9", "CH-ZLH85Gi-DTV-00-MG"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void applyForBrandReadsEachVendorsModel() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        ConfigManager prefs = ConfigManager.getInstance(app);

        // No providers are registered yet, so the query finds nothing and deviceModel stays unset.
        DeviceModelHelper.applyForBrand(app, "TCL");
        assertEquals("", prefs.getString("deviceModel", ""));

        Robolectric.setupContentProvider(VendorProvider.class, TCL);
        Robolectric.setupContentProvider(VendorProvider.class, CHANGHONG);
        // The brand is passed in lower case here and in mixed case below. Both are matched, so the
        // brand comparison ignores case.
        DeviceModelHelper.applyForBrand(app, "tcl");
        assertEquals("TCL-CN-T972-D10", prefs.getString("deviceModel", ""));
        DeviceModelHelper.applyForBrand(app, "ChangHong");
        assertEquals("CH-ZLH85Gi-DTV-00-MG", prefs.getString("deviceModel", ""));
        ShadowSystemProperties.override("ro.product.vendor.model", "NMHZX1");
        // This brand reads the overridden system property instead of a provider.
        DeviceModelHelper.applyForBrand(app, "NEWMINE");
        assertEquals("NMHZX1", prefs.getString("deviceModel", ""));
        DeviceModelHelper.applyForBrand(app, "SONY");
        // An unhandled brand keeps the model stored by the previous call rather than clearing it.
        assertEquals("NMHZX1", prefs.getString("deviceModel", ""));
    }
}
