/*
 * Part of the cloud server stand-in: one account as the server keeps it.
 */
package stubserver;

public final class User {
    public String userId;
    public String phoneNum;
    public String userName;
    public String pwdMd5;
    /** The secure key issued at login: the AES key of the logged-in envelope. */
    public String sk;
    public String unionId;
    /** Absolute URL of the uploaded avatar, null for the default one. */
    public String avatar;
    public int isPayUser;
    /** yyyyMMddHHmmss, null when never paid. */
    public String activeTime;
    public int capacityGB = 1;

    /** Paid and not yet expired. */
    public boolean isInActiveTime() {
        return activeTime != null && activeTime.compareTo(Store.now()) > 0;
    }
}
