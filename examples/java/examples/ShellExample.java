/*
 * Starts the H5 shell's MainActivity under Robolectric with a local SdkServer, whose address goes
 * into sdk.base_domain before the activity is built. It then sends the game page's init and login
 * requests to the WebView's client and prints the first SDK dialog that appears, with the visible
 * texts in it.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solmevio.qszc.soldano.MainActivity;
import com.solmevio.qszc.soldano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.SdkServer;

/**
 * Starts the H5 shell app (not a test): the SDK server stand-in, then MainActivity as the
 * launcher does, and prints what the screen holds. Run:
 * mvn -q -o -Pexamples test -Dtest=ShellExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShellExample {

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer(0).start();
        System.setProperty("sdk.base_domain", server.baseUrl());
        System.out.println("SDK server: " + server.baseUrl());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The game's WebView is the first child of the game_layout container.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.game_layout)).getChildAt(0);
        System.out.println("Game loaded in the WebView: " + shadowOf(webView).getLastLoadedUrl());

        // The page reports that it is ready and asks to log in, as the game does.
        for (String request : new String[]{"sdk://init", "sdk://login"}) {
            System.out.println("Game request: " + request);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
        }
        Dialog dialog = null;
        // Waits up to 250 rounds of 20 ms for a dialog, idling the main looper each round.
        for (int i = 0; i < 250 && dialog == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        System.out.println("SDK dialog: " + (dialog == null ? "none" : dialog.getClass().getName()));
        if (dialog != null) printTexts(dialog.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the view tree depth first and skips any view that is not visible, together with all
     * its children. An empty EditText prints its hint in brackets, e.g. "[password]". Views that
     * are neither text views nor groups print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv instanceof EditText && tv.getHint() != null) text = "[" + tv.getHint() + "]";
            if (!text.isEmpty()) System.out.println("  " + text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
