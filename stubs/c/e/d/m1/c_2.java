// Stand-in for the ad-mediation SDK's error (obfuscated c.e.d.m1.c_2): a code and a message.
package c.e.d.m1;

public class c_2 {
    private final int code;
    private final String message;

    public c_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
