// Stand-in for a_vcard (a_vcard.android.syncml.pim.vcard, not served by any registry): composes one
// vCard 3.0 record from a ContactStruct. The app always asks for version 2, the library's
// VERSION_VCARD30_INT; a contact without a name cannot be composed, as in the library.
package a_vcard.android.syncml.pim.vcard;

public class VCardComposer {
    private static final String NL = "\r\n";

    public String createVCard(ContactStruct struct, int vcardversion) throws VCardException {
        if (struct.name == null || struct.name.trim().length() == 0) {
            throw new VCardException(" struct.name MUST have value.");
        }
        // Version 1 is rejected here, whereas the library composes it as a vCard 2.1 record, its
        // VERSION_VCARD21_INT.
        if (vcardversion != 2) {
            throw new VCardException(" version not match VERSION_VCARD30.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD").append(NL);
        sb.append("VERSION:3.0").append(NL);
        sb.append("FN:").append(escape(struct.name)).append(NL);
        sb.append("N:").append(escape(struct.name)).append(";;;;").append(NL);
        for (ContactStruct.PhoneData phone : struct.phoneList) {
            String type = phone.type == 2 ? "CELL" : phone.type == 1 ? "HOME"
                    : phone.type == 3 ? "WORK" : "VOICE";
            sb.append("TEL;TYPE=").append(type).append(':').append(phone.data).append(NL);
        }
        for (ContactStruct.ContactMethod method : struct.contactmethodList) {
            String type = method.type == 2 ? "WORK" : "HOME";
            if (method.kind == 1) {
                sb.append("EMAIL;TYPE=").append(type).append(':').append(escape(method.data)).append(NL);
            } else if (method.kind == 2) {
                sb.append("ADR;TYPE=").append(type).append(":;;").append(escape(method.data))
                        .append(";;;;").append(NL);
            }
        }
        for (ContactStruct.OrganizationData org : struct.organizationList) {
            if (org.companyName != null) {
                sb.append("ORG:").append(escape(org.companyName)).append(NL);
            }
            if (org.positionName != null) {
                sb.append("TITLE:").append(escape(org.positionName)).append(NL);
            }
        }
        sb.append("END:VCARD").append(NL);
        return sb.toString();
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
