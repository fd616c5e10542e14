package sax.com.saxscreenmirroring;

import java.util.Locale;
import java.util.Random;

/**
 * Makes the room codes that the home screen shows.
 */
public class RoomCodeGenerator {

    private static final Random random = new Random();

    /**
     * A new random code of six digits on each call.
     */
    public static String generateCode() {
        // nextInt(1000000) gives 0 to 999999 and %06d pads with zeros, so 4821 becomes "004821".
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }
}
