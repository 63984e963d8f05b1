package unnamed;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Looks countries up by calling code or by region, from libphonenumber's metadata.
 */
public final class CountryCodeHelper {

    /**
     * volatile so that the double-checked lock in getInstance hands out a fully built instance.
     */
    private static volatile CountryCodeHelper instance;

    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    private CountryCodeHelper() {
    }

    public static CountryCodeHelper getInstance() {
        if (instance == null) {
            synchronized (CountryCodeHelper.class) {
                if (instance == null) {
                    instance = new CountryCodeHelper();
                }
            }
        }
        return instance;
    }

    /** The calling code may carry a leading '+'; an unknown or malformed code gives null. */
    public CountryInfo getByCallingCode(String callingCode) {
        if (TextUtils.isEmpty(callingCode)) {
            return null;
        }
        String digits = callingCode.startsWith("+") ? callingCode.substring(1) : callingCode;
        int code;
        try {
            // Only one leading '+' is removed: "+44" and "44" both give 44, while spaces or other
            // characters fail parsing and give null.
            code = Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return null;
        }
        String region = phoneNumberUtil.getRegionCodeForCountryCode(code);
        // A code shared by several regions gives its main region, e.g. 1 gives US; non-geographic
        // codes such as 800 and unknown codes give null.
        if (PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region) || "ZZ".equals(region)) {
            return null;
        }
        return new CountryInfo(region, code);
    }

    /** The region is an ISO 3166 code in any case; an unknown region gives null. */
    public CountryInfo getByRegion(String regionCode) {
        if (TextUtils.isEmpty(regionCode)) {
            return null;
        }
        // Upper-cased because the library's region codes are upper case: "gb" gives 44.
        String region = regionCode.toUpperCase();
        int code = phoneNumberUtil.getCountryCodeForRegion(region);
        // 0 is the library's answer for a region it does not know.
        if (code == 0) {
            return null;
        }
        return new CountryInfo(region, code);
    }
}
