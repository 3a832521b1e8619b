// Stand-in for a_vcard (a_vcard.android.syncml.pim.vcard, not served by any registry): the contact
// VCardComposer turns into vCard text (name, phones, e-mails and postal addresses, organisations).
package a_vcard.android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {
    /** type: 1 = home, 2 = mobile, 3 = work (android.provider.Contacts.Phones types). */
    static class PhoneData {
        int type;
        String data;
    }

    /** kind: 1 = e-mail, 2 = postal address; type: 1 = home, 2 = work. */
    static class ContactMethod {
        int kind;
        int type;
        String data;
    }

    static class OrganizationData {
        String companyName;
        String positionName;
    }

    public String name;
    final List<PhoneData> phoneList = new ArrayList<PhoneData>();
    final List<ContactMethod> contactmethodList = new ArrayList<ContactMethod>();
    final List<OrganizationData> organizationList = new ArrayList<OrganizationData>();

    /**
     * Drops label and isPrimary, which the library's ContactStruct keeps on each phone entry.
     */
    public void addPhone(int type, String data, String label, boolean isPrimary) {
        PhoneData phone = new PhoneData();
        phone.type = type;
        phone.data = data;
        phoneList.add(phone);
    }

    public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
        ContactMethod method = new ContactMethod();
        method.kind = kind;
        method.type = type;
        method.data = data;
        contactmethodList.add(method);
    }

    public void addOrganization(int type, String companyName, String positionName, boolean isPrimary) {
        OrganizationData org = new OrganizationData();
        org.companyName = companyName;
        org.positionName = positionName;
        organizationList.add(org);
    }
}
