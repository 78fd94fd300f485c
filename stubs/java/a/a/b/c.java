// Stand-in for an exception of the online speech SDK (obfuscated name kept): no connection to the voice service.
package a.a.b;

public class c extends Exception {
}
