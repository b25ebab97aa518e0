/*
 * Drives MutiSelectGalleryLoader from a bare activity. The test captures each activity the loader
 * starts for a result, then feeds results back through handleActivityResult, while a listener
 * keeps the last Uri and path array it was given. The tests cover a plain album pick, a pick
 * followed by a crop request of a given size, the fallback when no crop activity resolves, and a
 * multi pick through MutiGalleryActivity. The multi pick reads a content provider registered under
 * the media authority.
 */
package kr.co.selreren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import kr.branotor.cc3mom.R;

@RunWith(RobolectricTestRunner.class)
public class MutiSelectGalleryLoaderTest {

    /** The device's image store, as the gallery queries it: two photos, newest first. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the projection the gallery asks for, and MatrixCursor.addRow needs
            // one value per column, so these rows only fit a four-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "/sdcard/DCIM/b.jpg", 200L, "image/jpeg", 0 });
            // Rows come back in this order whatever sort is passed, so position 0 is b.jpg and
            // position 1 is a.jpg.
            cursor.addRow(new Object[] { "/sdcard/DCIM/a.jpg", 100L, "image/jpeg", 90 });
            return cursor;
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

    private Activity activity;
    private MutiSelectGalleryLoader loader;
    /**
     * The last results handed to the listener, one field for each onLoaded overload.
     */
    private Uri loadedUri;
    private String[] loadedPaths;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        loader = new MutiSelectGalleryLoader(activity);
        loader.setListener(new MutiSelectGalleryLoader.OnMutiSelectGalleryLoader() {
            @Override
            public void onLoaded(MutiSelectGalleryLoader l, Uri uri) {
                loadedUri = uri;
            }

            @Override
            public void onLoaded(MutiSelectGalleryLoader l, String[] paths) {
                loadedPaths = paths;
            }
        });
    }

    @Test
    public void anAlbumPickReturnsThePickedUri() {
        loader.pickAlbum();
        // Robolectric records startActivityForResult instead of launching anything, so the test
        // can read back the intent and its request code.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The result is fed back with the pick's own request code, so the loader handles it as the
        // pick's answer.
        loader.handleActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, loadedUri);
    }

    @Test
    public void anAlbumCropAsksForTheSizeAndReturnsTheCroppedFile() {
        // 100 and 200 are the crop width and height, expected back as outputX and outputY on the
        // crop intent.
        loader.pickAlbumCrop(100, 200);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        loader.handleActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(100, crop.intent.getIntExtra("outputX", 0));
        assertEquals(200, crop.intent.getIntExtra("outputY", 0));
        // The crop writes to the Uri given in EXTRA_OUTPUT. The loader reports that Uri, not the
        // result intent, which is null here.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        loader.handleActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        assertEquals(output, loadedUri);
        // The output file must already exist when the crop result returns.
        assertEquals(true, new File(output.getPath()).exists());
    }

    @Test
    public void anAlbumCropWithNoCropAppReturnsThePickedPictureUncropped() {
        loader.pickAlbumCrop(100, 200);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // With checkActivities(true), starting an activity that nothing resolves fails, so the
        // crop request cannot go through.
        shadowOf(activity.getApplication()).checkActivities(true);

        Uri photo = Uri.parse("content://media/external/images/media/7");
        loader.handleActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(photo));
        // With no crop, the listener gets the picked Uri unchanged.
        assertEquals(photo, loadedUri);
    }

    @Test
    public void aMultiPickReturnsTheSelectedPathsFromTheGallery() {
        // Registers Images under the media authority, so the gallery's MediaStore query reaches
        // it.
        Robolectric.setupContentProvider(Images.class, "media");
        loader.launchMultiPick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick intent must resolve through the manifest to MutiGalleryActivity.
        assertEquals(MutiGalleryActivity.class.getName(),
                activity.getPackageManager().resolveActivity(pick.intent, 0).activityInfo.name);

        MutiGalleryActivity gallery = Robolectric.buildActivity(MutiGalleryActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The clicks select position 1, then 0, then 1 again. The second click on 1 clears it,
        // leaving only position 0 selected.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        gallery.findViewById(R.id.btn_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Intent result = shadowOf(gallery).getResultIntent();
        assertNotNull(result);
        // The gallery's result intent is handed back to the loader, as the system would hand it
        // back on return.
        loader.handleActivityResult(pick.requestCode, Activity.RESULT_OK, result);
        // Only b.jpg, the row at position 0, is still selected.
        assertArrayEquals(new String[] { "/sdcard/DCIM/b.jpg" }, loadedPaths);
    }
}
