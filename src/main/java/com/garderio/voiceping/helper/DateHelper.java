package com.garderio.voiceping.helper;

public class DateHelper {

    /**
     * English ordinal suffix of a day of month: 1 gives "st", 2 "nd", 3 "rd", 11 to 13 "th".
     */
    public static String getDayOfMonthSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
