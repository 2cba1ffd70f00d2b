/*
 * Converts a SysML time value with an SI unit name into whole milliseconds, giving 0 when the text
 * does not parse as a float or the unit is not second, minute or hour.
 */
package elsano.codegen;

public class TimeValueConverter {

    /**
     *
     * @param timeValue - value of time
     * @param timeUnit - SI::second, SI::minute, SI::hour
     * @return the time in milliseconds, 0 for other units
     */
    public int parseTimeToMillis(String timeValue, String timeUnit) {

        Float resultMillis = 0f;
        Float timeAsFloat = 0f;
        try {
            timeAsFloat = Float.parseFloat(timeValue);
        } catch (Exception e) {
            System.err.println("Error parsing time value. Set it to 0: " + timeValue);
            timeAsFloat = 0f;
        }
        switch (timeUnit) {
            case "SI::second":
                resultMillis = timeAsFloat * 1000f;
                break;
            case "SI::minute":
                resultMillis = timeAsFloat * 60f * 1000f;
                break;
            case "SI::hour":
                resultMillis = timeAsFloat * 3600000f;
                break;
        }
        // intValue truncates toward zero, so 1.5 seconds gives 1500 and 0.0004 seconds gives 0.
        return resultMillis.intValue();
    }
}
