/*
 * Maps upper-case two-letter country codes to international calling prefixes and keeps the current
 * device's country and calling code in static fields. loadFromDevice fills those fields from the
 * country code stored in DeviceInfo and strips the plus sign from the prefix.
 * DeviceManager.originateCall reads callingCode to decide whether a number already carries the
 * country prefix. Both fields are reset on each load, so isLoaded reports whether the last load
 * found both values.
 */
package com.rennerio.device;

import android.content.Context;

import com.rennerio.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class PhonePrefix {

    /**
     * The map is private and is only queried by getCallingCode once the static block has filled
     * it.
     */
    private static Map<String,String> prefixes = new HashMap<String,String>();

    static {
        // Several countries share a prefix, such as "CA" and "US" both mapping to "+1", so a
        // prefix cannot be turned back into a single country.
        prefixes.put("AC", "+247");
        prefixes.put("AD", "+376");
        prefixes.put("AE", "+971");
        prefixes.put("AF", "+93");
        prefixes.put("AG", "+1268");
        prefixes.put("AI", "+1264");
        prefixes.put("AL", "+355");
        prefixes.put("AM", "+374");
        prefixes.put("AN", "+599");
        prefixes.put("AO", "+244");
        prefixes.put("AR", "+54");
        prefixes.put("AS", "+1684");
        prefixes.put("AT", "+43");
        prefixes.put("AU", "+61");
        prefixes.put("AW", "+297");
        // At five digits after the plus, "+35818" is the longest value left in the table and "+1"
        // and "+7" are the shortest, so callingCode has from one to five digits.
        prefixes.put("AX", "+35818");
        // When a key is put twice, the later entry replaces the earlier one, so "AZ" ends up as
        // "+994"; the same holds for "CY", "MD" and "SO" further down.
        prefixes.put("AZ", "+37497");
        prefixes.put("AZ", "+994");
        prefixes.put("BA", "+387");
        prefixes.put("BB", "+1246");
        prefixes.put("BD", "+880");
        prefixes.put("BE", "+32");
        prefixes.put("BF", "+226");
        prefixes.put("BG", "+359");
        prefixes.put("BH", "+973");
        prefixes.put("BI", "+257");
        prefixes.put("BJ", "+229");
        prefixes.put("BM", "+1441");
        prefixes.put("BN", "+673");
        prefixes.put("BO", "+591");
        prefixes.put("BR", "+55");
        prefixes.put("BS", "+1242");
        prefixes.put("BT", "+975");
        prefixes.put("BW", "+267");
        prefixes.put("BY", "+375");
        prefixes.put("BZ", "+501");
        prefixes.put("CA", "+1");
        prefixes.put("CC", "+61");
        prefixes.put("CD", "+243");
        prefixes.put("CF", "+236");
        prefixes.put("CG", "+242");
        prefixes.put("CH", "+41");
        prefixes.put("CI", "+225");
        prefixes.put("CK", "+682");
        prefixes.put("CL", "+56");
        prefixes.put("CM", "+237");
        prefixes.put("CN", "+86");
        prefixes.put("CO", "+57");
        prefixes.put("CR", "+506");
        prefixes.put("CS", "+381");
        prefixes.put("CU", "+53");
        prefixes.put("CV", "+238");
        prefixes.put("CX", "+61");
        prefixes.put("CY", "+90392");
        prefixes.put("CY", "+357");
        prefixes.put("CZ", "+420");
        prefixes.put("DE", "+49");
        prefixes.put("DJ", "+253");
        prefixes.put("DK", "+45");
        prefixes.put("DM", "+1767");
        prefixes.put("DO", "+1809");
        prefixes.put("DZ", "+213");
        prefixes.put("EC", "+593");
        prefixes.put("EE", "+372");
        prefixes.put("EG", "+20");
        prefixes.put("EH", "+212");
        prefixes.put("ER", "+291");
        prefixes.put("ES", "+34");
        prefixes.put("ET", "+251");
        prefixes.put("FI", "+358");
        prefixes.put("FJ", "+679");
        prefixes.put("FK", "+500");
        prefixes.put("FM", "+691");
        prefixes.put("FO", "+298");
        prefixes.put("FR", "+33");
        prefixes.put("GA", "+241");
        prefixes.put("GB", "+44");
        prefixes.put("GD", "+1473");
        prefixes.put("GE", "+995");
        prefixes.put("GF", "+594");
        // "GB", "GG", "IM" and "JE" all map to "+44".
        prefixes.put("GG", "+44");
        prefixes.put("GH", "+233");
        prefixes.put("GI", "+350");
        prefixes.put("GL", "+299");
        prefixes.put("GM", "+220");
        prefixes.put("GN", "+224");
        prefixes.put("GP", "+590");
        prefixes.put("GQ", "+240");
        prefixes.put("GR", "+30");
        prefixes.put("GT", "+502");
        prefixes.put("GU", "+1671");
        prefixes.put("GW", "+245");
        prefixes.put("GY", "+592");
        prefixes.put("HK", "+852");
        prefixes.put("HN", "+504");
        prefixes.put("HR", "+385");
        prefixes.put("HT", "+509");
        prefixes.put("HU", "+36");
        prefixes.put("ID", "+62");
        prefixes.put("IE", "+353");
        prefixes.put("IL", "+972");
        prefixes.put("IM", "+44");
        prefixes.put("IN", "+91");
        prefixes.put("IO", "+246");
        prefixes.put("IQ", "+964");
        prefixes.put("IR", "+98");
        prefixes.put("IS", "+354");
        prefixes.put("IT", "+39");
        prefixes.put("JE", "+44");
        prefixes.put("JM", "+1876");
        prefixes.put("JO", "+962");
        prefixes.put("JP", "+81");
        prefixes.put("KE", "+254");
        prefixes.put("KG", "+996");
        prefixes.put("KH", "+855");
        prefixes.put("KI", "+686");
        prefixes.put("KM", "+269");
        prefixes.put("KN", "+1869");
        prefixes.put("KP", "+850");
        prefixes.put("KR", "+82");
        prefixes.put("KW", "+965");
        prefixes.put("KY", "+1345");
        // "KZ" and "RU" share "+7", so a device in either country gets callingCode "7".
        prefixes.put("KZ", "+7");
        prefixes.put("LA", "+856");
        prefixes.put("LB", "+961");
        prefixes.put("LC", "+1758");
        prefixes.put("LI", "+423");
        prefixes.put("LK", "+94");
        prefixes.put("LR", "+231");
        prefixes.put("LS", "+266");
        prefixes.put("LT", "+370");
        prefixes.put("LU", "+352");
        prefixes.put("LV", "+371");
        prefixes.put("LY", "+218");
        prefixes.put("MA", "+212");
        prefixes.put("MC", "+377");
        prefixes.put("MD", "+373533");
        prefixes.put("MD", "+373");
        prefixes.put("ME", "+382");
        prefixes.put("MG", "+261");
        prefixes.put("MH", "+692");
        prefixes.put("MK", "+389");
        prefixes.put("ML", "+223");
        prefixes.put("MM", "+95");
        prefixes.put("MN", "+976");
        prefixes.put("MO", "+853");
        prefixes.put("MP", "+1670");
        prefixes.put("MQ", "+596");
        prefixes.put("MR", "+222");
        prefixes.put("MS", "+1664");
        prefixes.put("MT", "+356");
        prefixes.put("MU", "+230");
        prefixes.put("MV", "+960");
        prefixes.put("MW", "+265");
        prefixes.put("MX", "+52");
        prefixes.put("MY", "+60");
        prefixes.put("MZ", "+258");
        prefixes.put("NA", "+264");
        prefixes.put("NC", "+687");
        prefixes.put("NE", "+227");
        prefixes.put("NF", "+672");
        prefixes.put("NG", "+234");
        prefixes.put("NI", "+505");
        prefixes.put("NL", "+31");
        prefixes.put("NO", "+47");
        prefixes.put("NP", "+977");
        prefixes.put("NR", "+674");
        prefixes.put("NU", "+683");
        prefixes.put("NZ", "+64");
        prefixes.put("OM", "+968");
        prefixes.put("PA", "+507");
        prefixes.put("PE", "+51");
        prefixes.put("PF", "+689");
        prefixes.put("PG", "+675");
        prefixes.put("PH", "+63");
        prefixes.put("PK", "+92");
        prefixes.put("PL", "+48");
        prefixes.put("PM", "+508");
        prefixes.put("PR", "+1787");
        prefixes.put("PS", "+970");
        prefixes.put("PT", "+351");
        prefixes.put("PW", "+680");
        prefixes.put("PY", "+595");
        prefixes.put("QA", "+974");
        prefixes.put("RE", "+262");
        prefixes.put("RO", "+40");
        prefixes.put("RS", "+381");
        prefixes.put("RU", "+7");
        prefixes.put("RW", "+250");
        prefixes.put("SA", "+966");
        prefixes.put("SB", "+677");
        prefixes.put("SC", "+248");
        prefixes.put("SD", "+249");
        prefixes.put("SE", "+46");
        prefixes.put("SG", "+65");
        prefixes.put("SH", "+290");
        prefixes.put("SI", "+386");
        prefixes.put("SJ", "+47");
        prefixes.put("SK", "+421");
        prefixes.put("SL", "+232");
        prefixes.put("SM", "+378");
        prefixes.put("SN", "+221");
        prefixes.put("SO", "+252");
        prefixes.put("SO", "+252");
        prefixes.put("SR", "+597");
        prefixes.put("ST", "+239");
        prefixes.put("SV", "+503");
        prefixes.put("SY", "+963");
        prefixes.put("SZ", "+268");
        prefixes.put("TA", "+290");
        prefixes.put("TC", "+1649");
        prefixes.put("TD", "+235");
        prefixes.put("TG", "+228");
        prefixes.put("TH", "+66");
        prefixes.put("TJ", "+992");
        prefixes.put("TK", "+690");
        prefixes.put("TL", "+670");
        prefixes.put("TM", "+993");
        prefixes.put("TN", "+216");
        prefixes.put("TO", "+676");
        prefixes.put("TR", "+90");
        prefixes.put("TT", "+1868");
        prefixes.put("TV", "+688");
        prefixes.put("TW", "+886");
        prefixes.put("TZ", "+255");
        prefixes.put("UA", "+380");
        prefixes.put("UG", "+256");
        prefixes.put("US", "+1");
        prefixes.put("UY", "+598");
        prefixes.put("UZ", "+998");
        prefixes.put("VA", "+379");
        prefixes.put("VC", "+1784");
        prefixes.put("VE", "+58");
        prefixes.put("VG", "+1284");
        prefixes.put("VI", "+1340");
        prefixes.put("VN", "+84");
        prefixes.put("VU", "+678");
        prefixes.put("WF", "+681");
        prefixes.put("WS", "+685");
        prefixes.put("YE", "+967");
        // "YT" shares "+262" with "RE".
        prefixes.put("YT", "+262");
        prefixes.put("ZA", "+27");
        prefixes.put("ZM", "+260");
        prefixes.put("ZW", "+263");
    }

    /**
     * The input is upper-cased before the lookup, so "de" and "DE" both return "+49". A null or
     * empty input returns null without logging, while a non-empty code that is not in the table is
     * logged as an error and also returns null.
     */
    public static String getCallingCode(String phoneCode) {
        String pre = null;
        if(phoneCode != null && !phoneCode.equals("")) {
            pre = prefixes.get(phoneCode.toUpperCase());
            if (pre == null) {
                AppLogger.error("PhonePrefix", "Unknown country code " + phoneCode.toUpperCase());
            }
        }
        return pre;
    }

    /**
     * Holds the current device country as stored in DeviceInfo, or null before loadFromDevice runs
     * or when no country is stored.
     */
    public static String countryCode = null;
    /**
     * Holds the calling prefix for countryCode without the leading plus, e.g. "49" for "DE", and
     * stays null when the country is missing or not in the table.
     */
    public static String callingCode = null;

    /**
     * ManagerInitCallback runs this after the country code is stored; it rereads DeviceInfo from
     * preferences instead of taking it as a parameter, so it reflects whatever was saved last.
     */
    public static void loadFromDevice(Context context) {
        // Both fields are cleared first so that a load which finds no country cannot leave values
        // from an earlier load behind.
        countryCode = null;
        callingCode = null;
        DeviceInfo info = DeviceInfoStore.getInstance().load(context);
        if(info != null) {
            countryCode = info.getCountryCode();
            if (countryCode != null) {
                callingCode = PhonePrefix.getCallingCode(countryCode);
                if (callingCode != null)
                    callingCode = callingCode.substring(1);
            }
        }
    }

    public static boolean isLoaded() {
        // True only when the stored country was found in the table; an unknown country leaves
        // callingCode null and this method false.
        return countryCode != null && callingCode != null;
    }
}
