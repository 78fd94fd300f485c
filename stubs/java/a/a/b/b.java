// Stand-in for an exception of the online speech SDK (obfuscated name kept): the voice is null or empty.
package a.a.b;

public class b extends Exception {
}
