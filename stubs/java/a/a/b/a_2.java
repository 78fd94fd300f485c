// Stand-in for an exception of the online speech SDK (obfuscated name kept): the player is busy.
package a.a.b;

public class a_2 extends Exception {
}
