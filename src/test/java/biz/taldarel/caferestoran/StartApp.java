/*
 * Launches the app, lets it settle, and draws the window's decor view into a bitmap the size of
 * that view. Native graphics mode makes the drawing produce real pixels. The image is saved as a
 * PNG, and its absolute path is printed to standard output.
 */
package biz.taldarel.caferestoran;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Start command: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false — launches the app against the backend stand-in and writes what shows to target/screens/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        main m = launch();
        settle();
        View decor = m.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png").getAbsoluteFile();
        // Creates "target/screens" if it is missing. Opening the output stream would fail without
        // it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }
}
