package unnamed;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * Formats Naira into strings with specific formatting such as commas
 */
public class CurrencyFormatter {
    private static final String NAIRA_SIGN = "\u20a6";

    /**
     * Formats a Naira balance with the Naira sign and thousands separators.
     *
     * @param balance the balance, with or without the Naira sign
     * @return the formatted balance
     */
    public static String formatNaira(String balance) {
        // Null or empty input yields a zero balance, e.g. "₦0.00", rather than an error.
        if (TextUtils.isEmpty(balance)) {
            return NAIRA_SIGN + "0.00";
        }

        // already contains commas, only make sure the sign is there
        if (balance.contains(",")) {
            if (balance.startsWith(NAIRA_SIGN)) {
                return balance;
            }
            return NAIRA_SIGN + balance;
        }

        // remove currency from balance
        if (balance.startsWith(NAIRA_SIGN)) {
            balance = balance.substring(1);
        }

        // save decimal point and decimals
        String fractions = "";
        // Fractions keep their leading point, e.g. "1234.5" splits into "1234" and ".5", which is
        // appended unchanged.
        int decimalPointIndex = balance.indexOf(".");
        if (decimalPointIndex != -1) {
            fractions = balance.substring(decimalPointIndex);
            balance = balance.substring(0, decimalPointIndex);
        }

        // Three or fewer integer digits need no separator, e.g. "999" gives "₦999".
        if (balance.length() < 4) {
            return NAIRA_SIGN + balance + fractions;
        }

        int nextPosition = balance.length();
        StringBuilder formattedValueBuilder = new StringBuilder();
        // Digits are taken in threes from the right, e.g. "1234567" builds ",567", then
        // ",234,567", then "1,234,567".
        while (nextPosition >= 0) {
            int previousPosition = nextPosition - 3;
            // Once at most three digits remain they are prepended without a comma, so no leading
            // comma appears.
            if (nextPosition < 4) {
                formattedValueBuilder.insert(0, balance.substring(0, nextPosition));
                break;
            }

            String subString = balance.substring(previousPosition, nextPosition);
            formattedValueBuilder.insert(0, subString);
            formattedValueBuilder.insert(0, ",");
            nextPosition -= 3;
        }

        return NAIRA_SIGN + formattedValueBuilder.toString() + fractions;
    }

    /**
     * Whole values are cast to int so no decimals show; casting amounts beyond the int range
     * changes the value. Any formatting failure falls back to sign plus "0.00".
     */
    public static String formatAmount(String currencySign, double money) {
        String currency;
        try {
            DecimalFormat df = new DecimalFormat();
            df.setDecimalSeparatorAlwaysShown(false);

            // check if has decimal part
            double decimalPart = money - (int) money;
            double newAmount = decimalPart != 0 ? money : (int) money;

            currency = currencySign + df.format(newAmount);
        } catch (Exception e) {
            currency = currencySign + "0.00";
        }

        return currency;
    }
}
