/*
 * Stand-in for the game that loads the plug-in, which is not in this repo. It makes the game's
 * calls and no more: InitializePlugin, MakeConnection to the URL given, every line typed sent with
 * NativeSocketMessage, GetQueuedCommands polled a few times a second as a frame loop does with its
 * events printed, and DestroyConnection at the end of input.
 * Run: java -cp 'target/classes:target/lib/*' stubs/GameHost.java ws://localhost:8887
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import com.example.websocketplugin.PluginClass;

public class GameHost {

    /** One frame: prints each event queued since the last one. */
    private static void Frame() {
        for (String event : PluginClass.GetQueuedCommands().split("\n"))
            if (!event.isEmpty()) System.out.println("Event: " + event);
    }

    public static void main(String[] args) throws Exception {
        PluginClass.InitializePlugin();
        PluginClass.MakeConnection(args[0]);
        Thread frames = new Thread(() -> {
            while (true) {
                Frame();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        frames.setDaemon(true);
        frames.start();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; )
            PluginClass.NativeSocketMessage(line);
        PluginClass.DestroyConnection();
        // A few more frames print the last events.
        Thread.sleep(500);
        System.exit(0);
    }
}
