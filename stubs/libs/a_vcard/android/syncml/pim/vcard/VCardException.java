// Stand-in for a_vcard (a_vcard.android.syncml.pim.vcard, not served by any registry): the checked
// exception VCardComposer throws for a contact it cannot compose.
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
