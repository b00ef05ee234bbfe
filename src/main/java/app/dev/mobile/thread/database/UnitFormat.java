/*
 * Converts decimal text between inches and millimetres using the factor 25.4. It returns "-"
 * whenever the text does not parse as a number.
 */
package app.dev.mobile.thread.database;

import java.text.DecimalFormat;

public final class UnitFormat {

    public static String toMillimeters(String value){

        // The pattern allows at most four decimals and no grouping separator. So the only comma a
        // locale can produce is the decimal separator, which is swapped back to a dot below.
        DecimalFormat formatter = new DecimalFormat("###.####");
        // A comma decimal separator is accepted. For example, "1,5" becomes 1.5, which times 25.4
        // gives 38.1 and prints as "38.1".
        String input = value.replace(",", ".");
        String output = "-";

        try {
            final double v = Double.parseDouble(input);
            output = formatter.format(v * 25.4);

            output = output.replace(",", ".");

        }catch (NumberFormatException e){
            // unparsable input yields "-"
        }
        return output;
    }

    public static String toInches(String value){

        DecimalFormat formatter = new DecimalFormat("###.####");
        String input = value.replace(",", ".");
        String output = "-";

        try {
            final double v = Double.parseDouble(input);
            // For example, "25,4" parses to 25.4, and dividing by 25.4 gives 1.0, which prints as
            // "1" because the pattern drops trailing zeros.
            output = formatter.format(v / 25.4);

            output = output.replace(",", ".");

        }catch (NumberFormatException e){
            // unparsable input yields "-"
        }
        return output;
    }

    public static String format(double value){

        // Uses the same four-decimal pattern and dot separator as the two conversions, but without
        // any unit factor.
        DecimalFormat formatter = new DecimalFormat("###.####");
        String output = "-";

        try {
            output = formatter.format(value);

            output = output.replace(",", ".");

        }catch (NumberFormatException e){
            // falls back to "-"
        }
        return output;
    }

}
