/*
 * Starts the app's launcher activity under Robolectric on a 360x640dp xhdpi screen, optionally
 * seeding the app's data file first. It then prints any dialog message and every row of the main
 * list, and writes a PNG of the window. The steps run in one fixed order: copy the data, build and
 * settle the activity, read the dialog and list, then draw the decor view into a bitmap.
 */
package nornenia.de.samadhitraining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app as the launcher does, prints the rows of the main screen and writes a PNG of it.
 * Not part of the test suite: run it with -Dtest=ShowMainScreen (README). -Ddata=DIR takes data.ser
 * from DIR, -Dpng=FILE names the picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowMainScreen extends AppTestBase {

    @Test
    public void show() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty property, the default, leaves the test's data file as it is. The copy has to
        // come before the activity is built so that startup sees the replaced file.
        String dataDir = System.getProperty("data", "");
        if (!dataDir.isEmpty()) {
            Files.copy(new File(dataDir, DataHandler.getFileName()).toPath(), dataFile().toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so whatever the manifest marks as
        // launcher is started rather than a fixed class.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        // Runs queued main-looper tasks so that posted work, such as showing a dialog, is done
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the most recent dialog is reported, through the platform's standard message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("Notice: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        ListView list = activity.findViewById(R.id.listview);
        System.out.println(list.getCount() + " rows");
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so rows beyond the
            // visible area are printed too.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.lvNo) + "\t" + text(row, R.id.lvDate) + "\t"
                    + text(row, R.id.lvTime) + "\t" + text(row, R.id.lvSkill));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the qualifiers' 360dp width becomes 720
        // pixels at xhdpi's density of 2.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/main-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * Every id passed here must name a TextView in the row layout.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
