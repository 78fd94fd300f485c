// Stand-in for the online speech SDK's player (obfuscated names kept; the service is not rebuilt
// here). No audio, which is the device's part: a text reports c() (playing started) and, on a
// later turn of the main looper, a() (finished). One text plays at a time.
package a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private static boolean playing = false;
    private b_2 listener;
    private String voiceName;

    public static a_2 a(Activity activity) {
        return new a_2();
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    /** Chooses the voice; a null or empty name is refused. */
    public void b(String voiceName) throws a.a.b.b {
        if (voiceName == null || voiceName.isEmpty()) throw new a.a.b.b();
        this.voiceName = voiceName;
    }

    /** Plays a text: busy while an earlier text plays, and no connection without a voice. */
    public void a(String text) throws a.a.b.a_2, a.a.b.c {
        if (text == null || text.isEmpty()) {
            listener.a(new Exception("empty text"));
            return;
        }
        if (playing) throw new a.a.b.a_2();
        if (voiceName == null) throw new a.a.b.c();
        playing = true;
        listener.c();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                playing = false;
                listener.a();
            }
        });
    }
}
