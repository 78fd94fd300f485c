// Stand-in for the online speech SDK's listener (obfuscated names kept; not rebuilt here).
package a.a;

public interface b_2 {
    /** Finished. */
    void a();
    /** Failed, as with an empty text. */
    void a(Exception e);
    void b();
    /** Playing started. */
    void c();
    void d();
}
