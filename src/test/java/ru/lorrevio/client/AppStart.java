package ru.lorrevio.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import standin.server.Member;
import standin.server.SearchHandlers;

/**
 * The start runner (README: start): starts the app in Robolectric from its launcher, prints the
 * texts on the screen and saves a PNG of it to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        Member member = AppHost.server().addMember("anna", "anna2024", "Анна", 27, "F", "Москва");
        SearchHandlers.addMembers(AppHost.server(), 40);
        System.out.println("Stand-in API server: " + AppHost.server().url());
        System.out.println("Sign in as: " + member.login + " / " + member.password);
        Activity activity = AppHost.launch();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.print(AppHost.screenText(activity));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
