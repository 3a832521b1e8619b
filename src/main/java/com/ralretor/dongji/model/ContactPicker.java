/*
 * Reads contacts from the device's contacts provider and from the SIM card's ADN table through
 * ContentResolver queries, and deletes device contacts and raw contacts. One shared static
 * instance carries the Context set by getInstance, and every method reads through that Context, so
 * getInstance must run before any other call. Per-contact detail is assembled from separate
 * queries for phones, emails, postal addresses and organizations, all keyed by contact id. In
 * queryContactInfo and the two phone-contact readers, each of those queries sits in its own try
 * block, so one failing kind leaves the others filled. Results are either returned as Contact or
 * SimpleContact objects with multiple values joined by ";", or pushed row by row to a ReadListener
 * or ReadContactListener along with a running count.
 */
package com.ralretor.dongji.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.ralretor.dongji.model.bean.po.Contact;
import com.ralretor.dongji.model.bean.po.SimpleContact;
import com.ralretor.dongji.model.bean.vo.Person;
import com.ralretor.dongji.model.tool.PhoneNumFormatTool;
import com.ralretor.dongji.utils.PhoneNumUtil;

import java.util.ArrayList;

/**
 * 联系人拾取器
 */
public class ContactPicker {
    /**
     * Built eagerly when the class loads and shared by every caller, so all users of the class see
     * the same context field.
     */
    private static ContactPicker picker = new ContactPicker();
    /**
     * Stays null until the first getInstance call; every query goes through
     * context.getContentResolver(), which would throw NullPointerException before that.
     */
    private Context context;

    private ContactPicker () {}

    /**
     * Each call replaces the stored context for every holder of the singleton, so the most recent
     * caller's context is the one used by all later queries.
     */
    public static ContactPicker getInstance (Context context) {
        picker.context = context;
        return picker;
    }

    /**
     * 根据手机号码查询联系人
     */
    public String getContactNameByPhoneNum (String phoneNum) {
        // Starting with the input number means both "no match" and any exception return the number
        // itself; for example, a number with no saved contact comes back unchanged.
        Cursor cursor = null;
        String name = phoneNum;
        try {
            // PhoneLookup.CONTENT_FILTER_URI takes the number as an appended path segment and
            // returns the contacts that match it.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phoneNum);
            String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // When several contacts share the number, only the first row's display name is used.
            if ( cursor.moveToFirst() ) {
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                name = cursor.getString(nameFieldColumnIndex);
            }
        } catch ( Exception e ) {
            // 查询失败时返回原号码
        } finally {
            // Runs on both the success path and the swallowed-exception path, so the cursor is
            // released either way.
            if ( cursor != null ) cursor.close();
        }

        return name;
    }

    /**
     * 挑选手机联系人姓名
     */
    public ArrayList<SimpleContact> pickPhoneContactNames () {
        String id = null;
        String name = null;
        int hasPhoneNum = 0;

        // Filled with one SimpleContact per row of the Contacts table, in display-name order.
        ArrayList<SimpleContact> simpleContacts = new ArrayList<SimpleContact>();

        Cursor cursor = null;
        try {
            // COLLATE LOCALIZED sorts names by the device locale's collation rules, not by raw
            // character codes.
            cursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once before the loop because they are the same for
                // every row of the cursor.
                int id_field_idx = cursor.getColumnIndex(Contacts._ID);
                int displayName_field_idx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                do {
                    // 获取Contact ID
                    id = cursor.getString(id_field_idx);
                    // 获取姓名
                    name = cursor.getString(displayName_field_idx);
                    // 获取是否有电话号码
                    hasPhoneNum = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

                    // Every contact row is added, whatever its HAS_PHONE_NUMBER value.
                    // SimpleContact takes the name first and the id second.
                    simpleContacts.add(new SimpleContact(name, id));
                } while (cursor.moveToNext());
            }
        } finally {
            // There is no catch here, so a query failure propagates to the caller, but the finally
            // still closes the cursor when it was opened.
            if ( cursor != null ) cursor.close();
        }

        return simpleContacts;
    }

    /**
     * 读取sim联系人
     */
    public ArrayList<SimpleContact> readSimContactNames () {
     // 读取SIM卡手机号,有两种可能:content://icc/adn与content://sim/adn
        ArrayList<SimpleContact> contactList = new ArrayList<SimpleContact>();

        // Queries the SIM ADN provider. Its rows expose "_id", "name" and "number" columns, which
        // are read by name below.
        Uri simUri = Uri.parse("content://icc/adn");
        Cursor cursor = context.getContentResolver().query(simUri, null, null, null, null);
        // A fresh cursor starts before the first row, so moveToNext visits every row, and the loop
        // does nothing on an empty SIM.
        while ( cursor.moveToNext() ) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String contactName = cursor.getString(cursor.getColumnIndex("name"));

            // Keeps only name and SIM row id. The number column is not read here, unlike
            // readSimContacts.
            SimpleContact simpleContact = new SimpleContact(contactName, id);
            contactList.add(simpleContact);
        }
        // Closed after the loop ends. An exception thrown inside the loop would leave this line
        // unreached.
        cursor.close();

        return contactList;
    }

    /**
     * 读取sim联系人
     */
    public ArrayList<Contact> readSimContacts() {
        // 读取SIM卡手机号,有两种可能:content://icc/adn与content://sim/adn
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        // Same ADN source as readSimContactNames, but each row becomes a full Contact carrying the
        // number.
        Uri simUri = Uri.parse("content://icc/adn");
        Cursor cursor = context.getContentResolver().query(simUri, null, null, null, null);
        while ( cursor.moveToNext() ) {
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String contactName = cursor.getString(cursor.getColumnIndex("name"));
            // Read as the raw SIM string, with none of the PhoneNumFormatTool formatting or
            // mobile/landline split that queryContactInfo applies.
            String nunber = cursor.getString(cursor.getColumnIndex("number"));

            Contact contact = new Contact();
            contact.setContactName(contactName);
            // The SIM row id is not copied into the Contact, so callers can only tell these
            // contacts apart by name and number.
            contact.setContactPhones(nunber);
            contactList.add(contact);
        }
        cursor.close();

        return contactList;
    }

    /**
     * 查询sim中联系人信息
     */
    public Contact querySimContact (String contactId) {
        // Finds one SIM contact by scanning every ADN row. The provider is queried without a
        // selection, so the match is made in Java on the "_id" text.
        String id = null;
        String name = null;
        String number = null;

        Uri simUri = Uri.parse("content://icc/adn");
        Cursor cursor = context.getContentResolver().query(simUri, null, null, null, null);
        while ( cursor.moveToNext() ) {
            // Compared as strings, so contactId must be in exactly the form the provider returns,
            // e.g. "3", not "03".
            id = cursor.getString(cursor.getColumnIndex("_id"));

            if (id.equals(contactId)) {
                name = cursor.getString(cursor.getColumnIndex("name"));
                number = cursor.getString(cursor.getColumnIndex("number"));

                Contact contact = new Contact();
                contact.setContactName(name);
                contact.setContactPhones(number);
                // Closed before the early return because the close after the loop is skipped on
                // this path.
                cursor.close();
                return contact;
            }
        }
        cursor.close();

        // Reached only when no row's "_id" equals contactId, so callers must handle null.
        return null;
    }

    /**
     * Builds one device contact from five independent queries: name, phones, emails, postal
     * addresses and organization. A kind with no rows or a failed query leaves that Contact field
     * as the constructor set it.
     */
    public Contact queryContactInfo(String contactId) {
        // Starts empty; each section below only writes fields when its cursor has at least one
        // row.
        Contact contact = new Contact();

        // 姓名
        try {
            Uri contactUri = Contacts.CONTENT_URI;
            // The id is bound through the "?" placeholder and selection args rather than pasted
            // into the SQL text.
            String condition = Contacts._ID + " = ?";
            Cursor cursor = context.getContentResolver().query(contactUri, null, condition, new String[]{contactId}, null);
            if( cursor != null && cursor.moveToFirst() ) {
                int nameFieldColumnIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                String name = null;
                // Filtering on _ID yields at most one row, and if there were more, the last name
                // read would win.
                do {
                    name = cursor.getString(nameFieldColumnIndex);
                } while (cursor.moveToNext());
                contact.setContactName(name);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // 电话
        try {
            Uri contactUripPhone = Phone.CONTENT_URI;
            String condition = Phone.CONTACT_ID + " = ?";
            Cursor cursor = context.getContentResolver().query(contactUripPhone, null, condition, new String[]{contactId}, null);
            if( cursor != null && cursor.moveToFirst() ) {
                // Numbers are sorted into two buckets. phones holds numbers that pass
                // PhoneNumUtil.checkPhoneNumFormat, and homePhones holds the rest. Each bucket is
                // built as "a;b;" and trimmed after the loop.
                String phones = "";
                String homePhones = "";
                do {
                    String phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    String type = cursor.getString(cursor.getColumnIndex(Phone.TYPE));

                    if ( phone != null && phone.length() > 0 ) {
                        // Formatting happens before the format check and the duplicate test, so
                        // both work on the formatted number, not on what the provider stored.
                        phone = PhoneNumFormatTool.format(phone);

                        // The duplicate test looks in both buckets, so a number that is already in
                        // either one is not added a second time.
                        if (PhoneNumUtil.checkPhoneNumFormat(phone)) {
                            // 手机
                            if ( !phones.contains(phone) && !homePhones.contains(phone) ) phones += phone + ";";
                        } else {
                            // 固话
                            if ( !homePhones.contains(phone) && !phones.contains(phone) ) homePhones += phone + ";";

                        }
                    }
                } while (cursor.moveToNext());

                // Drops the trailing separator, e.g. "111;222;" has lastIndexOf(";") = 7, so
                // substring(0, 7) gives "111;222". The length check skips this for an empty
                // bucket, where lastIndexOf would return -1.
                if ( homePhones.length() > 0 ) {
                    homePhones = homePhones.substring(0, homePhones.lastIndexOf(";"));
                }
                if ( phones.length() > 0 ) {
                    phones = phones.substring(0, phones.lastIndexOf(";"));
                }

                // Set even when a bucket is empty, so a contact whose phone rows all have blank
                // numbers gets "" rather than an untouched field.
                contact.setContactHomePhones(homePhones);
                contact.setContactPhones(phones);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // 邮箱
        try {
            Uri contactUripEmail = Email.CONTENT_URI;
            String condition = Email.CONTACT_ID + " = ?";
            Cursor cursor = context.getContentResolver().query(contactUripEmail, null, condition, new String[]{contactId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String emails = "";

                do {
                    // Email.DATA holds the address text of each email row, and only non-empty
                    // values not already in the joined string are added.
                    String email = cursor.getString(cursor.getColumnIndex(Email.DATA));

                    if ( email != null && email.length() > 0 && !emails.contains(email) ) emails += email + ";";

                } while (cursor.moveToNext());

                if ( emails.length() > 0 ) {
                    // Same trailing ";" trim as the phone buckets; it runs only when at least one
                    // email was kept.
                    emails = emails.substring(0, emails.lastIndexOf(";"));
                }

                contact.setContactEmails(emails);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // 通信地址
        try {
            Uri addrUri = StructuredPostal.CONTENT_URI;
            String condition = StructuredPostal.CONTACT_ID + " = ?";
            Cursor cursor = context.getContentResolver().query(addrUri, null, condition, new String[]{contactId}, null);
            if( cursor != null && cursor.moveToFirst() ) {
                String addrs = "";

                do {
                    // FORMATTED_ADDRESS is the single-string form of the postal address, so the
                    // street, city and similar parts are not read separately.
                    String addr = cursor.getString(cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));

                    if ( addr != null && addr.length() > 0 && !addrs.contains(addr) ) addrs += addr + ";";

                } while (cursor.moveToNext());

                if ( addrs.length() > 0 ) {
                    addrs = addrs.substring(0, addrs.lastIndexOf(";"));
                }
                contact.setContactAddresses(addrs);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // 企业
        try {
            // Only the row id, company and title columns are requested from the Data table.
            String[] ORGANIZATION_PROJECTION = new String[] {
                    Phone._ID,
                    Organization.COMPANY,
                    Organization.TITLE,
            };

            // The id is bound as a parameter, while the organization mimetype is written into the
            // selection as a quoted literal, so only organization rows of this contact match.
            String condition = Data.CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE + "'";
            String[] orgWhereParams = new String[]{contactId};

            Cursor cursor = context.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI, ORGANIZATION_PROJECTION , condition, orgWhereParams, null);
            if( cursor != null && cursor.moveToFirst() ) {

                String orgnizs = "";
                String posts = "";
                do {
                    // Organization.DATA is the same column as COMPANY. A null value is checked as
                    // the text "null", so "null;" can be appended and is blanked out further down.
                    String orgniz = cursor.getString(cursor.getColumnIndex(Organization.DATA));
                    // TITLE is read through String.valueOf below in the same way as the company,
                    // so a null title also becomes the text "null".
                    String post = cursor.getString(cursor.getColumnIndex(Organization.TITLE));

                    if ( !orgnizs.contains(String.valueOf(orgniz)) ) orgnizs += orgniz + ";";
                    if ( !posts.contains(String.valueOf(post)) ) posts += post + ";";

                } while (cursor.moveToNext());

                if ( orgnizs.length() > 0 ) {
                    // Trims the trailing ";" before the "null" text is blanked. With one row whose
                    // company is null, "null;" becomes "null" here and then "" below.
                    orgnizs = orgnizs.substring(0, orgnizs.lastIndexOf(";"));
                }
                if ( posts.length() > 0 ) {
                    posts = posts.substring(0, posts.lastIndexOf(";"));
                }
                // orgnizs was initialised to "" and only reassigned to non-null strings, so this
                // check always passes.
                if (orgnizs != null) {
                    // Worked example: rows (null, "Manager") and ("Acme", null) give orgnizs
                    // "null;Acme" and posts "Manager;null", which become ";Acme" and "Manager;".
                    orgnizs = orgnizs.replace("null", "");
                }

                if (posts != null) {
                    posts = posts.replace("null", "");
                }

                // Both organization fields are set whenever the query returned a row, even if they
                // end up empty.
                contact.setContactOrganizs(orgnizs);
                contact.setContactOrganizPosts(posts);
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // Returned even when every section failed, in which case it is the freshly constructed
        // Contact.
        return contact;
    }

    /**
     * 列表中是否含有指定id的联系人
     */
    private boolean isContainPerson (ArrayList<Person> phoneNums, String contactId) {
        // Linear scan, so each call costs the size of the list, and an export pass costs contacts
        // × list size.
        for ( Person person: phoneNums ) {
            // contactId is the receiver, so a Person whose id is null simply does not match.
            if ( contactId.equals(person.getId()) ) return true;
        }

        return false;
    }

    /**
     * 导出手机联系人
     */
    public void exportPhoneContacts (ArrayList<Person> phoneNums, ReadListener listener) {
        // Walks every device contact in display-name order and, for those whose id is in
        // phoneNums, gathers the same details as queryContactInfo and hands them to the listener
        // before moving on to the next contact.
        String id = null;
        String name = null;
        int hasPhoneNum = 0;

        Cursor cursor = null;
        // The outer cursor stays open while the per-contact detail cursors below are opened and
        // closed inside the loop.
        cursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // A null cursor ends the export without calling the listener at all.
        if ( cursor == null ) return;
        int id_field_idx = cursor.getColumnIndex(Contacts._ID);
        int displayName_field_idx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);

        // Counts only the contacts that were selected, so the listener's num is a 1-based running
        // index, e.g. the third exported contact gets 3.
        int num = 0;

        while ( cursor.moveToNext() ) {
            // A new Contact for each row means fields from one contact never carry over to the
            // next.
            Contact contact = new Contact();

            // 获取Contact ID
            id = cursor.getString(id_field_idx);
            // 获取姓名
            name = cursor.getString(displayName_field_idx);
            // Selection is by the string form of the contact _ID, compared against Person.getId().
            if ( isContainPerson(phoneNums, id) ) {
                contact.setContactName(name);

                num ++;

                // 电话
                try {
                    // Skips the phone query entirely for contacts the provider marks as having no
                    // phone number.
                    hasPhoneNum = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
                    if ( hasPhoneNum > 0 ) {
                        Uri contactUripPhone = Phone.CONTENT_URI;
                        // The id is placed directly into the selection text here, unlike the "?"
                        // binding in queryContactInfo.
                        String condition = Phone.CONTACT_ID + " = " + id;
                        Cursor cursorSec = context.getContentResolver().query(contactUripPhone, null, condition, null, null);
                        if( cursorSec != null && cursorSec.moveToFirst() ) {
                            String phones = "";
                            String homePhones = "";
                            do {
                                String phone = cursorSec.getString(cursorSec.getColumnIndex(Phone.NUMBER));
                                String type = cursorSec.getString(cursorSec.getColumnIndex(Phone.TYPE));

                                if ( phone != null && phone.length() > 0 ) {
                                    phone = PhoneNumFormatTool.format(phone);

                                    if (PhoneNumUtil.checkPhoneNumFormat(phone)) {
                                        // 手机
                                        if ( !phones.contains(phone) && !homePhones.contains(phone) ) phones += phone + ";";
                                    } else {
                                        // 固话
                                        if ( !homePhones.contains(phone) && !phones.contains(phone) ) homePhones += phone + ";";

                                    }
                                }
                            } while (cursorSec.moveToNext());

                            if ( homePhones.length() > 0 ) {
                                homePhones = homePhones.substring(0, homePhones.lastIndexOf(";"));
                            }
                            if ( phones.length() > 0 ) {
                                phones = phones.substring(0, phones.lastIndexOf(";"));
                            }

                            // Unlike queryContactInfo, empty buckets are not written, so the
                            // Contact keeps its initial value for that field.
                            if ( homePhones.length() > 0 ) contact.setContactHomePhones(homePhones);
                            if ( phones.length() > 0 ) contact.setContactPhones(phones);
                        }

                        if (cursorSec != null) {
                            cursorSec.close();
                        }
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                // 邮箱
                try {
                    Uri contactUripEmail = Email.CONTENT_URI;
                    String condition = Email.CONTACT_ID + " = " + id;
                    Cursor cursorSec = context.getContentResolver().query(contactUripEmail, null, condition, null, null);
                    if (cursorSec != null && cursorSec.moveToFirst()) {
                        String emails = "";

                        do {
                            String email = cursorSec.getString(cursorSec.getColumnIndex(Email.DATA));

                            if ( email != null && email.length() > 0 && !emails.contains(email) ) emails += email + ";";

                        } while (cursorSec.moveToNext());

                        if ( emails.length() > 0 ) {
                            emails = emails.substring(0, emails.lastIndexOf(";"));
                        }

                        // Written only when at least one email was kept, matching the phone
                        // handling above.
                        if ( emails.length() > 0 ) contact.setContactEmails(emails);
                    }

                    if (cursorSec != null) {
                        cursorSec.close();
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                // 通信地址
                try {
                    Uri addrUri = StructuredPostal.CONTENT_URI;
                    String condition = StructuredPostal.CONTACT_ID + " = " + id;
                    Cursor cursorSec = context.getContentResolver().query(addrUri, null, condition, null, null);
                    if( cursorSec != null && cursorSec.moveToFirst() ) {
                        String addrs = "";

                        do {
                            String addr = cursorSec.getString(cursorSec.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));

                            if ( addr != null && addr.length() > 0 && !addrs.contains(addr) ) addrs += addr + ";";

                        } while (cursorSec.moveToNext());

                        if ( addrs.length() > 0 ) {
                            addrs = addrs.substring(0, addrs.lastIndexOf(";"));
                        }

                        // Same rule as emails: the field is written only when a non-empty address
                        // was found.
                        if ( addrs.length() > 0 ) contact.setContactAddresses(addrs);
                    }

                    if (cursorSec != null) {
                        cursorSec.close();
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                // 企业
                try {
                    String[] ORGANIZATION_PROJECTION = new String[] {
                            Phone._ID,
                            Organization.COMPANY,
                            Organization.TITLE,
                    };

                    String condition = Data.CONTACT_ID + "=?" + " AND "
                            + Data.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE + "'";
                    String[] orgWhereParams = new String[]{id};

                    Cursor cursorSec = context.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI, ORGANIZATION_PROJECTION , condition, orgWhereParams, null);
                    if( cursorSec != null && cursorSec.moveToFirst() ) {

                        String orgnizs = "";
                        String posts = "";
                        do {
                            String orgniz = cursorSec.getString(cursorSec.getColumnIndex(Organization.DATA));
                            String post = cursorSec.getString(cursorSec.getColumnIndex(Organization.TITLE));

                            // Null or empty companies and titles are skipped here, and repeats are
                            // not filtered, so a company listed on two rows appears twice.
                            if ( orgniz != null && orgniz.length() > 0 )
                                orgnizs += orgniz + ";";

                            if ( post != null && post.length() > 0 )
                                posts += post + ";";

                        } while (cursorSec.moveToNext());

                        if ( orgnizs.length() > 0 ) {
                            orgnizs = orgnizs.substring(0, orgnizs.lastIndexOf(";"));
                        }
                        if ( posts.length() > 0 ) {
                            posts = posts.substring(0, posts.lastIndexOf(";"));
                        }

                        // Written only when non-empty, as with the other fields in this method.
                        if ( orgnizs.length() > 0 ) contact.setContactOrganizs(orgnizs);
                        if ( posts.length() > 0 ) contact.setContactOrganizPosts(posts);
                    }

                    if (cursorSec != null) {
                        cursorSec.close();
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                // Every field is read back from the Contact so that values never set reach the
                // listener as whatever the Contact holds for them.
                String name1 = contact.getContactName();
                String phone = contact.getContactPhones();
                String homePhone = contact.getContactHomePhones();
                String email = contact.getContactEmails();
                String contactAddresses = contact.getContactAddresses();
                String contactOrganizs = contact.getContactOrganizs();
                String contactOrganizPosts = contact.getContactOrganizPosts();
                // Blanks any "null" text in the joined values before they are handed over,
                // matching queryContactInfo's output.
                if (contactOrganizs != null) {
                    contactOrganizs = contactOrganizs.replace("null", "");
                }

                if (contactOrganizPosts != null) {
                    contactOrganizPosts = contactOrganizPosts.replace("null", "");
                }

                // Called synchronously on the caller's thread, once per selected contact, with num
                // as the running position.
                listener.onRead(name1, phone, homePhone, email, contactAddresses, contactOrganizs, contactOrganizPosts, num);
            }
        }

        // The outer cursor is closed only after the last row has been handed to the listener.
        if ( cursor != null ) cursor.close();
    }

    /**
     * 读取手机联系人(带详情)
     */
    public void readPhoneContacts (ArrayList<SimpleContact> contactList, ReadContactListener listener) {
        // 读取联系人
        String id = null;
        // Mirrors exportPhoneContacts, but it selects contacts through a SimpleContact list and
        // delivers each kind of detail as a list instead of a joined string.
        String name = null;
        int hasPhoneNum = 0;

        Cursor cursor = null;
        cursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // Returns without calling the listener when the provider gives no cursor.
        if ( cursor == null ) return;
        int id_field_idx = cursor.getColumnIndex(Contacts._ID);
        int displayName_field_idx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);

        int num = 0;
        while ( cursor.moveToNext() ) {
            // 获取Contact ID
            id = cursor.getString(id_field_idx);

            // 获取姓名
            name = cursor.getString(displayName_field_idx);

            // Only contacts whose _ID matches a SimpleContact id in contactList are read in
            // detail.
            if ( isContainSimpleContact(contactList, id) ) {

            num ++;

            // Stays null when the contact has no phone number, the query returns no rows, or it
            // fails, so the listener must accept null lists as well as empty ones.
            ArrayList<String> contactPhoneNums = null;

            // 获取电话号码
            try {
                hasPhoneNum = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
                if ( hasPhoneNum > 0 ) {
                    Uri contactUripPhone = Phone.CONTENT_URI;
                    String condition = Phone.CONTACT_ID + " = " + id;
                    Cursor cursorSec = context.getContentResolver().query(contactUripPhone, null, condition, null, null);
                    if( cursorSec != null && cursorSec.moveToFirst() ) {
                        // Numbers are kept raw and in provider order, with no formatting,
                        // mobile/landline split or duplicate check.
                        contactPhoneNums = new ArrayList<String>();
                        do {
                            String phone = cursorSec.getString(cursorSec.getColumnIndex(Phone.NUMBER));
                            String type = cursorSec.getString(cursorSec.getColumnIndex(Phone.TYPE));

                            if ( phone != null && phone.length() > 0 ) {
                                contactPhoneNums.add(phone);
                            }
                        } while (cursorSec.moveToNext());
                    }

                    if (cursorSec != null) {
                        cursorSec.close();
                    }
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            // 获取邮箱
            ArrayList<String> contactEmails = null;
            try {
                Uri contactUripEmail = Email.CONTENT_URI;
                String condition = Email.CONTACT_ID + " = " + id;
                Cursor cursorSec = context.getContentResolver().query(contactUripEmail, null, condition, null, null);
                if (cursorSec != null && cursorSec.moveToFirst()) {
                    // Created only once a row exists, so "no emails" reaches the listener as null
                    // rather than as an empty list.
                    contactEmails = new ArrayList<String>();
                    do {
                        String email = cursorSec.getString(cursorSec.getColumnIndex(Email.DATA));

                        if ( email != null && email.length() > 0 ) {
                            contactEmails.add(email);
                        }
                    } while (cursorSec.moveToNext());
                }

                if (cursorSec != null) {
                    cursorSec.close();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            // 获取通信地址
            ArrayList<String> contactAddr = null;
            try {
                Uri addrUri = StructuredPostal.CONTENT_URI;
                String condition = StructuredPostal.CONTACT_ID + " = " + id;
                Cursor cursorSec = context.getContentResolver().query(addrUri, null, condition, null, null);
                if( cursorSec != null && cursorSec.moveToFirst() ) {
                    // Same null-versus-list rule as emails; each entry is one formatted postal
                    // address.
                    contactAddr = new ArrayList<String>();
                    do {
                        String addr = cursorSec.getString(cursorSec.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));

                        if ( addr != null && addr.length() > 0 ) {
                            contactAddr.add(addr);
                        }
                    } while (cursorSec.moveToNext());
                }

                if (cursorSec != null) {
                    cursorSec.close();
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }

            // 获取公司
            ArrayList<String> contactOrganizs = null;
            try {
                String[] ORGANIZATION_PROJECTION = new String[] {
                        Phone._ID,
                        Organization.COMPANY,
                        Organization.TITLE ,
                };

                // Selection and binding match queryContactInfo's organization query; TITLE is
                // fetched but not used below.
                String condition = Data.CONTACT_ID + "=?" + " AND "
                        + Data.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE + "'";
                String[] orgWhereParams = new String[]{id};
                Cursor cursorSec = context.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI, ORGANIZATION_PROJECTION , condition, orgWhereParams, null);
                if( cursorSec != null && cursorSec.moveToFirst() ) {
                    contactOrganizs = new ArrayList<String>();
                    do {
                        // Reads Organization.DATA, not TITLE, so only company values end up in
                        // contactOrganizs.
                        String addr = cursorSec.getString(cursorSec.getColumnIndex(Organization.DATA));

                        // Only non-empty company values are kept, with repeats allowed.
                        if ( addr != null && addr.length() > 0 ) {
                            contactOrganizs.add(addr);
                        }
                    } while (cursorSec.moveToNext());
                }

                if (cursorSec != null) {
                    cursorSec.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

                // The string _ID is turned back into an int for the listener, and num is the
                // running count of contacts selected so far.
                listener.onRead(Integer.parseInt(id), name, contactPhoneNums, contactEmails, contactAddr, contactOrganizs, num);
            }
        }

        if ( cursor != null ) cursor.close();
    }

    /**
     * Linear match of a device contact id against SimpleContact ids; like isContainPerson, it is
     * called once per device contact.
     */
    private boolean isContainSimpleContact(ArrayList<SimpleContact> simpleContactArrayList, String id) {
        for ( SimpleContact simConatct: simpleContactArrayList ) {
            if (id.equals(simConatct.getId())) return true;
        }

        return false;
    }

    /**
     * 导出Sim卡读取联系人
     */
    public void exportSimContacts (ArrayList<Person> phoneNums, ReadListener listener) {
        // 读取SIM卡手机号,有两种可能:content://icc/adn与content://sim/adn
        Uri simUri = Uri.parse("content://icc/adn");
        // Same ADN source as the other SIM readers; the rows are filtered against the Person list
        // instead of being returned.
        Cursor cursor = context.getContentResolver().query(simUri, null, null, null, null);

        int num = 0;
        while ( cursor.moveToNext() ) {

            // 取得联系人id
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String number = cursor.getString(cursor.getColumnIndex("number"));

            // Matches the SIM "_id" text against Person ids, so the ids must come from this same
            // SIM table.
            if ( isContainPerson(phoneNums, id) ) {
                num ++;

                // SIM rows carry only a name and a number, so the home phone, email, address,
                // organization and title arguments are always null.
                listener.onRead(name, number, null, null, null, null, null, num);
            }
        }
        cursor.close();
    }

    /**
     * Receives one exported contact at a time, with multiple values joined by ";" and num as the
     * 1-based position among exported contacts.
     */
    public interface ReadListener {
        public void onRead (String name, String phone, String homePhone, String email, String address, String organiz, String post, int num);
    }

    /**
     * Receives one contact at a time, with each kind of detail as a list that may be null when
     * that kind had no rows.
     */
    public interface ReadContactListener {
        public void onRead (int id, String name, ArrayList<String> phones, ArrayList<String> emails, ArrayList<String> addresses, ArrayList<String> organizations, int num);
    }

    /**
     * 删除指定id的手机联系人
     */
    public void deleteContact (int contactId) {
        // Deletes the aggregate row first, then every raw contact linked to it through contact_id.
        // The id is passed as a bound string argument.
        ContentResolver resolver = context.getContentResolver();
        //主Contacts表
        resolver.delete(Contacts.CONTENT_URI, "_id =?",new String[]{contactId + ""});
        //RawContacts
        resolver.delete(android.provider.ContactsContract.RawContacts.CONTENT_URI, "contact_id =?",new String[]{contactId + ""});
    }

    /**
     * 查询联系人的原始联系人id
     */
    public ArrayList<String> queryRawContactIds (int contactId) {
        // Returns an empty list both when the contact has no raw contacts and when the provider
        // gives a null cursor.
        ArrayList<String> rawIds = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(android.provider.ContactsContract.RawContacts.CONTENT_URI,
                new String[]{"_id"}, "contact_id =?", new String[]{contactId + ""}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Index 0 is valid because the projection holds only the "_id" column.
                rawIds.add(cursor.getString(0));
            }
            cursor.close();
        }
        return rawIds;
    }

    /**
     * 删除指定id的原始联系人。合并后新增的联系人可能被系统聚合到原联系人下，所以只删除原有的原始联系人
     */
    public void deleteRawContacts (ArrayList<String> rawIds) {
        // One delete per raw id, so an empty list leaves the provider untouched.
        for (String rawId : rawIds) {
            context.getContentResolver().delete(android.provider.ContactsContract.RawContacts.CONTENT_URI, "_id =?", new String[]{rawId});
        }
    }

    /**
     * The caller_is_syncadapter=true query parameter tells the contacts provider to remove the
     * rows outright instead of only flagging them as deleted, and the "_id>0" selection matches
     * every raw contact.
     */
    public void deleteContact () {
        // 以同步适配器身份删除全部原始联系人
        context.getContentResolver().delete(Uri.parse(android.provider.ContactsContract.RawContacts.CONTENT_URI.toString() +
                "?caller_is_syncadapter=true"), "_id>0", null);
    }
}
