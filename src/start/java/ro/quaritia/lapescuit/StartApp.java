package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * With the web service stand-in running, Robolectric creates the app as a phone does (the
 * AppCrashReporting application, then the launcher Login), waits for the server's answer, follows
 * the screen it opens, prints the texts on the screen and saves a picture of it as
 * target/start-screen.png. Run by the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // The launcher intent makes Login start as it does from the home screen.
        Login login = open(Login.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        View progress = login.findViewById(R.id.relative_progress_bar);
        // Done once the progress overlay stops being visible or Login finishes itself, whichever
        // comes first.
        waitFor(() -> progress.getVisibility() != View.VISIBLE || login.isFinishing());
        Intent next = started(login);
        // With no started intent the login screen itself is shown. Otherwise that intent is opened
        // as MainActivity.
        Activity shown = next == null ? login : open(MainActivity.class, next);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        View root = shown.getWindow().getDecorView();
        print(root);
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out, which setup() in open does.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
