/*
 * Holds fixed tables of time zone choices and a small bean for one chosen zone. Four static arrays
 * with 92 entries each are laid out in parallel: a string resource id, an English label, a signed
 * hours:minutes offset and a short place identifier. They run largely in rising order of offset,
 * from -11:00 to +12:00. An Item_TimeZone instance carries three strings set through its setters,
 * and getGMTStatus turns an offset and a label into display text such as "(GMT +01:00) Amsterdam,
 * Berlin, Rome, Stockholm, Vienna". The shared static list field is declared here with no
 * initializer.
 */
package as.arc.aicontrol.initial;

import as.arc.nasmaster.R;

import java.util.ArrayList;

/**
 * Each instance is a plain holder with no validation; its fields start null and keep whatever the
 * setters pass.
 */
public class Item_TimeZone {
    /**
     * Static and package-private, so one list is shared by all instances and by any code in the
     * same package; with no initializer it is null until something assigns it, and nothing in this
     * class fills it.
     */
    static ArrayList<Item_TimeZone> list_tz;

    /**
     * Android string resource ids in R.string, one per zone, with the GMT offset noted after each,
     * e.g. the first id sits beside -11:00 in array_timezone. All four tables hold 92 entries,
     * positions 0 to 91, so adding or removing a zone here means doing the same in the other three
     * at the same index, or positions stop lining up.
     */
    static int array_local_id[]={
            R.string.TZ_MIDWAY,             //GMT-11
            R.string.TZ_HAWAII,             //GMT-10
            R.string.TZ_ALASKA,             //GMT-9
            R.string.TZ_PACIFIC,            //GMT-8
            R.string.TZ_ARIZONA,            //GMT-7
            R.string.TZ_MAZATLAN,           //GMT-7
            R.string.TZ_MOUNTAIN,           //GMT-7
            R.string.TZ_CENTRALAMERICA,     //GMT-6
            R.string.TZ_CENTRAL,            //GMT-6
            R.string.TZ_MEXICO,             //GMT-6
            R.string.TZ_SASKATCHEWAN,       //GMT-6
            R.string.TZ_BOGOTA,             //GMT-5
            R.string.TZ_EASTERN,            //GMT-5
            R.string.TZ_INDIANA,            //GMT-5
            R.string.TZ_CARACAS,            //GMT-4:30
            R.string.TZ_ASUNCION,           //GMT-4
            R.string.TZ_ATLANTIC,           //GMT-4
            R.string.TZ_CUIABA,             //GMT-4
            R.string.TZ_LAPAZ,              //GMT-4
            R.string.TZ_MANAUS,             //GMT-4
            R.string.TZ_SANTIAGO,           //GMT-4
            R.string.TZ_NEWFOUNDLAND,   //GMT-3:30
            R.string.TZ_BRASILIA,           //GMT-3
            R.string.TZ_GEORGETOWN, //GMT-3
            R.string.TZ_FORTALEZA, //GMT-3
            R.string.TZ_NUUK,       //GMT-3
            R.string.TZ_MONTEVIDEO, //GMT-3
            R.string.TZ_MID_ATLANTIC, //GMT-2
            R.string.TZ_AZORES, //GMT-1
            R.string.TZ_CAPEVERDE, //GMT-1
            R.string.TZ_CASABLANCA, //GMT
            R.string.TZ_GREENWICH, //GMT
            R.string.TZ_LONDON, //GMT
            R.string.TZ_REYKJAVIK, //GMT
            R.string.TZ_BERLIN, //GMT+1
            R.string.TZ_PRAGUE, //GMT+1
            R.string.TZ_PARIS, //GMT+1
            R.string.TZ_WARSAW, //GMT+1
            R.string.TZ_WESTAFRICA, //GMT+1
            R.string.TZ_AMMAN, //GMT+2
            R.string.TZ_ISTANBUL, //GMT+2
            R.string.TZ_BEIRUT, //GMT+2
            R.string.TZ_EGYPT, //GMT+2
            R.string.TZ_DAMASCUS, //GMT+2
            R.string.TZ_PRETORIA, //GMT+2
            R.string.TZ_HELSINKI, //GMT+2
            R.string.TZ_ISRAEL, //GMT+2
            R.string.TZ_MINSK, //GMT+2
            R.string.TZ_WINDHOEK, //GMT+2
            R.string.TZ_CENTRALAFRICA, //GMT+2
            R.string.TZ_EASTEUROPE,//GMT+2
            R.string.TZ_BAGHDAD, //GMT+3
            R.string.TZ_KALININGRAD, //GMT+3
            R.string.TZ_KUWAIT, //GMT+3
            R.string.TZ_MOSCOW, //GMT+4
            R.string.TZ_NAIROBI, //GMT+3
            R.string.TZ_IRAN,   //GMT+3:30
            R.string.TZ_MUSCAT, //GMT+4
            R.string.TZ_BAKU, //GMT+4
            R.string.TZ_TBILISTI, //GMT+4
            R.string.TZ_YEREVAN, //GMT+4
            R.string.TZ_AFGHANISTAN, //GMT+4:30
            R.string.TZ_EKATERINBURG, //GMT+5
            R.string.TZ_KARACHI,     //GMT+5
            R.string.TZ_CHENNAI, //GMT+5:30
            R.string.TZ_BOMBAY, //GMT+5:30
            R.string.TZ_KATHMANDU, //GMT+5:45
            R.string.TZ_ALMATY, //GMT+6
            R.string.TZ_NOVOSIBIRSK, //GMT+6
            R.string.TZ_DHAKA, //GMT+6
            R.string.TZ_YANGON, //GMT+6:30
            R.string.TZ_BANGKOK, //GMT+7
            R.string.TZ_KRASNOYARSK, //GMT+7
            R.string.TZ_TAIPEI, //GMT+8
            R.string.TZ_BEIJING, //GMT+8
            R.string.TZ_IRKUTSK, //GMT+8
            R.string.TZ_ULAANBAATAR, //GMT+8
            R.string.TZ_SINGAPORE, //GMT+8
            R.string.TZ_PERTH, //GMT+8
            R.string.TZ_TOKYO, //GMT+9
            R.string.TZ_SEOUL, //GMT+9
            R.string.TZ_YAKUTSK, //GMT+9
            R.string.TZ_ADELAIDE, //GMT+9:30
            R.string.TZ_DARWIN, //GMT+9:30
            R.string.TZ_BRISBANE, //GMT+10
            R.string.TZ_MELBOURNE, //GMT+10
            R.string.TZ_GUAM, //GMT+10
            R.string.TZ_TASMANIA, //GMT+10:00 Hobart
            R.string.TZ_VLADIVOSTOK, //GMT+10
            R.string.TZ_MAGADAN, //GMT+11
            R.string.TZ_AUCKLAND, //GMT+12
            R.string.TZ_FIJI //GMT+12
    };


    /**
     * English labels for the same 92 positions; the numbered trailing comments are zero-based
     * indexes, e.g. Fiji's //91 is the last slot, which gives a quick check that inserted rows
     * keep the tables aligned. Labels may contain commas and semicolons.
     */
    static String array_locale_id_s[]={
            "Samoa Standard Time; Midway Is.",
            "Hawaii Standard Time", //1
            "Alaska Standard Time",
            "Pacific Time (US & Canada); Tijuana",
            "Arizona",
            "Chihuahua, Mazatlan",
            "Mountain Time (US & Canada)",
            "Central America Standard Time; Guatemala",
            "Central Time (US & Canada)", //8
            "Mexico City; Tegucigalpa",
            "Saskatchewan",
            "Bogota, Lima, Quito, Rio Branco", //11
            "Eastern Time (US & Canada)",
            "Indiana (East)",
            "Caracas",
            "Asuncion",
            "Atlantic Time (Canada)",
            "Cuiaba",
            "La Paz",
            "Manaus",
            "Santiago",
            "Newfoundland",
            "Brasilia", //22
            "Buenos Aires, Georgetown",
            "Cayenne, Fortaleza",
            "Greenland Standard Time; Nuuk(Godthab)",
            "Montevideo", //26
            "Mid-Atlantic Standard Time",
            "Azores Standard Time",
            "Cape Verde Is.",
            "Casablanca", //30
            "Greenwich Mean Time",
            "Dublin, Edinburgh, Lisbon, London",
            "Monrovia, Reykjavik",
            "Amsterdam, Berlin, Rome, Stockholm, Vienna", //34
            "Belgrade, Bratislava, Budapest, Prague",
            "Brussels, Copenhagen, Madrid, Paris",
            "Sarajevo, Skopie, Warsaw, Zagreb",
            "Western Africa Time",
            "Amman", //39
            "Athens, Bucharest, Istanbul",
            "Beirut",
            "Egypt Standard Time; Cairo",
            "Damascus",
            "Harare, Pretoria", //44
            "Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius",
            "Israel Standard Time; Jerusalem",
            "Minsk",
            "Windhoek",
            "Central Africa Time", //49
            "Eastern Europe Standard Time",
            "Baghdad",
            "Kaliningrad", //52
            "Kuwait, Riyadh",
            "Moscow, St. Petersburg, Kazan, Volgograd",
            "Nairobi",
            "Iran Standard Time; Tehran", //56
            "Abu Dhabi, Muscat",
            "Baku",
            "Tbilisi",
            "Yerevan",
            "Afghanistan Standard Time; Kabul", //61
            "Ekaterinburg",
            "Karachi, Islamabad, Tashkent",
            "Chennai, Kolkata, Mumbai",
            "Bombay, Calcutta, Madras, New Delhi, Colombo",
            "Kathmandu", //66
            "Almaty, Astana",
            "Novosibirsk",
            "Dhaka",
            "Yangon(Rangoon)",
            "Bangkok, Hanoi, Jakarta", //71
            "Krasnoyarsk",
            "Taipei",
            "Beijing, Chongqing, Hong Kong, Urumqi",
            "Irkutsk",
            "Ulaanbaatar", //76
            "Kuala Lumpur, Singapore",
            "Perth",
            "Tokyo, Osaka, Sapporo", //79
            "Seoul",
            "Yakutsk",
            "Adelaide",
            "Darwin", //83
            "Brisbane",
            "Melbourne, Sydney, Canberra",
            "Guam, Port Moresby",
            "Tasmania Standard Time; Hobart",
            "Vladivostok",
            "Magadan, Solomon Is., New Caledonia",
            "Auckland, Wellington",
            "Fiji, Kamchatka, Marshall Is." //91
    };

    /**
     * Offsets written as sign, two-digit hours, colon and minutes, e.g. "-04:30" or "+05:45". The
     * four zero-offset slots (indexes 30 to 33, Casablanca to Reykjavik) hold the empty string
     * rather than "+00:00", and getGMTStatus turns that into the bare "(GMT)" prefix.
     */
    static String array_timezone[]={
            "-11:00", //Midway
            "-10:00", //Hawaii
            "-09:00", //Alaska
            "-08:00", //Pacific Time
            "-07:00", //Arizona
            "-07:00", //Chihuahua
            "-07:00", //Mountain Time
            "-06:00", //Central America
            "-06:00", //Central
            "-06:00", //Mexico City
            "-06:00", //Saskatchewan
            "-05:00", //Bogota
            "-05:00", //Eastern
            "-05:00", //Indiana
            "-04:30", //Caracas
            "-04:00", //Asuncion
            "-04:00", //Atlantic Time
            "-04:00", //Cuiaba
            "-04:00", //La Paz
            "-04:00", //Manaus
            "-04:00", //Santiago
            "-03:30", //Newfoundland
            "-03:00", //Brasilia
            "-03:00", //Buenos Aires,
            "-03:00", //Fortaleza
            "-03:00", //Nuuk
            "-03:00",
            "-02:00", //Mid-Atlantic
            "-01:00", //Azores
            "-01:00",
            "",  //Casablanca
            "",
            "",  //London
            "",
            "+01:00",
            "+01:00",
            "+01:00",
            "+01:00",
            "+01:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+02:00",
            "+03:00",
            "+03:00",
            "+03:00",
            "+04:00",
            "+03:00",
            "+03:30", //Iran
            "+04:00",
            "+04:00",
            "+04:00",
            "+04:00",
            "+04:30",
            "+05:00",
            "+05:00",
            "+05:30", //Chennai
            "+05:30",
            "+05:45",
            "+06:00",
            "+06:00",
            "+06:00",
            "+06:30", //Yangon
            "+07:00",
            "+07:00",
            "+08:00",
            "+08:00",
            "+08:00",
            "+08:00",
            "+08:00",
            "+08:00",
            "+09:00", //Tokyo
            "+09:00",
            "+09:00",//Yakutsk
            "+09:30", //Adelaide
            "+09:30", //Darwin
            "+10:00", //Brisbane
            "+10:00",
            "+10:00",
            "+10:00", //Tasmania
            "+10:00",
            "+11:00",
            "+12:00",
            "+12:00" };

    /**
     * Short identifiers for the same positions, mostly a single place name with spaces written as
     * underscores (La_Paz, Buenos_Aires), plus a few entries that are not place names, such as
     * MST7MDT, CST6CDT, GMT and EET; the numbered comments again mark zero-based indexes.
     */
    static String array_locale_id[]={
            "Midway",
            "Honolulu",
            "Anchorage",
            "Tijuana",
            "Phoenix",
            "Chihuahua",
            "MST7MDT",
            "Guatemala",
            "CST6CDT",
            "Mexico_City",
            "Regina",
            "Bogota",
            "Nipigon",
            "Indianapolis",
            "Caracas",
            "Asuncion",
            "Blanc-Sablon",
            "Cuiaba",
            "La_Paz",
            "Manaus",
            "Santiago",
            "St_Johns",
            "Fortaleza",
            "Buenos_Aires",
            "Cayenne",
            "Godthab",
            "Montevideo",
            "Noronha",
            "Azores",
            "Cape_Verde",
            "Casablanca",
            "GMT",
            "Dublin",
            "Monrovia",
            "Amsterdam",
            "Belgrade",
            "Brussels",
            "Sarajevo",
            "Luanda",
            "Amman",
            "Athens",
            "Beirut",
            "Cairo",
            "Damascus",
            "Harare",
            "Helsinki",
            "Jerusalem",
            "Minsk",
            "Windhoek",
            "Lubumbashi",
            "EET",
            "Baghdad",
            "Kaliningrad",
            "Kuwait",
            "Moscow",
            "Nairobi",
            "Tehran", //56
            "Muscat",
            "Baku",
            "Tbilisi",
            "Yerevan",
            "Kabul", //61
            "Yekaterinburg",
            "Karachi",
            "Kolkata",
            "Colombo",
            "Katmandu", //66
            "Almaty",
            "Novosibirsk",
            "Dhaka",
            "Rangoon",
            "Bangkok", //71
            "Krasnoyarsk",
            "Taipei",
            "Chongqing", //74
            "Irkutsk",
            "Ulaanbaatar",
            "Singapore", //77
            "Perth",
            "Tokyo",
            "Seoul",
            "Yakutsk",
            "Adelaide",
            "Darwin", //83
            "Brisbane",
            "Melbourne",
            "Guam",
            "Hobart", //Tasmania
            "Vladivostok",
            "Magadan",
            "Auckland",
            "Fiji"
    };


    /**
     * Leaves locale, locale_name and timezone null; callers fill them through the setters.
     */
    public Item_TimeZone(){
    }

    /**
     * Package-private, so classes in this package can read or write them directly without going
     * through the setters; no value is checked or trimmed.
     */
    String locale, locale_name, timezone;

    /**
     * Stores the value as given, null included, and getLocaleID hands back that same reference.
     */
    public void setLocaleID(String _locale){
        locale=_locale;
    }

    public String getLocaleID(){
        return locale;
    }

    /**
     * Display label for the zone, kept apart from the identifier in locale; the two methods are a
     * plain store and read.
     */
    public void setLocaleIDName(String _locale){ locale_name=_locale; }
    public String getLocaleIDName(){ return locale_name; }

    /**
     * Stores the offset text unchanged; a value in the array_timezone form, including the empty
     * string for zero offset, is the form getGMTStatus formats.
     */
    public void setTimezone(String _timezone){
        timezone=_timezone;
    }

    public String getTimezone(){
        return timezone;
    }

    /**
     * An empty status gives "(GMT) " plus the label, and any other status goes after "GMT " inside
     * the parentheses. For example "-03:30" with "Newfoundland" yields "(GMT -03:30)
     * Newfoundland", and "" with "Greenwich Mean Time" yields "(GMT) Greenwich Mean Time".
     */
    public static String getGMTStatus(String status, String id){
        // equalsIgnoreCase against "" matches only the empty string, so a status of spaces takes
        // the second branch. A null status throws NullPointerException here, while a null id is
        // appended as the text null.
        if(status.equalsIgnoreCase(""))
            return "(GMT) "+id;
        else
            return "(GMT "+status+") "+id;
    }

} //End of Item_TimeZone
