package unnamed;

/**
 * A country for phone numbers: its ISO region code (e.g. "CN") and calling code (e.g. 86).
 */
public class CountryInfo {
    /**
     * Stored as given; nothing here checks its case or length.
     */
    private final String regionCode;
    /**
     * As an int the calling code carries no plus sign or leading zeros: 86, not +86.
     */
    private final int callingCode;

    public CountryInfo(String regionCode, int callingCode) {
        this.regionCode = regionCode;
        this.callingCode = callingCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public int getCallingCode() {
        return callingCode;
    }
}
