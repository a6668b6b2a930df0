package unnamed;

/**
 * Null-safe string checks and the phone number rules of the login and payment screens.
 */
public class StringUtils {

    /**
     * Trims surrounding whitespace; null stays null.
     */
    public static String normalize(String value) {
        return value == null ? null : value.trim();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Drops spaces, dashes and brackets and turns an international +234 or 234 prefix into the
     * local leading 0, e.g. "+234 (803) 123-4567" gives "08031234567"; null stays null.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return null;
        }
        return phone.replaceAll("[\\s\\-()]", "").replaceFirst("^\\+?234", "0");
    }

    /**
     * A local number: 11 digits starting with 0.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("0\\d{10}");
    }
}
