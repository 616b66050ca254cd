/*
 * Holds one USSD code with German, French, Italian and English descriptions, and picks one of them
 * by language code.
 */
package mobi.prirafen.ussd;

public class UssdEntry {

    private String descDe;
    private String descFr;
    private String descIt;
    private String descEn;
    /**
     * Package-private, so code in the same package can read it directly as well as through
     * getCode.
     */
    String code;

    public UssdEntry(String code, String descrDe, String descrFr, String descrIt, String descrEn) {
        this.code = code;
        this.descDe = descrDe;
        this.descFr = descrFr;
        this.descIt = descrIt;
        this.descEn = descrEn;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Matches "de", "fr" and "it" ignoring case; any other value, null included, returns English.
     * Example: "FR" returns the French text, and "es" returns the English one.
     */
    public String getDescription(String lang) {
        String descr = null;
        if("de".equalsIgnoreCase(lang)) {
            descr = this.descDe;
        } else if("fr".equalsIgnoreCase(lang)) {
            descr = this.descFr;
        } else if("it".equalsIgnoreCase(lang)) {
            descr = this.descIt;
        } else {
            descr = this.descEn;
        }
        return descr;
    }

    public String getDescDe() {
        return this.descDe;
    }

    @Override
    public String toString() {
        return "UssdCode{" +
                "code='" + code + '\'' +
                ", descrDe='" + descDe + '\'' +
                ", descrFr='" + descFr + '\'' +
                ", descrIt='" + descIt + '\'' +
                ", descrEn='" + descEn + '\'' +
                '}';
    }
}
