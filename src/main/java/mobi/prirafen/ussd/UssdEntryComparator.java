/*
 * Orders entries by their lowercased German description using a French-locale Collator, created on
 * every call, so accented letters sort beside their base letters.
 */
package mobi.prirafen.ussd;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class UssdEntryComparator implements Comparator<UssdEntry> {
    @Override
    public int compare(UssdEntry ussd1, UssdEntry ussd2) {
        Collator collator = Collator.getInstance(Locale.FRENCH);
        return collator.compare(ussd1.getDescDe().toLowerCase(), ussd2.getDescDe().toLowerCase());
    }
}
